/*
 * Adapts a list of ShareBo items into rows that show a cover picture, the owner's nickname and ID,
 * like, comment and play counts, and a mm:ss duration. The ShareBo passed to the constructor acts
 * as a shared owner. When it has a user, getView copies that user onto each row's item before
 * binding, so the list items themselves are changed. Tapping a row's host_info area hands that
 * row's item to the activity's playNewVedio, but only when the activity implements
 * ShareDetalTab1Interface. setShareBoList replaces the backing list and addShareBoList appends to
 * it; neither calls notifyDataSetChanged.
 */
package com.telvivex.sdk.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.R;
import com.telvivex.sdk.bo.ShareBo;
import com.telvivex.sdk.intent.ShareDetalTab1Interface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShareDetailTab1Adapter extends BaseAdapter {
	private List<ShareBo> shareBoList = new ArrayList<ShareBo>();
	private Activity instance;
	private ShareBo shareBo;
	/**
	 * The loading, empty-URL and failure placeholders are all the same room background. Images are
	 * cached in memory and on disk and decoded as RGB_565, which uses two bytes per pixel and has
	 * no alpha.
	 */
	DisplayImageOptions options;

	public ShareDetailTab1Adapter(Activity instance, ShareBo curBo) {
		this.instance = instance;
		this.shareBo = curBo;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.xiu_room_default_bg)
				.showImageForEmptyUri(R.drawable.xiu_room_default_bg)
				.showImageOnFail(R.drawable.xiu_room_default_bg).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return shareBoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ShareBo; code that needs the item reads
		// getShareBoList().get(position).
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		RelativeLayout playView;
		ImageView roomPic;
		TextView hostNameText;
		TextView idText;
		TextView likeCountText;
		TextView commentCountText;
		TextView playCountText;
		TextView vedioTimeText;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a fresh row inflates the layout and looks up its children; a recycled row reuses
		// the ViewHolder stored in its tag.
		if (convertView == null) {
			convertView = (RelativeLayout) LayoutInflater.from(instance).inflate(
					R.layout.xiu2_item_share_tab1, null);
			viewHolder = new ViewHolder();
			viewHolder.playView = (RelativeLayout) convertView.findViewById(R.id.host_info);
			viewHolder.roomPic = (ImageView) convertView.findViewById(R.id.roomPic);
			viewHolder.hostNameText = (TextView) convertView.findViewById(R.id.host_name);
			viewHolder.idText = (TextView) convertView.findViewById(R.id.id_text);
			viewHolder.likeCountText = (TextView) convertView.findViewById(R.id.like_count);
			viewHolder.commentCountText = (TextView) convertView
					.findViewById(R.id.comment_count);
			viewHolder.playCountText = (TextView) convertView.findViewById(R.id.play_count);
			viewHolder.vedioTimeText = (TextView) convertView.findViewById(R.id.vedio_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ShareBo bo = shareBoList.get(position);
		if(shareBo!=null&&shareBo.getUser()!=null){
			bo.setUser(shareBo.getUser());
		}
		// The listener is replaced on every bind, so a recycled row plays the item now at its
		// position, captured as the final bo.
		viewHolder.playView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (instance instanceof ShareDetalTab1Interface) {
					((ShareDetalTab1Interface) instance).playNewVedio(bo);
				}
			}
		});
		ImageLoader.getInstance().displayImage(bo.getPicUrl(), viewHolder.roomPic,
				options);
		if (bo.getUser() != null) {
			viewHolder.hostNameText.setText(bo.getUser().getNickName());
			viewHolder.idText.setText("ID:" + bo.getUser().getUserId());
		} else {
			viewHolder.hostNameText.setText("暂无主播信息");
		}
		viewHolder.likeCountText.setText(String.valueOf(bo.getLikeCount()));
		viewHolder.commentCountText.setText(String.valueOf(bo.getCommentCount()));
		viewHolder.playCountText.setText(String.valueOf(bo.getPlayCount()));
		viewHolder.vedioTimeText.setText(getVedioTimeDesc(bo.getVedioTime()));

		return convertView;
	}
	/**
	 * Splits the seconds into whole minutes and the remaining seconds, and pads each to two
	 * digits: 125 gives 2 and 5, so "02:05". Minutes are not wrapped into hours, so 3725 gives
	 * "62:05".
	 */
	private String getVedioTimeDesc(int second) {
		StringBuffer bufferTime = new StringBuffer();
		long _mini = second / 60;
		long _second = (second % 60);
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
	 * Stores the given list itself rather than a copy, so later addShareBoList calls append into
	 * the caller's list.
	 */
	public void setShareBoList(List<ShareBo> shareBoList) {
		this.shareBoList = shareBoList;
	}
	/**
	 * Null or empty input is ignored; otherwise the items are appended in order after the current
	 * ones.
	 */
	public void addShareBoList(List<ShareBo> shareBoList) {
		if (shareBoList != null && shareBoList.size() > 0) {
			this.shareBoList.addAll(shareBoList);
		}
	}
	public List<ShareBo> getShareBoList() {
		return shareBoList;
	}
	
	
}
