/*
 * Lists games fetched from the server and launches the chosen one. onCreate wires the back button,
 * title and list adapter, creates the response handler and only then starts the request. On
 * success the handler hides the loading view, replaces the game list and hands it to the adapter.
 * A tapped row is looked up in that same list by position and passed to playGame, which picks a
 * screen from the game's orientation and the platform version and appends the user's sign to the
 * game address.
 */
package com.telvivex.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivex.sdk.TelvivexBaseActivity;
import com.telvivex.sdk.adapter.GameListAdapter;
import com.telvivex.sdk.base.IntentUtils;
import com.telvivex.sdk.dal.Game;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.intent.GameInterface;
import com.telvivex.sdk.util.ParterEnum;
import com.telvivex.sdk.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameListActivity extends TelvivexBaseActivity implements GameInterface {

	protected GameListActivity instance;
	private ListView mListView;
	private LinearLayout navBar;
	private ImageButton leftBtn;
	private GameListAdapter gameListAdapter;
	/**
	 * Starts empty and is replaced by each successful response; it must be the same list the
	 * adapter shows, because row clicks index into it by position.
	 */
	private List<Game> gameList = new ArrayList<Game>();
	private ApiHandler apiHandler;
	private LinearLayout loadingView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.xiu2_activity_gamelist);
		mListView = (ListView)findViewById(R.id.gameList);
		
		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		leftBtn = (ImageButton)navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
		TextView titleView = (TextView) navBar.findViewById(R.id.home_tag_title);
		titleView.setText(R.string.xiu2_game_list);
		
		loadingView = (LinearLayout) findViewById(R.id.loading_view);
		
		gameListAdapter = new GameListAdapter(instance);
		mListView.setAdapter(gameListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The position counts adapter rows over this same list, so position 2 yields the
				// third parsed game.
				Game game = gameList.get(position);
				playGame(game.getGameUrl(), game.getOrientation());
			}
		});
		// Must be assigned before doGetGameList runs, since the request is handed this handler.
		apiHandler = new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				loadingView.setVisibility(View.GONE);
				// The field and the adapter get the same parsed list, which keeps rows and click
				// lookups aligned.
				gameList = ApiData.getInstance().doParseGameList(response);
				gameListAdapter.setGameList(gameList);
				gameListAdapter.notifyDataSetChanged();
			}
			// On failure the loading view is hidden and a message is shown; the list stays empty.
			@Override
			public void onFailure(Throwable error, String content) {
				loadingView.setVisibility(View.GONE);
				Utility.showToast(instance, "网络不给力!");
			}
		};
		doGetGameList();
	}

	private void doGetGameList() {
		Map<String,String> pas = new HashMap<String,String>();
		// Both parameters come from the current partner entry: its kind as clientKind and its id
		// as partnerId, each sent as a decimal string.
		pas.put("clientKind", String.valueOf(ParterEnum.getCurrentParter().getKind()));
		pas.put("partnerId", String.valueOf(ParterEnum.getCurrentParter().getParterId()));
		ApiClient.getInstance().getGameList(apiHandler, pas);
	}
	
	@Override
	public void playGame(String url, int orientation) {
		
		// Orientation 0 opens the in-app game screen; any other value opens MyWebViewVerActivity
		// on API 19 and above, or below that hands the address to whatever app handles a view
		// intent.
		if (orientation == 0) {
			if (Build.VERSION.SDK_INT >= 0) {
				Intent intent = new Intent(instance, MyWebViewGameActivity.class);
				// The sign is appended as a query string, so a game address game.html with sign
				// abc becomes game.html?sign=abc; Utility.user must be set when a game is played.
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

	@Override
	public void playGameByIdString(String gameIdStr) {

	}

	@Override
	public void gotoGameCenter() {
	}

}
