/*
 * Shows a user's profile card: avatar, name and ID, VIP badge, follow and fan counts, host-star
 * and rich-level progress, balance, an album or package gallery, and owned cars. onCreate reads
 * the User passed as the "userDetail" extra and sets two flags: isHost (star level above zero) and
 * isSelf (same ID as the global Utility.user). Those flags decide which sections are shown and
 * which clicks are wired. ApiClient requests run with callbacks that update views and shared
 * Utility state (packageBoList, amount, the user's follow flag and car), and some successes chain
 * further fetches. Navigation and login actions are empty public methods that a subclass can
 * override.
 */
package com.telvivex.sdk;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.adapter.UserCardCarListAdapter;
import com.telvivex.sdk.bo.PackageBo;
import com.telvivex.sdk.dal.Car;
import com.telvivex.sdk.dal.ReturnMessage;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.data.ApiViewHandler;
import com.telvivex.sdk.intent.CarInterface;
import com.telvivex.sdk.util.Constants;
import com.telvivex.sdk.util.RoomUtils;
import com.telvivex.sdk.util.Utility;
import com.telvivex.sdk.views.MyAlertDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base activity for the profile card; it fulfils CarInterface through setCarAction, which either
 * maintains an expired car or sets a valid one as the current car.
 */
public class UserDetailBaseActivity extends TelvivexBaseActivity implements CarInterface {

	/**
	 * Both flags are set once in onCreate; click handlers, network callbacks and
	 * ImageGalleryAdapter.getCount read them later.
	 */
	private boolean isHost = false;
	private boolean isSelf = false;
	/**
	 * Request codes that onActivityResult uses to tell a camera bitmap result from a picked album
	 * image.
	 */
	private static final int ACTIVITY_GET_IMAGE = 0;
	private static final int ACTIVITY_GET_ALBUM = 1;
	private ImageButton backBtn;
	private ImageButton editBtn;
	private Button attBtn;
	private ImageView avatarView;
	private TextView nameTextView, idTextView, isHostOnlineTextView;
	private TextView attTextView, devideTextView, fansTextView;
	private ImageView vipView;
	private TextView richDiff;
	private ProgressBar richProgress;
	private TextView albumUploadTextView;
	private TextView userAccountNum;
	private RelativeLayout userAlbumLay;
	/**
	 * One option set serves the avatar, album photos and package pictures, with the default avatar
	 * as stub, empty-URI and failure image.
	 */
	protected DisplayImageOptions options;
	private int userId;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Kept as fields so that doSendPackageAction can recompute the rich difference and progress
	 * when a gift reports new points, without repeating the level lookup.
	 */
	private BigInteger richNeed, richHas;

	protected User userDetail;

	private GridView carGridView;
	/**
	 * Starts empty for the adapter; each doGetUserCar response replaces the reference, and the
	 * adapter gets the new list through setCarList.
	 */
	private List<Car> carList = new ArrayList<Car>();
	private UserCardCarListAdapter carGridViewAdapter;
	private TextView carDes, carNumber, noCarTips;

	private Button buyCarBtn;
	private PackGalleryAdapter packAdapter;
	private Animation plusOneAni;

	/**
	 * Reference to this activity for use inside anonymous listeners and API callbacks, where this
	 * would mean the inner object.
	 */
	protected UserDetailBaseActivity instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.xiu_activity_card_new);

		// The intent must carry extras; the User is read from the "userDetail" extra, and if it is
		// absent the activity finishes before any view is set up.
		userDetail = (User) this.getIntent().getExtras().get("userDetail");
		if (userDetail == null) {
			instance.finish();
			return;
		}

		userId = userDetail.getUserid();
		if (userId == 0) {
			instance.finish();
		}

		// 返回按钮设置
		backBtn = (ImageButton) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});

		// Loaded once and reused for every "+1" effect in the package gallery.
		plusOneAni = AnimationUtils
				.loadAnimation(instance, R.anim.xiu_plus_down_one);

		/**
		 * 判断是否为主播
		 */
		if (userDetail.getStarlevel() > 0) {
			isHost = true;
		} else {
			isHost = false;
		}

		/**
		 * 判断是否为自己
		 */
		if (userId == Utility.user.getUserid()) {
			// Viewing your own card is decided by comparing with the global Utility.user, which
			// must be non-null here.
			isSelf = true;
		} else {
			isSelf = false;
		}

		/**
		 * 设置编辑按钮
		 */
		editBtn = (ImageButton) findViewById(R.id.edit_btn);
		// The listener below is attached even when the button is hidden, but a GONE view receives
		// no clicks.
		if (!isSelf) {
			editBtn.setVisibility(View.GONE);
		}
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(instance, UserEditActivity.class);
				startActivity(intent);
				// finish() removes this card from the back stack, so pressing back in the editor
				// does not return to this card.
				instance.finish();
			}
		});

		/**
		 * 是否在播
		 */
		isHostOnlineTextView = (TextView) findViewById(R.id.is_host_online);
		// Live status appears only when viewing another user who is a host: getIsonline() == 1
		// gives the "live" text and selected state, any other value gives the "not live" text;
		// tapping it calls goToRoomAction.
		if (isHost && !isSelf) {

			if (userDetail.getIsonline() == 1) {
				isHostOnlineTextView.setText("直播中...");
				isHostOnlineTextView.setSelected(true);
			} else {
				isHostOnlineTextView.setText("未开播...");
				isHostOnlineTextView.setSelected(false);
			}

			isHostOnlineTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToRoomAction();
				}
			});

		} else {
			isHostOnlineTextView.setVisibility(View.GONE);
		}

		/**
		 * 设置加关注按钮
		 */
		attBtn = (Button) findViewById(R.id.attention_btn);
		// The follow button shows only for another user who is a host; its label follows
		// getIsadd(), where 0 means not followed and gives the "+Follow" label.
		if (isSelf || !isHost) {
			attBtn.setVisibility(View.GONE);
		} else {
			if (userDetail.getIsadd() == 0) {
				attBtn.setText("+加关注");
			} else {
				attBtn.setText("取消关注");
			}
		}

		// A logged-out user gets showLoginAlert instead of a request; otherwise doAttentAction
		// picks follow or unfollow from the current flag.
		attBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.IS_LOGIN) {
					showLoginAlert();
				} else {
					doAttentAction(String.valueOf(userId));
				}
			}
		});

		/**
		 * 头像显示
		 */
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.xiu_default_avatar)
				.showImageForEmptyUri(R.drawable.xiu_default_avatar)
				.showImageOnFail(R.drawable.xiu_default_avatar)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		avatarView = (ImageView) findViewById(R.id.user_avatar);
		// On your own card, a temporary bitmap held by Utility, when present, is shown instead of
		// loading the avatar URL.
		if (isSelf && Utility.getAvaterBitmapTemp() != null) {
			avatarView.setImageBitmap(Utility.getAvaterBitmapTemp());
		} else {
			imageLoader.displayImage(userDetail.getAvarter(), avatarView,
					options);
		}
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the avatar opens the editor only on your own card; for others the click
				// does nothing.
				if (userDetail.getUserid() == Utility.user.getUserid()) {
					Intent intent = new Intent(instance, UserEditActivity.class);
					startActivity(intent);
					instance.finish();
				}
			}
		});

		nameTextView = (TextView) findViewById(R.id.user_name);
		idTextView = (TextView) findViewById(R.id.user_id);
		nameTextView.setText(userDetail.getNickname());
		idTextView.setText("ID:" + userDetail.getUserid());

		vipView = (ImageView) findViewById(R.id.vip_pic);

		int userLevelIndex;
		// Grades above 5 clamp to index 4, and grades 1 to 5 map to indices 0 to 4. For example,
		// grade 3 gives index 2 and grade 7 gives 4. Grade 0 or below gives a negative index, and
		// the badge is left unset.
		if (userDetail.getGrade() > 5) {
			userLevelIndex = 4;
		} else {
			userLevelIndex = userDetail.getGrade() - 1;
		}

		if (userLevelIndex >= 0) {
			vipView.setImageResource(Constants.VIP_URLS[userLevelIndex]);
		}

		attTextView = (TextView) findViewById(R.id.att_text);
		devideTextView = (TextView) findViewById(R.id.devide_text);
		fansTextView = (TextView) findViewById(R.id.fans_text);

		attTextView.setText("关注(" + userDetail.getAttentionNum() + ")");
		fansTextView.setText("粉丝(" + userDetail.getFansNum() + ")");

		if (!isHost) {
			devideTextView.setVisibility(View.GONE);
			fansTextView.setVisibility(View.GONE);
		}

		attTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToAttentAction();
			}
		});
		fansTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToFansAction();
			}
		});

		/**
		 * 主播等级
		 */
		ImageView starImg1 = (ImageView) findViewById(R.id.star_img1);
		ImageView starImg2 = (ImageView) findViewById(R.id.star_img2);
		TextView starDiffText = (TextView) findViewById(R.id.star_diff);
		LinearLayout hostLine1 = (LinearLayout) findViewById(R.id.host_line1);
		LinearLayout hostLine2 = (LinearLayout) findViewById(R.id.host_line2);
		ProgressBar hostProgress = (ProgressBar) findViewById(R.id.star_ProgressBar);
		if (isHost) {
			// The current star image uses starlevel - 1 and the next uses starlevel; either index
			// is forced to 0 when it is not positive or is past STAR_URLS_COLOR. For example,
			// starlevel 3 gives 2 and 3, while starlevel 1 gives 0 and 1.
			int hostLevel = userDetail.getStarlevel() - 1;
			if (hostLevel <= 0 || hostLevel >= Constants.STAR_URLS_COLOR.length) {
				hostLevel = 0;
			}
			int hostLevelNext = userDetail.getStarlevel();
			if (hostLevelNext <= 0 || hostLevelNext >= Constants.STAR_URLS_COLOR.length) {
				hostLevelNext = 0;
			}
			starImg1.setImageResource(Constants.STAR_URLS_COLOR[hostLevel]);
			starImg2.setImageResource(Constants.STAR_URLS_COLOR[hostLevelNext]);

			// 设置progressbar
			BigInteger starNeed;
			// The points needed come from STAR_LEVELS at the current index, and are zero when the
			// index is past that table.
			if (hostLevel >= Constants.STAR_LEVELS.length) {
				starNeed = new BigInteger("0");
			} else {
				starNeed = new BigInteger(Constants.STAR_LEVELS[hostLevel]);
			}

			BigInteger starHas = new BigInteger(String.valueOf(userDetail
					.getLevelInfo().getLevelscore()));

			// Progress is the truncated percentage of points held over points needed. For example,
			// 150 of 600 gives 25, and the text shows the 450 still needed.
			int numHas = (int) ((starHas.doubleValue() / starNeed.doubleValue()) * 100);
			hostProgress.setProgress(numHas);
			starDiffText.setText(" 还差 " + starNeed.subtract(starHas) + " 积分");
		} else {
			hostLine1.setVisibility(View.GONE);
			hostLine2.setVisibility(View.GONE);
		}

		/**
		 * 富豪等级
		 */
		ImageView richImg1 = (ImageView) findViewById(R.id.rich_img1);
		ImageView richImg2 = (ImageView) findViewById(R.id.rich_img2);
		// The rich level comes from exp / 10 through RoomUtils; the next badge reads RICH_URLS at
		// richLevel + 1, so that table needs an entry one past any level returned.
		int richLevel = RoomUtils.getRichLevel(userDetail.getExp() / 10);
		richImg1.setImageResource(Constants.RICH_URLS[richLevel]);
		richImg2.setImageResource(Constants.RICH_URLS[richLevel + 1]);

		richDiff = (TextView) findViewById(R.id.rich_diff);
		// The target points come from RICH_LEVELS at the current level and the held points from
		// levelpoint. The same percentage rule applies: 250 of 1000 gives progress 25 and a
		// difference of 750.
		richNeed = new BigInteger(Constants.RICH_LEVELS[richLevel]);
		richHas = new BigInteger(String.valueOf(userDetail.getLevelInfo()
				.getLevelpoint()));
		richDiff.setText(" 还差 " + richNeed.subtract(richHas) + " 点券");

		// 设置progressbar
		richProgress = (ProgressBar) findViewById(R.id.rich_ProgressBar);
		int richPro = (int) ((richHas.doubleValue() / richNeed.doubleValue()) * 100);
		richProgress.setProgress(richPro);

		/**
		 * 用户点券
		 */
		RelativeLayout userAccountLay = (RelativeLayout) findViewById(R.id.user_acount_line);
		userAccountNum = (TextView) findViewById(R.id.user_acount_num);
		// The balance row shows only on your own card when you are not a host; it reads the global
		// Utility.amount, which doGetUserAccount refreshes after car maintenance.
		if (isSelf && !isHost) {
			userAccountNum.setText("点券：" + Utility.amount);

			Button payBtn = (Button) findViewById(R.id.pay_btn);
			payBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToPayAction();
				}
			});

		} else {
			userAccountLay.setVisibility(View.GONE);
		}

		/**
		 * 用户相册
		 */
		userAlbumLay = (RelativeLayout) findViewById(R.id.user_album_lay);
		// The gallery section has three cases: hosts get the photo album, your own card as a
		// non-host gets the package gallery, and any other case hides the section.
		if (isHost) {

			TextView albumPicNo = (TextView) findViewById(R.id.user_album_pic_count);
			// The count is the profile photo list size, or 0 when the list is null.
			int picNo = 0;
			if (userDetail.getProfileList() == null) {
				picNo = 0;
			} else {
				picNo = userDetail.getProfileList().size();
			}

			albumPicNo.setText("相册(数量" + picNo + ")");

			albumUploadTextView = (TextView) findViewById(R.id.user_album_upload);
			// 个人中心->相册->上传按钮

			if (isSelf && isHost) {
				// Upload opens a JPEG picker; the chosen image comes back to onActivityResult
				// under ACTIVITY_GET_ALBUM.
				albumUploadTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/jpeg");
						intent.putExtra("return-data", true);
						startActivityForResult(intent, ACTIVITY_GET_ALBUM);
					}
				});
			} else {
				albumUploadTextView.setVisibility(View.GONE);
			}
			Gallery gallery = (Gallery) findViewById(R.id.gallery);
			ImageGalleryAdapter imageAdapter = new ImageGalleryAdapter();

			// The empty-state tip shows when the adapter reports no items; on your own card the
			// add tile can keep the count above zero.
			if(imageAdapter.getCount()==0){
				TextView noImageTips = (TextView) findViewById(R.id.no_img_tips);
				noImageTips.setVisibility(View.VISIBLE);
			}
			
			gallery.setAdapter(imageAdapter);
			// Positions below the photo count open AlbumActivity with every URL and the tapped
			// index. A position equal to the count, or any tap while the list is null, is the add
			// tile, which starts the picker only on your own card.
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 最后一项为添加图片，只有自己可以上传
					if (userDetail.getProfileList() == null
							|| userDetail.getProfileList().size() == position) {
						if (userDetail.getUserid() == Utility.user.getUserid()) {
							Intent intent = new Intent(
									Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/jpeg");
							intent.putExtra("return-data", true);
							startActivityForResult(intent, ACTIVITY_GET_ALBUM);
						}
					} else {
						// The list is copied into an array because the album screen receives the
						// URLs as a String[] extra.
						int _cnt = userDetail.getProfileList().size();
						String[] imageUrls = userDetail.getProfileList()
								.toArray(new String[_cnt]);

						Intent intent = new Intent(instance,
								AlbumActivity.class);
						intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", imageUrls);
						intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION",
								position);
						startActivity(intent);

					}
				}
			});

			// The negative left margin is half the screen width plus 32 dp. For example, a 1080 px
			// screen at density 3 gives -(540 + 96) = -636 px, which pulls the gallery's left edge
			// off-screen.
			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery
					.getLayoutParams();
			mlp.setMargins(
					-(metrics.widthPixels / 2 + (int) (32 * Utility
							.getDensity(instance))), mlp.topMargin,
					mlp.rightMargin, mlp.bottomMargin);
		} else if (isSelf) {
			// 包裹

			TextView albumPicNo = (TextView) findViewById(R.id.user_album_pic_count);
			int picNo = 0;
			if (userDetail.getProfileList() == null) {
				picNo = 0;
			} else {
				picNo = userDetail.getProfileList().size();
			}

			// The package counter reads the shared Utility.packageBoList that PackGalleryAdapter
			// also displays.
			albumPicNo.setText("包裹(数量" + Utility.packageBoList.size() + ")");

			albumUploadTextView = (TextView) findViewById(R.id.user_album_upload);
			albumUploadTextView.setVisibility(View.GONE);

			Gallery gallery = (Gallery) findViewById(R.id.gallery);
			packAdapter = new PackGalleryAdapter();

			if(packAdapter.getCount()==0){
				TextView noImageTips = (TextView) findViewById(R.id.no_img_tips);
				noImageTips.setText("您暂无包裹!");
				noImageTips.setVisibility(View.VISIBLE);
			}
			
			gallery.setAdapter(packAdapter);
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// The position indexes the same shared list the adapter draws from; the tapped
					// cell view is passed on so the send callback can animate that cell.
					PackageBo bo = Utility.packageBoList.get(position);
					doSendPackageAction(bo, view);

				}
			});

			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery
					.getLayoutParams();
			mlp.setMargins(
					-(metrics.widthPixels / 2 + (int) (32 * Utility
							.getDensity(instance))), mlp.topMargin,
					mlp.rightMargin, mlp.bottomMargin);

		} else {
			userAlbumLay.setVisibility(View.GONE);
		}

		/**
		 * 座驾
		 */
		carDes = (TextView) findViewById(R.id.car_des);
		carNumber = (TextView) findViewById(R.id.car_no);

		if (isSelf) {
			carDes.setText("我的座驾");
		} else {
			carDes.setText("TA的座驾");
		}

		buyCarBtn = (Button) findViewById(R.id.buy_car_btn);

		if (isSelf) {
			buyCarBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToSmallAction();
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the layout for other users.
			buyCarBtn.setVisibility(View.INVISIBLE);
		}

		carGridView = (GridView) findViewById(R.id.carGridView);
		carGridViewAdapter = new UserCardCarListAdapter(instance, carList);
		carGridView.setAdapter(carGridViewAdapter);

		// The car fetch runs asynchronously; until it answers, the grid shows the empty carList it
		// was given above.
		doGetUserCar(String.valueOf(userDetail.getUserid()));

		noCarTips = (TextView) findViewById(R.id.no_car_tips);
		if (isSelf) {
			noCarTips.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToSmallAction();
				}
			});
		}

	}

	/**
	 * Replaces the shared package list with the parsed one, or with a new empty list when parsing
	 * gives null or nothing. It then refreshes packAdapter, which exists only when the package
	 * gallery was built in onCreate.
	 */
	private void doGetPackageInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(Utility.user.getUserid()));
		ApiClient.getInstance().doPackageGetAction(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				List<PackageBo> packageBoList = ApiData.getInstance()
						.doParsePackageBoList(response);
				// 替换已有包裹
				if (packageBoList != null && packageBoList.size() > 0) {
					Utility.packageBoList = packageBoList;
				} else {
					Utility.packageBoList = new ArrayList<PackageBo>();
				}

				if (packAdapter != null) {
					packAdapter.notifyDataSetChanged();
				}
			}
		}, params);
	}

	/**
	 * 获取用户座驾
	 */
	private void doGetUserCar(String userId) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);

		ApiClient.getInstance().getUserCarList(new ApiHandler() {
			@Override
			public void onSuccess(String response) {

				// The new list replaces carList and sets the count label. A non-empty list is
				// pushed to the adapter; an empty one instead shows a tip whose text depends on
				// isSelf.
				carList = ApiData.getInstance().getUserCarList(response);
				carNumber.setText("共 " + carList.size() + " 辆");
				if (carList.size() > 0) {
					carGridViewAdapter.setCarList(carList);
					carGridViewAdapter.notifyDataSetChanged();
				} else {
					if (isSelf) {
						noCarTips.setText("您目前还没有自己的座驾，去买车点击我!");
					} else {
						noCarTips.setText("TA目前还没有自己的座驾...");
					}
					noCarTips.setVisibility(View.VISIBLE);
				}

			}
		}, params);
	}

	/*
	 * 加关注操作
	 */
	private void doAttentAction(String userIdStr) {
		// The direction comes from the local flag. Both requests send the viewer's ID, the target
		// as followId and the viewer's sign. Only return code 0 flips the flag and label, so the
		// next tap goes the other way; other codes change nothing.
		if (userDetail.getIsadd() == 0) { // 未关注，做增加操作
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(Utility.user.getUserid()));
			params.put("followId", userIdStr);
			params.put("usersign", Utility.user.getSign());
			ApiClient.getInstance().doAddAttentionAction(new ApiHandler() {
				@Override
				public void onSuccess(String response) {
					ReturnMessage msg = ApiData.getInstance()
							.doGetReturnMessage(response);
					if (msg.getReturnCode() == 0) {
						userDetail.setIsadd(1);
						attBtn.setText("取消关注");
						Utility.showToast(instance, "新增关注成功!");

						// If this user is the host of the room currently entered, the shared
						// follow flag is kept in sync. Broadcasting "com.telvivex.attchange" lets
						// other screens refresh.
						if (userDetail.getUserid() == Utility.user.getInHostId()) {
							Utility.user.setIsadd(1);
						}

						/**
						 * 发送关注改变广播
						 */
						Intent intent = new Intent(
								"com.telvivex.attchange");
						instance.sendBroadcast(intent);

					}
				}
			}, params);

		} else { // 已加关注，做删除操作

			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(Utility.user.getUserid()));
			params.put("followId", userIdStr);
			params.put("usersign", Utility.user.getSign());
			ApiClient.getInstance().doDelAttentionAction(new ApiHandler() {
				@Override
				public void onSuccess(String response) {
					ReturnMessage msg = ApiData.getInstance()
							.doGetReturnMessage(response);
					if (msg.getReturnCode() == 0) {
						userDetail.setIsadd(0);
						attBtn.setText("+加关注");
						Utility.showToast(instance, "取消关注成功!");

						// Mirrors the follow branch: when the target is the host recorded in
						// Utility.user, that shared follow flag is cleared too.
						if (userDetail.getUserid() == Utility.user.getInHostId()) {
							Utility.user.setIsadd(0);
						}

						/**
						 * 发送关注改变广播
						 */
						Intent intent = new Intent(
								"com.telvivex.attchange");
						instance.sendBroadcast(intent);

					}
				}
			}, params);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; cancelled pickers leave the card unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == ACTIVITY_GET_IMAGE) {
				// The camera bitmap is shown at once and uploaded as a stream under the viewer's
				// user ID, without waiting for a server reply.
				Bitmap cameraBitmap = (Bitmap) data.getExtras().get("data");
				avatarView.setImageBitmap(cameraBitmap);

				RequestParams params = new RequestParams();
				params.put("userId", String.valueOf(Utility.user.getUserid()));
				params.put("image", Utility.Bitmap2InputStream(cameraBitmap));
				ApiClient.getInstance().doUploadAvatar(params);
			} else if (requestCode == ACTIVITY_GET_ALBUM) {
				ContentResolver resolver = getContentResolver();
				try {
					// The picked URI is opened through the ContentResolver and uploaded with a
					// sign computed over only the userId parameter. Any exception on this path,
					// such as a null intent or an unreadable URI, is caught and logged, and the
					// upload is skipped.
					Uri originalUri = data.getData();
					RequestParams params = new RequestParams();
					params.put("userId", String.valueOf(Utility.user.getUserid()));
					params.put("image", resolver.openInputStream(Uri.parse(originalUri.toString())));

					Map<String, String> paramsForSign = new HashMap<String, String>();
					paramsForSign.put("userId", String.valueOf(Utility.user.getUserid()));
					params.put("sign", ApiClient.getInstance().getSignParam(paramsForSign));
					ApiClient.getInstance().doUploadAlbum(params);
				} catch (Exception e) {
					Log.v("UserDetailBaseActivity", e.getMessage());
				}
			}
		}
	}

	/*********************** 开关操作 Begin *************************************/

	public void goToAttentAction() {}
	/**
	 * These, with goToAttentAction above and showLoginAlert below, are empty in this class; the
	 * clicks wired to them do nothing unless a subclass overrides them.
	 */
	public void goToFansAction() {}
	public void goToSmallAction() {}
	public void goToPayAction() {}
	public void goToRoomAction() {}

	public void showLoginAlert() {}
	
	/*********************** 开关操作 End *************************************/

	/*
	 * 设置座驾
	 */
	public void setCarAction(Car car, int effectDay) {
		// Car clicks act only on your own card: a negative effectDay means the car has expired and
		// asks for confirmation to maintain it, and any other value sets it as the current car.
		if (isSelf) { // 如果不是自己的座驾不能点击
			if (effectDay < 0) { // 已过期,需要维护
				clickBuyBtn(car);
			} else {
				doSetCarTask(car);
			}
		}
	}

	/**
	 * 设置车的任务
	 */
	private void doSetCarTask(final Car car) {
		// On return code 0 the car is stored on the global user and the list is fetched again;
		// otherwise the server message is shown as a toast.
		int carId = car.getCarID();
		ApiClient.getInstance().doSetCarAction(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				ReturnMessage rm = ApiData.getInstance().doGetReturnMessage(
						response);
				if (rm.getReturnCode() == 0) {
					Utility.showToast(instance, "设置成功!");
					Utility.user.setCarInfo(car);
					doGetUserCar(String.valueOf(userId));
				} else {
					Utility.showToast(instance, rm.getMessage());
				}
			}
		}, String.valueOf(carId));
	}

	/*
	 * 点击维护提示
	 */
	public void clickBuyBtn(Car car) {

		// The same prompt text serves as both title and message.
		showLoginAlertDialog(car, "确定维护该汽车?", "确定维护该汽车?",
				"确定");
	}

	/**
	 * 显示提示信息
	 */
	public void showLoginAlertDialog(final Car car, final String title,
			final String text, final String buttonText) {
		// Builds a confirmation dialog for car maintenance. The positive button dismisses it and
		// then calls doBuyCarAction; the negative button passes no listener, so it only closes the
		// dialog.
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(instance);

		builder.setTitle(title);
		builder.setMessage(text);
		builder.setPositiveButton(buttonText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						doBuyCarAction(car);
					}
				});

		builder.setNegativeButton("取消", null);

		builder.show();
	}

	/**
	 * 维护汽车
	 */
	private void doBuyCarAction(Car car) {
		// The request maintains the car for one month, identified by both car and item IDs. On
		// success, both the car list and the balance are refetched, since maintenance changes
		// both.
		Map<String, String> pas = new HashMap<String, String>();
		pas.put("userId", String.valueOf(Utility.user.getUserid()));
		pas.put("carId", String.valueOf(car.getCarID()));
		pas.put("itemId", String.valueOf(car.getItemID()));
		pas.put("monthNum", "1");
		pas.put("usersign", Utility.user.getSign());

		ApiClient.getInstance().doCareCarAction(new ApiHandler() {
			public void onSuccess(String response) {
				ReturnMessage rm = ApiData.getInstance().doBuyCarAction(
						response);
				if (rm.getReturnCode() == 0) {
					Utility.showToast(instance, "维护成功!");
					doGetUserCar(String.valueOf(userId));
					doGetUserAccount();
				} else {
					Utility.showToast(instance, rm.getMessage());
				}
			}
		}, pas);
	}

	/**
	 * 送礼
	 */
	public void doSendPackageAction(final PackageBo bo, View view) {

		// Sends one unit of the package, with toUserId set to the viewer's own ID.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(Utility.user.getUserid()));
		params.put("packageId", String.valueOf(bo.getPackageId()));
		params.put("packageNum", "1");
		params.put("toUserId", String.valueOf(Utility.user.getUserid()));
		ApiClient.getInstance().doPackageSendAction(
				new ApiViewHandler(view) {
					public void onSuccess(String response, View v) {
						ReturnMessage rm = ApiData.getInstance()
								.doPackageSendAction(response);
						if (rm.getReturnCode() == 0) {
							// 送礼成功，客户端包裹数量减一
							// 数字动画增加效果
							final TextView plusOneText = (TextView) v
									.findViewById(R.id.plus_one);
							final TextView likeCountText = (TextView) v
									.findViewById(R.id.package_num);
							// The local count drops at once. The cell's count label is rewritten
							// 1000 ms later, when the "+1" text is hidden again.
							bo.setPackageNum(bo.getPackageNum() - 1);

							plusOneText.setVisibility(View.VISIBLE);
							plusOneText.startAnimation(plusOneAni);
							// new Handler() posts to the looper of the thread running this
							// callback, so the delayed update runs on that same thread.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									plusOneText.setVisibility(View.GONE);
									if (likeCountText.getText() != null) {
										likeCountText.setText(bo
												.getPackageNum()
												+ bo.getPackageUnit());
									}
								}
							}, 1000);
							try {
								// 增加经验
								JSONObject infojson = rm.getInfo();
								// When valueflag equals 4, valueresult becomes the new rich points
								// and the difference and progress are recomputed against the
								// unchanged richNeed. For example, a need of 1000 and a result of
								// 250 give 750 remaining and progress 25.
								if (infojson.has("valueflag")
										&& infojson.getInt("valueflag") == 4) {
									richHas = new BigInteger(String.valueOf(infojson
											.getLong("valueresult")));
									richDiff.setText(" 还差 "
											+ richNeed.subtract(richHas)
											+ " 点券");
									int richPro = (int) ((richHas
											.doubleValue() / richNeed
											.doubleValue()) * 100);
									richProgress.setProgress(richPro);
									Utility.showToast(instance,
											"获得" + infojson.getLong("valueresult"));
								}
								// 如果有重新下载包裹
								if (infojson.has("subpackage")) {
									doGetPackageInfo();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							Utility.showToast(instance, rm.getMessage());
						}
					}
				}, params);
	}

	/**
	 * 获取用户点券
	 */
	private void doGetUserAccount() {
		// Stores the parsed balance in the global Utility.amount and shows it in the balance row.
		Map<String, String> pas = new HashMap<String, String>();
		pas.put("userId", String.valueOf(Utility.user.getUserid()));
		ApiClient.getInstance().getUserAccount(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				Utility.amount = ApiData.getInstance()
						.getUserAccount(response);
				userAccountNum.setText("点券：" + Utility.amount);
			}

		}, pas);
	}

	/**
	 * Photo adapter over userDetail's profile list. It adds one trailing add tile on your own
	 * card, unless the host level derived from Utility.user's flag is 0. For example, your own
	 * card with 3 photos and a non-zero level gives 4 items, the last being the add tile.
	 */
	private class ImageGalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int _add_img = 0;
			if (isSelf) {
				_add_img = 1;
			}
			
			if (RoomUtils.getHostLevel(Utility.user.getFlag()) == 0) {
				_add_img = 0;
			} 
			
			return userDetail.getProfileList() == null ? 0 + _add_img
					: userDetail.getProfileList().size() + _add_img;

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

			// Recycles the convertView when one is given, and otherwise inflates a new gallery
			// cell.
			LinearLayout linearView = (LinearLayout) convertView;

			if (linearView == null) {
				linearView = (LinearLayout) getLayoutInflater().inflate(
						R.layout.xiu_item_gallery_image, parent, false);
			}
			ImageView imageView = (ImageView) linearView
					.findViewById(R.id.image);

			// The add-photo drawable goes on the last position of your own card; every other
			// position loads its URL from the profile list.
			if (userDetail.getUserid() == Utility.user.getUserid()
					&& position == getCount() - 1) {
				Drawable draw = getResources().getDrawable(
						R.drawable.xiu_add_photo_img_pressed);
				imageView.setBackgroundDrawable(draw);
			} else {
				String url = userDetail.getProfileList().get(position);
				imageLoader.displayImage(url, imageView, options);
			}

			return linearView;
		}
	}

	/**
	 * Package adapter that reads Utility.packageBoList on every call, so notifyDataSetChanged
	 * after doGetPackageInfo replaces that list shows the new contents.
	 */
	private class PackGalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return Utility.packageBoList.size();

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

			RelativeLayout linearView = (RelativeLayout) convertView;

			if (linearView == null) {
				linearView = (RelativeLayout) getLayoutInflater().inflate(
						R.layout.xiu_item_gallery_package, parent, false);
			}

			PackageBo bo = Utility.packageBoList.get(position);

			ImageView imageView = (ImageView) linearView
					.findViewById(R.id.image);
			TextView numTextView = (TextView) linearView
					.findViewById(R.id.package_num);

			imageLoader.displayImage(bo.getPackagePic(), imageView, options);
			// The label is the count followed by the unit string, the same format the send
			// callback writes after its delay.
			numTextView.setText(bo.getPackageNum() + bo.getPackageUnit());

			return linearView;
		}
	}

}
