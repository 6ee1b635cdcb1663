/*
 * Lists Game items, showing the game id after a label and the orientation as one of two labels.
 */
package com.telvivex.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvivex.sdk.R;
import com.telvivex.sdk.dal.Game;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏列表: 每行显示游戏编号和屏幕方向
 */
public class GameListAdapter extends BaseAdapter {
	private Context context;
	private List<Game> gameList = new ArrayList<Game>();

	public GameListAdapter(Context context) {
		this.context = context;
	}

	public void setGameList(List<Game> gameList) {
		this.gameList = gameList;
	}

	public int getCount() {
		return gameList.size();
	}

	public Object getItem(int position) {
		return gameList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Game game = gameList.get(position);
		// A new row is inflated on every call and convertView is not reused, so no earlier row's
		// text can remain.
		View view = LayoutInflater.from(context).inflate(R.layout.xiu2_item_game, null);
		((TextView) view.findViewById(R.id.game_name)).setText("游戏" + game.getGameId());
		((TextView) view.findViewById(R.id.game_orientation)).setText(game.getOrientation() == 0 ? "横屏" : "竖屏");
		return view;
	}
}
