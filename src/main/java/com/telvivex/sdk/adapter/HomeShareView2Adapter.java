/*
 * Binds a list of shared videos to recycled rows: each row shows a cover image, the host name and
 * id, a title, like, comment and play counts, a live indicator and the video length as mm:ss. Rows
 * are recycled through a ViewHolder stored as the view tag, so each bind rewrites the row's
 * fields. Tapping the host area passes the item to the hosting activity as a ShareDetailInterface.
 * setShareBoList replaces the data and addShareBoList appends pages to it, after which the caller
 * notifies the adapter.
 */
package com.telvivex.sdk.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.R;
import com.telvivex.sdk.bo.ShareBo;
import com.telvivex.sdk.intent.ShareDetailInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享列表适配器
 * 
 */
public class HomeShareView2Adapter extends BaseAdapter {
	private List<ShareBo> shareBoList = new ArrayList<ShareBo>();// 分享列表
	private Activity instance;// 所作用的activity
	/**
	 * Shows the same default background while loading, for an empty URI and on failure, and caches
	 * images in memory and on disk.
	 */
	DisplayImageOptions options;

	public HomeShareView2Adapter(Activity instance) {
		this.instance = instance;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.xiu_room_default_bg)
				.showImageOnLoading(R.drawable.xiu_room_default_bg)
				.showImageForEmptyUri(R.drawable.xiu_room_default_bg)
				.showImageOnFail(R.drawable.xiu_room_default_bg)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return shareBoList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Views are looked up once when a row is inflated and kept in the holder; a recycled row
		// gets them back through its tag.
		if (convertView == null) {
			convertView = (RelativeLayout) LayoutInflater.from(instance)
					.inflate(R.layout.xiu2_item_home_share, null);
			viewHolder = new ViewHolder();
			viewHolder.playView = (RelativeLayout) convertView
					.findViewById(R.id.host_info);
			viewHolder.roomPic = (ImageView) convertView
					.findViewById(R.id.roomPic);
			viewHolder.hostNameText = (TextView) convertView
					.findViewById(R.id.host_name);
			viewHolder.idText = (TextView) convertView
					.findViewById(R.id.id_text);
			viewHolder.likeCountText = (TextView) convertView
					.findViewById(R.id.like_count);
			viewHolder.commentCountText = (TextView) convertView
					.findViewById(R.id.comment_count);
			viewHolder.playCountText = (TextView) convertView
					.findViewById(R.id.play_count);
			viewHolder.isOnlineImg = (ImageView) convertView
					.findViewById(R.id.is_online_img);
			viewHolder.isOnlineText = (TextView) convertView
					.findViewById(R.id.is_online_text);
			viewHolder.vedioTimeText = (TextView) convertView
					.findViewById(R.id.vedio_time);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ShareBo bo = shareBoList.get(position);
		// The hosting activity must implement ShareDetailInterface, because the cast is made
		// unchecked when the tap arrives; the listener is set on every bind so a recycled row
		// opens its current item.
		viewHolder.playView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ShareDetailInterface) instance).gotoShareDetailAction(bo);
			}
		});
		ImageLoader.getInstance().displayImage(bo.getPicUrl(),
				viewHolder.roomPic, options);

		// Only an online value of 1 counts as live. The indicator's drawable must be an
		// AnimationDrawable; it is stopped in the other branch so a recycled row does not keep
		// animating for an offline item.
		if (bo.getIsOnline() == 1) {
			viewHolder.isOnlineText.setVisibility(View.VISIBLE);
			viewHolder.isOnlineImg.setVisibility(View.VISIBLE);
			AnimationDrawable aniD = (AnimationDrawable) viewHolder.isOnlineImg
					.getDrawable();
			aniD.start();
		} else {
			viewHolder.isOnlineText.setVisibility(View.GONE);
			viewHolder.isOnlineImg.setVisibility(View.GONE);
			AnimationDrawable aniD = (AnimationDrawable) viewHolder.isOnlineImg
					.getDrawable();
			aniD.stop();
		}
		if (bo.getUser() != null) {
			// For example, nickname abc and user id 1024 give abc(1024).
			viewHolder.hostNameText.setText(bo.getUser().getNickName() + "("
					+ bo.getUser().getUserId() + ")");
			viewHolder.idText.setText(bo.getTitle());
		} else {
			viewHolder.hostNameText.setText("暂无主播信息");
		}
		// Counts are shown as plain numbers with no abbreviation.
		viewHolder.likeCountText.setText(String.valueOf(bo.getLikeCount()));
		viewHolder.commentCountText.setText(String.valueOf(bo.getCommentCount()));
		viewHolder.playCountText.setText(String.valueOf(bo.getPlayCount()));
		viewHolder.vedioTimeText.setText(getVedioTimeDesc(bo.getVedioTime()));
		return convertView;
	}

	static class ViewHolder {
		RelativeLayout playView;
		ImageView roomPic;
		TextView hostNameText;
		TextView idText;
		TextView likeCountText;
		TextView commentCountText;
		TextView playCountText;
		ImageView isOnlineImg;
		TextView isOnlineText;
		TextView vedioTimeText;
	}

	/**
	 * 获取视频时长
	 * 
	 * @param second
	 * @return
	 */
	private String getVedioTimeDesc(int second) {
		// Splits the seconds into whole minutes and remaining seconds and zero-pads each part
		// below 10: 125 gives 02:05, and 3725 gives 62:05 because minutes are not carried into
		// hours. The input is expected to be non-negative.
		StringBuffer bufferTime = new StringBuffer();
		long _mini = second / 60;
		long _second = second % 60;
		if (_mini >= 0 && _mini <= 9) {
			bufferTime.append("0");
		}
		bufferTime.append(String.valueOf(_mini));
		bufferTime.append(":");
		if (_second >= 0 && _second <= 9) {
			bufferTime.append("0");
		}
		bufferTime.append(String.valueOf(_second));
		return bufferTime.toString();
	}

	/**
	 * 设置分享列表
	 * 
	 * @param shareBoList
	 */
	public void setShareBoList(List<ShareBo> shareBoList) {
		// Keeps the caller's list by reference, so later appends through addShareBoList also
		// change that list; it must not be null.
		this.shareBoList = shareBoList;
	}

	/**
	 * 添加分享列表
	 * 
	 * @param shareBoList
	 */
	public void addShareBoList(List<ShareBo> shareBoList) {
		// Null or empty pages are ignored.
		if (shareBoList != null && shareBoList.size() > 0) {
			this.shareBoList.addAll(shareBoList);
		}
	}

	/**
	 * 取得分享列表
	 * 
	 * @return
	 */
	public List<ShareBo> getShareBoList() {
		// Returns the live list, not a copy.
		return shareBoList;
	}

}
