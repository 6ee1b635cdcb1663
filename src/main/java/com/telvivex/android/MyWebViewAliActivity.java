/*
 * Hosts a payment page in a web view and intercepts each navigation from it. Links are sorted by
 * their text: the payment host closes the screen, a game marker launches a game by id, a room
 * address opens that room, and any other link loads in the same view. Game launches check login,
 * look the id up in a freshly fetched game list and fall back to the game list screen. Room
 * launches either open the room directly or search for it first, depending on a global active
 * flag.
 */
package com.telvivex.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivex.android.common.TelvivexUtil;
import com.telvivex.sdk.TelvivexBaseActivity;
import com.telvivex.sdk.base.IntentUtils;
import com.telvivex.sdk.dal.Game;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.intent.GameInterface;
import com.telvivex.sdk.util.NumUtils;
import com.telvivex.sdk.util.ParterEnum;
import com.telvivex.sdk.util.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyWebViewAliActivity extends TelvivexBaseActivity implements GameInterface {
	
	private MyWebViewAliActivity instance;
	private WebView webView;
	private ImageButton leftBtn;
	private LinearLayout navBar;
	private TextView titleView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_protocol);
		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		titleView = (TextView)navBar.findViewById(R.id.home_tag_title);
		titleView.setText("支付宝充值");
		
		leftBtn = (ImageButton)navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The caller must put a url extra in the intent; with no extras at all getExtras returns
		// null and this line throws.
		String _url = getIntent().getExtras().getString("url");
		webView=(WebView)findViewById(R.id.web_view);
		webView.loadUrl(_url);
		
		WebChromeClient wvcc = new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		};
		
		webView.setWebChromeClient(wvcc);  
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every link means the web view never navigates on its own and
				// each branch decides what happens. The payment host is matched with or without
				// its scheme and ends the screen instead of loading.
				if (url.startsWith("http://newpay.livestream.example/") 
						|| url.startsWith("newpay.livestream.example/")) {
					instance.finish();
				} else {
					int gameIndex = url.indexOf("game:gameId=");
					int roomIndex = url.indexOf("http://www.livestream.example/room/");
					if (gameIndex > -1) {
						// Everything after the marker becomes the id, so a link ending in
						// game:gameId=12 gives 12; the marker may appear anywhere in the link.
						String gameId = url.substring(gameIndex + "game:gameId=".length());
						playGameByIdString(gameId);
					} else if (roomIndex > -1) {
						// Same cut-after-prefix rule: a link ending in room/345 after the room
						// prefix yields 345, passed on as a string.
						String roomId = url.substring(roomIndex + "http://www.livestream.example/room/".length());
						doInRoomById(roomId);
					} else {
						// Other links are loaded here explicitly, because returning true cancels
						// the web view's own load.
						webView.loadUrl(url);
					}
				}
				return true;
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Loading a blank page replaces the current one, so its scripts and media stop before the
		// view is torn down.
		webView.loadUrl("about:blank"); 
		super.onDestroy();
	}
	
	@Override
	public void playGameByIdString(String gameId) {
		
		// Without login only the dialog is shown and no request is made.
		if (!Utility.IS_LOGIN) {
			TelvivexUtil.showLoginAlertDialog(instance, "请先登录", "请先登录", "确定");
			return;
		}
		
		int gameIdInt = NumUtils.stringToInt(gameId);
		// A parsed value of 0 skips the request and opens the game list screen.
		if (gameIdInt == 0) {
			gotoGameCenter();
			return;
		}
		
		Map<String,String> pas = new HashMap<String,String>();
		pas.put("clientKind", String.valueOf(ParterEnum.getCurrentParter().getKind()));
		pas.put("partnerId", String.valueOf(ParterEnum.getCurrentParter().getParterId()));
		// The whole game list is fetched and searched in order for the matching id; a missing id
		// and a failed request both fall back to the game list screen.
		ApiClient.getInstance().getGameList(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				List<Game> gameList = ApiData.getInstance().doParseGameList(response);
				for(Game game : gameList) {
					if (game.getGameId() == gameIdInt) {
						playGame(game.getGameUrl(), game.getOrientation());
						return;
					}
				}
				gotoGameCenter();
			}
			@Override
			public void onFailure(Throwable error, String content) {
				gotoGameCenter();
			}
		}, pas);
	}

	@Override
	public void gotoGameCenter() {
		// This screen is not finished here, so it stays below the game list screen.
		Intent intent = new Intent(instance, GameListActivity.class);
		IntentUtils.startPreviewActivity(instance, intent);
	}

	@Override
	public void playGame(String url, int orientation) {
		
		// Same choice as the game list screen: orientation 0 opens MyWebViewGameActivity; other
		// values use MyWebViewVerActivity from API 19 and a view intent below it.
		if (orientation == 0) {
			if (Build.VERSION.SDK_INT >= 0) {
				Intent intent = new Intent(instance, MyWebViewGameActivity.class);
				intent.putExtra("url", url+"?sign="+Utility.user.getSign());
				IntentUtils.startPreviewActivity(instance, intent);
			} else {
				Intent intent = new Intent();        
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url+"?sign="+Utility.user.getSign());   
				intent.setData(content_url);  
				IntentUtils.startPreviewActivity(instance, intent);
			}
		} else {
			if (Build.VERSION.SDK_INT >= 19) {
				Intent intent = new Intent(instance, MyWebViewVerActivity.class);
				intent.putExtra("url", url+"?sign="+Utility.user.getSign());
				IntentUtils.startPreviewActivity(instance, intent);
			} else {
				Intent intent = new Intent();        
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url+"?sign="+Utility.user.getSign());   
				intent.setData(content_url);  
				IntentUtils.startPreviewActivity(instance, intent);
			}
		}
		
	}
	
	private void doInRoomById(String roomId) {
		// With the global active flag set, the room id is parsed to an int and this screen closes;
		// otherwise the room is searched by its id string first and this screen stays open.
		if (Utility._active) {
			Intent intent = new Intent(instance, RoomActivity.class);
			intent.putExtra("roomId", NumUtils.stringToInt(roomId));
			IntentUtils.startPreviewActivity(instance, intent);
			instance.finish();
		} else {
			// The progress dialog is closed in both callbacks, so it does not outlive the search.
			Utility.showProgressDialog(instance, "加载中...", "加载中...");
			Map<String,String> params = new HashMap<String,String>();
			params.put("roomId", roomId);
			ApiClient.getInstance().searchRoomList(new ApiHandler() {
				@Override
				public void onSuccess(String response) {
					Utility.closeProgressDialog();
					List<Room> roomList = ApiData.getInstance().doParseRoomList(response);
					// Only the first match is used; a null or empty result shows a not-found
					// message instead of opening a room.
					if (roomList != null && roomList.size() > 0) {
						Room room = roomList.get(0);
						Intent intent = new Intent(instance, RoomActivity.class);
						// This path passes the whole parsed room under room, while the direct path
						// passes an int under roomId, so RoomActivity is started with one of two
						// different extras.
						intent.putExtra("room", room);
						instance.startActivity(intent);
					} else {
						Utility.showToast(instance, "未找到对应的房间!");
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					Utility.closeProgressDialog();
				}
			}, params);
		}
	}

}
