/*
 * Shows a group's voice and text messages in an infinitely scrolling chat list, loads older pages
 * from the local LitePal database, and plays a voice clip when its bubble is tapped. The
 * constructor sorts the given messages and caches the group's members by user id, so each row can
 * show the sender's avatar. Each row is drawn on the left or right side depending on whether the
 * sender is the signed-in user. onScrollNext fetches the next page in the background, merges it,
 * re-sorts the list and moves the selection, so setmListView must be called before a page arrives.
 * Tapping a voice row marks it read, saves it, and plays it through one MediaPlayer that all rows
 * share.
 */
package com.telvivex.androidim.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivex.androidim.R;
import com.telvivex.androidim.listview.InfiniteScrollListAdapter;
import com.telvivex.androidim.listview.InfiniteScrollListView;
import com.telvivex.androidim.sqllite.GroupUsers;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.sqllite.GroupMessage;
import com.telvivex.sdk.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ChatSoundViewAdapter extends InfiniteScrollListAdapter {

	/**
	 * Filters both the member lookup and the paging queries.
	 */
	private int groupId = 0;

	/**
	 * Rows per fetch; a page shorter than this ends the list.
	 */
	private int pageSize = 10;

	private List<GroupMessage> groupMessageList;

	private AsyncTask<Void, Void, List<GroupMessage>> fetchAsyncTask;
	private InfiniteScrollListView mListView;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.xiu_default_avatar)
			.showImageForEmptyUri(R.drawable.xiu_default_avatar)
			.showImageOnFail(R.drawable.xiu_default_avatar).cacheInMemory(false)
			.cacheOnDisk(true)
			.bitmapConfig(android.graphics.Bitmap.Config.RGB_565).build();

	private LayoutInflater mInflater;
	private MediaPlayer mMediaPlayer;
	private SparseArray<GroupUsers> groupUsersArray = new SparseArray<GroupUsers>();

	/**
	 * Widths are in dip and clip lengths in milliseconds. A clip of maxSound or more gets minWidth
	 * * maxDvdidemin = 240 dip, lengths between minSound and maxSound scale linearly, and shorter
	 * clips only get setMinWidth.
	 */
	private int minWidth = 60;
	private int minSound = 2000;
	private int maxSound = 20000;
	private int maxDvdidemin = 4;

	/**
	 * These values are returned by getItemViewType and must stay within 0..getViewTypeCount()-1.
	 */
	public static interface IMsgViewType {
		int IMVT_COM_MSG = 0;// 接收数据
		int IMVT_TO_MSG = 1;// 发送数据
	}

	/**
	 * 构造ChatSoundViewAdapter.
	 * 
	 * @param context
	 *            Context
	 * @param datas
	 *            对话数据
	 */
	public ChatSoundViewAdapter(Activity context, List<GroupMessage> datas,
			int groudIdHere) {
		groupMessageList = datas;
		// Collections.sort reorders the caller's list in place, because the adapter keeps that
		// same list object.
		Collections.sort(groupMessageList, new ComparatorGroupMessage());
		mInflater = LayoutInflater.from(context);
		mMediaPlayer = new MediaPlayer();
		this.groupId = groudIdHere;
		List<GroupUsers> groupUsersList = DataSupport.where("groupId = ? ",
				String.valueOf(groupId)).find(GroupUsers.class);
		// A null result leaves the lookup empty, so every row shows the default avatar.
		if (groupUsersList == null)
			return;
		for (GroupUsers us : groupUsersList) {
			groupUsersArray.put(us.getUserId(), us);
		}
	}

	@Override
	public int getCount() {
		return groupMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		GroupMessage entity = groupMessageList.get(position);
		// A message from any user other than the signed-in one counts as incoming.
		return entity.getUserId() != Utility.user.getUserid() ? IMsgViewType.IMVT_COM_MSG
				: IMsgViewType.IMVT_TO_MSG;
	}

	@Override
	public int getViewTypeCount() {
		return 2; // 两种ListItem
	}

	private static class ComparatorGroupMessage implements
			Comparator<GroupMessage> {

		@Override
		public int compare(GroupMessage first, GroupMessage second) {
			// Ordering is GroupMessage's own natural order.
			return first.compareTo(second);
		}
	}

	/**
	 * 播放音频,并让声音的动画播放
	 */

	private void playMusic(int fileId, final AnimationDrawable aniD) {
		try {
			if (null != aniD) {
				aniD.start();
			}
			// Stopping and then resetting returns the shared player to its idle state, so a new
			// data source can be set even while another clip is playing.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			// The URL is also the disk cache key used below.
			StringBuilder b = new StringBuilder(String.valueOf(ApiClient.getShareBaseUrl()));
			b.append("/im/file?fileId=").append(fileId).append("&userId=")
					.append(Utility.user.getUserid()).append("&imKey=")
					.append(Utility.user.getImKey());
			String name = b.toString();
			File cache = DiskCacheUtils.findInCache(name, ImageLoader
					.getInstance().getDiskCache());
			// If ImageLoader has already cached the file on disk, it plays from that local path.
			// Otherwise a loadImage call with cacheOnDisk options asks it to fetch the URL, and
			// the player streams the URL directly.
			if (cache != null) {
				String imgPath = ImageLoader.getInstance().getDiskCache()
						.get(name).getAbsolutePath();

				mMediaPlayer.setDataSource(imgPath);
			} else {
				ImageLoader.getInstance().loadImage(name, options, null);
				mMediaPlayer.setDataSource(name);
			}
			// Preparation is asynchronous, and playback only begins in onPrepared.
			mMediaPlayer.prepareAsync();
			mMediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {

							mMediaPlayer.start();

						}
					});
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							aniD.stop();
							// Rewinds the animation to its first frame so the icon looks idle.
							aniD.selectDrawable(0);
						}
					});
		} catch (Exception e) {
			// Any failure while setting up playback is printed and swallowed.
			e.printStackTrace();
		}
	}

	/**
	 * Replaces and sorts the list without calling notifyDataSetChanged.
	 */
	public void setGroupMessageList(List<GroupMessage> list) {
		this.groupMessageList = list;
		Collections.sort(groupMessageList, new ComparatorGroupMessage());
	}

	@Override
	public void onScrollNext() {

		fetchAsyncTask = new AsyncTask<Void, Void, List<GroupMessage>>() {

			@Override
			protected void onPreExecute() {
				lock();
			}

			@Override
			protected List<GroupMessage> doInBackground(Void... params) {
				List<GroupMessage> moreData = new ArrayList<GroupMessage>();
				// With an empty list it takes the newest pageSize voice messages (kind=1).
				// Otherwise it takes those whose groupMessageId is below that of the current first
				// item.
				if (groupMessageList.size() == 0) {
					moreData = DataSupport
							.where("groupId = ? and kind=1 order by groupMessageId desc",
									String.valueOf(groupId))
							.limit(pageSize).find(GroupMessage.class);
				} else {

					GroupMessage gm = groupMessageList.get(0);
					moreData = DataSupport
							.where("groupId = ? and kind=1 and groupMessageId < ? order by groupMessageId desc",
									String.valueOf(groupId),
									String.valueOf(gm.getGroupMessageId()))
							.limit(pageSize).find(GroupMessage.class);
				}
				try {
					// Adds a fixed 400 ms pause before the results are delivered.
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				return moreData;

			}

			@Override
			protected void onPostExecute(final List<GroupMessage> result) {

				// A cancelled task, a null result or an empty result ends the list.
				if (isCancelled() || result == null || result.isEmpty()) {
					notifyEndOfList();
					return;
				}
				groupMessageList.addAll(result);
				Collections.sort(groupMessageList, new ComparatorGroupMessage());
				// For example, with pageSize 10, seven results end the list and select index 6,
				// while ten results report more data and select index 10.
				if (result.size() < pageSize)
					notifyEndOfList();
				else
					notifyHasMore();
				notifyDataSetChanged();
				if (result.size() < pageSize)
					mListView.setSelection(result.size() - 1);
				else
					mListView.setSelection(result.size());
			}

			@Override
			protected void onCancelled() {
				notifyEndOfList();
			}

		};
		fetchAsyncTask.execute();
	}

	@Override
	public View getInfiniteScrollListView(int position, View convertView,
			ViewGroup parent) {
		GroupMessage entity = groupMessageList.get(position);

		final GroupMessage groupMessage = entity;

		boolean isOther = false;

		if (entity.getUserId() != Utility.user.getUserid()) {
			isOther = true;
		}

		// Null when the sender is not in this group's cached members.
		GroupUsers gUsers = groupUsersArray.get(entity.getUserId());

		ViewHolder viewHolder = null;

		// getItemViewType keeps recycled views on the matching side, so a reused view has the
		// right layout.
		if (convertView == null) {
			if (isOther) {
				convertView = mInflater.inflate(
						R.layout.im2_item_sound_left, null);
			} else {
				convertView = mInflater.inflate(
						R.layout.im2_item_sound_right, null);
			}

			viewHolder = new ViewHolder();
			viewHolder.chatContent = (TextView) convertView
					.findViewById(R.id.tv_chatcontent);
			viewHolder.avaterView = (ImageView) convertView
					.findViewById(R.id.iv_userhead);
			viewHolder.soundHasReadView = (ImageView) convertView
					.findViewById(R.id.sound_has_read);

			viewHolder.isComMsg = isOther;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The avatar is loaded only when the sender is in this group's cached member list.
		// Otherwise the default avatar is shown.
		ImageLoader.getInstance().displayImage(
				gUsers != null ? gUsers.getPicUrl() : null,
				viewHolder.avaterView, options);
		final ImageView imgSoundRead = viewHolder.soundHasReadView;
		// 根据文字的分类
		// 先判断是不是音频，再判断是什么状态的
		// 如果是音频的话
		final AnimationDrawable animation;
		// Kind 1 is a voice message.
		if (entity.getKind() == 1) {
			viewHolder.chatContent.setText("");
			if (isOther) {
				viewHolder.chatContent.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.im_sound_play_left, 0, 0, 0);
				// Compound drawable index 0 is the left icon and index 2 is the right icon.
				animation = (AnimationDrawable) viewHolder.chatContent
						.getCompoundDrawables()[0];
			} else {
				viewHolder.chatContent.setCompoundDrawablesWithIntrinsicBounds(
						0, 0, R.drawable.im_sound_play_right, 0);
				animation = (AnimationDrawable) viewHolder.chatContent
						.getCompoundDrawables()[2];
			}

			viewHolder.chatContent.setMinWidth(Utility.dip2px(minWidth));
			// Shows whole seconds with integer division; for example, 3500 ms shows 3".
			viewHolder.chatContent.setText(entity.getSoundLength() / 1000
					+ "\"");

			int soundLen = entity.getSoundLength();
			if (soundLen > minSound && soundLen < maxSound) {
				// For example, 11000 ms gives 60*3*9000/18000 + 60 = 90 + 60 = 150 dip.
				final int dipHere = (minWidth)
						* (maxDvdidemin - 1)
						* (soundLen - minSound)
						/ (maxSound - minSound) + minWidth;
				viewHolder.chatContent.setWidth(Utility.dip2px(dipHere));
			}

			else if (soundLen >= maxSound) {
				viewHolder.chatContent
						.setWidth(Utility.dip2px(minWidth * maxDvdidemin));
			}

			// 根据有没有读过，进行显示
			if (entity.getIsRead() == 1) {
				viewHolder.soundHasReadView.setVisibility(View.GONE);
			} else {
				viewHolder.soundHasReadView.setVisibility(View.VISIBLE);
			}

		} else {
			animation = null;
			// Non-voice rows show their text, clear the play icon and have no animation.
			viewHolder.chatContent.setText(groupMessage
					.getMessage());
			viewHolder.chatContent.setCompoundDrawablesWithIntrinsicBounds(0,
					0, 0, 0);
		}
		
		final AnimationDrawable aniD = animation;

		// The listener is reassigned on every bind, so a recycled view always acts on the message
		// it currently shows.
		viewHolder.chatContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果是音频的话
				if (groupMessage.getKind() == 1) {
						imgSoundRead.setVisibility(View.GONE);
						groupMessage.setIsRead(1);
						// The read flag is saved through LitePal before playback starts.
						groupMessage.save();
						playMusic(groupMessage.getFileId(), aniD);
				}
			}
		});

		return convertView;
	}
	
	/**
	 * Must be set before onScrollNext delivers results, because onPostExecute calls setSelection
	 * on this view.
	 */
	public void setmListView(InfiniteScrollListView mListView) {
		this.mListView = mListView;
	}

	/**
	 * Caches the row's child views. isComMsg records which side the row was inflated for.
	 */
	static class ViewHolder {
		public TextView chatContent;
		public ImageView avaterView;
		public ImageView soundHasReadView;
		public boolean isComMsg = true;
	}
}
