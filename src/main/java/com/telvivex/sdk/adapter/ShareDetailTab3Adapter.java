/*
 * Adapts a list of ShareGiftBo items into rows showing the sender's avatar and name, the gift
 * sent, a relative time and a like button. The gift is shown only when its catalogue entry in the
 * shared Utility.giftMap, keyed by gift ID, has a stage. Tapping like first checks
 * Utility.IS_LOGIN, then sends a like request through ApiClient. On a zero return code the button
 * is marked selected and a +1 animation plays. One second later the item is recorded in likedBoSet
 * and the shown count goes up by one. getView reads likedBoSet, so a row rebound later still shows
 * the item as liked with the raised count.
 */
package com.telvivex.sdk.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.R;
import com.telvivex.sdk.bo.ShareGiftBo;
import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.dal.ReturnMessage;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiViewHandler;
import com.telvivex.sdk.util.NumUtils;
import com.telvivex.sdk.util.ShareUtils;
import com.telvivex.sdk.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShareDetailTab3Adapter extends BaseAdapter {
	private List<ShareGiftBo> shareGiftBoList = new ArrayList<ShareGiftBo>();
	private Activity instance;
	/**
	 * Loaded once in the constructor and shared by the +1 animation of every row.
	 */
	private Animation plusOneAni;
	/**
	 * Holds the items liked while this adapter lives. Membership follows ShareGiftBo's equals and
	 * hashCode, and setShareGiftBoList does not clear it.
	 */
	private Set<ShareGiftBo> likedBoSet = new HashSet<ShareGiftBo>();
	/**
	 * The same default-avatar placeholders serve both the avatar and the gift image. showStubImage
	 * and showImageOnLoading both set the loading image.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.xiu_default_avatar)
			.showImageOnLoading(R.drawable.xiu_default_avatar)
			.showImageForEmptyUri(R.drawable.xiu_default_avatar)
			.showImageOnFail(R.drawable.xiu_default_avatar).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public ShareDetailTab3Adapter(Activity instance) {
		this.instance = instance;
		plusOneAni = AnimationUtils.loadAnimation(instance, R.anim.xiu_plus_one);
	}

	@Override
	public int getCount() {
		return shareGiftBoList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		RelativeLayout likeLayout;
		TextView giftText1;
		TextView giftText2;
		TextView likeCountText;
		TextView plusOneText;
		TextView userNicknameText;
		TextView commentTimeText;
		TextView contextText;
		ImageView userAvatar;
		ImageView giftImg;
		/**
		 * The like-count text as inflated from the layout, captured once per row view before any
		 * update. Rebinding starts from this value, not from a count changed by an earlier tap.
		 */
		String likeCountDefault;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = (RelativeLayout) LayoutInflater.from(instance).inflate(
					R.layout.xiu2_item_share_gift, null);
			viewHolder.userNicknameText = (TextView) convertView
					.findViewById(R.id.user_nickname);
			viewHolder.likeCountText = (TextView) convertView
					.findViewById(R.id.like_count);
			viewHolder.likeCountDefault = viewHolder.likeCountText.getText().toString();
			viewHolder.plusOneText = (TextView) convertView.findViewById(R.id.plus_one);
			viewHolder.likeLayout = (RelativeLayout) convertView
					.findViewById(R.id.like_count_lay);
			viewHolder.giftText2 = (TextView) convertView
					.findViewById(R.id.comment_text);
			viewHolder.giftText1 = (TextView) convertView
					.findViewById(R.id.comment_text_1);
			viewHolder.commentTimeText = (TextView) convertView
					.findViewById(R.id.comment_time);
			viewHolder.userAvatar = (ImageView) convertView
					.findViewById(R.id.avatar);
			viewHolder.giftImg = (ImageView) convertView
					.findViewById(R.id.gift_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ShareGiftBo bo = shareGiftBoList.get(position);
		
		// A positive user ID is needed to show the avatar and "nickname(id)"; otherwise only the
		// name text is set, to a fallback.
		if (bo.getUser() != null && bo.getUser().getUserId() > 0) {
			ImageLoader.getInstance().displayImage(bo.getUser().getPicUrl(),
					viewHolder.userAvatar, options);
			viewHolder.userNicknameText.setText(bo.getUser().getNickName() + "("
					+ bo.getUser().getUserId() + ")");
			int hostlevelIndex = 0;
			if (bo.getUser().getHostLevel() > 0
					&& bo.getUser().getHostLevel() <= 31) {
				hostlevelIndex = bo.getUser().getHostLevel() - 1;
			} else if (bo.getUser().getRichLevel() >= 0
					&& bo.getUser().getRichLevel() <= 26) {
				hostlevelIndex = bo.getUser().getRichLevel();
			}
			int userlevelIndex = 0;
			if (bo.getUser().getUserLevel() > 0
					&& bo.getUser().getUserLevel() <= 5) {
				userlevelIndex = bo.getUser().getUserLevel() - 1;
			}
		} else {
			viewHolder.userNicknameText.setText("未知用户");
		}
		Gift gift = Utility.giftMap.get(bo.getGiftId());
		// If the gift is missing from the map or its stage ID is 0 or below, both texts are
		// cleared and the image hidden, so a recycled row shows no earlier gift. For a staged gift
		// with num 3, the second text reads the stage name, then 3, then the gift's unit.
		if (gift != null && gift.getStageid() > 0) {
			viewHolder.giftText1.setText("送出");
			viewHolder.giftText2.setText(gift.getStagename() + "，共" + bo.getNum()
					+ gift.getUnit());
			viewHolder.giftImg.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(gift.getImageurl(),
					viewHolder.giftImg, options);
		} else {
			viewHolder.giftText1.setText("");
			viewHolder.giftText2.setText("");
			viewHolder.giftImg.setVisibility(View.GONE);
		}
		viewHolder.commentTimeText.setText(ShareUtils.getTimeDesc(bo.getCreateTime()));
		// A liked row shows the layout's default count plus one, so a default of "5" becomes "6";
		// other rows show the default unchanged.
		boolean liked = likedBoSet.contains(bo);
		viewHolder.likeLayout.setSelected(liked);
		viewHolder.likeCountText.setText(liked ? String.valueOf(NumUtils.stringToInt(
				viewHolder.likeCountDefault).intValue() + 1) : viewHolder.likeCountDefault);
		viewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utility.IS_LOGIN) {
					Utility.showToast(instance, "请先登录!");
				} else {
					// The request names the share, the logged-in user and kind "1". ApiViewHandler
					// passes the tapped view back into onSuccess, so the updates below reach this
					// row's views.
					Map<String, String> params = new HashMap<String, String>();
					params.put("shareId", String.valueOf(bo.getId()));
					params.put("userId", String.valueOf(Utility.user.getUserid()));
					params.put("kind", "1");
					ApiClient.getInstance().doLikeAction(new ApiViewHandler(v) {
						@Override
						public void onSuccess(String response, View v) {
							ReturnMessage rm = ApiData.getInstance().doGetReturnMessage(
									response);
							// Return code 0 means the like was accepted; any other code is
							// reported to the user as already liked.
							if (rm.getReturnCode() == 0) {
								v.setSelected(true);
								// Both views are found inside the tapped like layout, so they
								// belong to the row that was tapped even if getView has rebound
								// other rows since.
								final TextView plusOneText = (TextView) v
										.findViewById(R.id.plus_one);
								final TextView likeCountText = (TextView) v
										.findViewById(R.id.like_count);
								plusOneText.setVisibility(View.VISIBLE);
								plusOneText.startAnimation(plusOneAni);
								// After 1000 ms the +1 is hidden and the item is recorded as
								// liked; until then likedBoSet does not contain it.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										plusOneText.setVisibility(View.GONE);
										likedBoSet.add(bo);
										if (likeCountText.getText() != null) {
											// Parses the current text and adds one, so "6" becomes
											// "7".
											likeCountText.setText(String
													.valueOf(NumUtils.stringToInt(
															likeCountText.getText().toString())
															.intValue() + 1));
										}
									}
								}, 1000);

							} else {
								Utility.showToast(instance, "您已经喜欢过!");
							}
						}
					}, params);

				}
			}
		});
		return convertView;
	}

	public List<ShareGiftBo> getShareGiftBoList() {
		return shareGiftBoList;
	}

	public void setShareGiftBoList(List<ShareGiftBo> shareGiftBoList) {
		this.shareGiftBoList = shareGiftBoList;
	}

	/**
	 * Null or empty lists are ignored. Any others are appended to the current list, which is the
	 * one last passed to setShareGiftBoList.
	 */
	public void addShareGiftBoList(List<ShareGiftBo> shareBoList) {
		if (shareBoList != null && shareBoList.size() > 0) {
			this.shareGiftBoList.addAll(shareBoList);
		}
	}
}
