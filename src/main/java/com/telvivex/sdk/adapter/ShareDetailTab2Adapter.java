/*
 * Adapts a list of CommentBo items into comment rows showing the commenter's avatar, name, comment
 * text and a relative time from ShareUtils.getTimeDesc. Each row's reply button asks the hosting
 * activity to append a reply prefix naming that commenter, but only when the activity implements
 * ShareDetalTab2Interface. setCommentBoList replaces the backing list and addCommentBoList extends
 * it; neither notifies the list view.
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
import com.telvivex.sdk.bo.CommentBo;
import com.telvivex.sdk.intent.ShareDetalTab2Interface;
import com.telvivex.sdk.util.ShareUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShareDetailTab2Adapter extends BaseAdapter {
	private List<CommentBo> commentBoList = new ArrayList<CommentBo>();
	private Activity instance;
	/**
	 * The loading, empty-URL and failure placeholders are all the default avatar. Images are
	 * cached in memory and on disk and decoded as RGB_565.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.xiu_default_avatar)
	.showImageForEmptyUri(R.drawable.xiu_default_avatar)
	.showImageOnFail(R.drawable.xiu_default_avatar).cacheInMemory(true)
	.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public ShareDetailTab2Adapter(Activity instance) {
		this.instance = instance;
	}

	@Override
	public int getCount() {
		return commentBoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the CommentBo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView contextText;
		TextView userNicknameText;
		TextView commentTimeText;
		ImageView userAvatar;
		ImageView commentBtn;
		TextView commentText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a new row inflates the layout and finds its views; a recycled row takes its holder
		// from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = (RelativeLayout) LayoutInflater.from(instance).inflate(
					R.layout.xiu_item_comment, null);
			viewHolder.userNicknameText = (TextView) convertView
					.findViewById(R.id.user_nickname);
			viewHolder.commentText = (TextView) convertView
					.findViewById(R.id.comment_text);
			viewHolder.commentBtn = (ImageView) convertView
					.findViewById(R.id.comment_btn);
			viewHolder.commentTimeText = (TextView) convertView
					.findViewById(R.id.comment_time);
			viewHolder.userAvatar = (ImageView) convertView
					.findViewById(R.id.avatar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CommentBo bo = commentBoList.get(position);
		
		// Only users with a positive ID get avatar and "nickname(id)"; otherwise the avatar view
		// shows the default avatar.
		if(bo.getUser()!=null&&bo.getUser().getUserId()>0){
			ImageLoader.getInstance().displayImage(bo.getUser().getPicUrl(), viewHolder.userAvatar,options);
			viewHolder.userNicknameText.setText(bo.getUser().getNickName() + "("+bo.getUser().getUserId()+")");	
		}else{
			// Passing null makes the loader show the empty-URL image, which also replaces any
			// avatar left on a recycled row.
			ImageLoader.getInstance().displayImage(null, viewHolder.userAvatar,options);
			viewHolder.userNicknameText.setText("未知用户");
		}
		viewHolder.commentText.setText(bo.getContent());
		viewHolder.commentTimeText.setText(ShareUtils.getTimeDesc(bo.getCreateTime()));
		viewHolder.commentBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a null user is skipped here, so a commenter whose ID is 0 or below still
				// gets a reply prefix built from the nickname.
				if(bo.getUser()!=null){
					if(instance instanceof ShareDetalTab2Interface){
						((ShareDetalTab2Interface)instance).appendText("回复["+bo.getUser().getNickName()+"]:");
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Keeps the passed list itself, so addCommentBoList later appends into that same object.
	 */
	public void setCommentBoList(List<CommentBo> commentBoList) {
		this.commentBoList = commentBoList;
	}

	/**
	 * Null or empty lists are ignored; any others are appended after the current comments.
	 */
	public void addCommentBoList(List<CommentBo> shareBoList) {
		if (shareBoList != null && shareBoList.size() > 0) {
			this.commentBoList.addAll(shareBoList);
		}
	}
}
