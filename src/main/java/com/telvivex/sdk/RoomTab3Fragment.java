/*
 * Lists the room's users in a pull-to-refresh list that is built once and reused when the
 * fragment's view is created again. newInstance stores the host id and room flag as arguments, and
 * the first onCreateView reads them into a RoomUserList2Adapter. It also adds a paging footer and
 * registers a RoomUserListHandler with RoomBaseActivity. Through that handler the activity pushes
 * new user arrays from SocketsServer, room changes and change lists into the adapter. Reaching the
 * last row loads the next page, and tapping a row moves or toggles that row's action bar.
 */
package com.telvivex.sdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvivex.sdk.adapter.RoomUserList2Adapter;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.handler.RoomUserListHandler;
import com.telvivex.sdk.sockets.SocketsServer;
import com.telvivex.sdk.util.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class RoomTab3Fragment extends Fragment {
	private PullToRefreshListView mListView;
	private RoomUserList2Adapter mListViewAdapter;
	private ListView mainListView;
	private LinearLayout addPageLayout;
	private int hostId;
	private int roomFlag;

	public static RoomTab3Fragment newInstance(Room room) {
		RoomTab3Fragment fragment = new RoomTab3Fragment();
		Bundle bundle = new Bundle();
		bundle.putInt("hostId", room.getMngerid());
		bundle.putInt("roomFlag", room.getRoomflag());
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A view can have only one parent, so the kept list is removed from its old container
		// before it is returned; adding it while still attached would throw IllegalStateException.
		if (null != mListView) {
			ViewGroup parent = (ViewGroup) mListView.getParent();
			if (parent != null) {
				parent.removeView(mListView);
			}
		} else {
			// Arguments are read only on the first build; a reused view keeps the values it was
			// built with.
			this.roomFlag = getArguments().getInt("roomFlag");
			this.hostId = getArguments().getInt("hostId");
			mListView = (PullToRefreshListView) inflater.inflate(R.layout.xiu2_fragment_room_tab3, container, false);

			mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

				@Override
				public void onLastItemVisible() {
					// Shows the next page and redraws the list, then hides the footer; INVISIBLE
					// keeps the footer's space in the list.
					mListViewAdapter.showNextPager();
					mListViewAdapter.notifyDataSetChanged();
					addPageLayout.setVisibility(View.INVISIBLE);
				}
			});

			mainListView = mListView.getRefreshableView();
			addPageLayout = Utility.addPageProgressBarLayout(getActivity().getApplicationContext());
			// Before API 19, ListView accepts footers only before setAdapter, so this call has to
			// come first.
			mainListView.addFooterView(addPageLayout);
			mListViewAdapter = new RoomUserList2Adapter(this.getActivity());
			mListViewAdapter.setRoomUserId(hostId);
			mListViewAdapter.setRoomFlag(roomFlag);
			mainListView.setAdapter(mListViewAdapter);

			// Pauses image loading while the list scrolls and while it flings, and resumes it when
			// scrolling stops.
			PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
			mListView.setOnScrollListener(listener);

			mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position, long id1) {
					// The footer row that wraps the adapter reports id -1, so taps on the footer
					// are ignored. For other rows the id is used as the bar position.
					if (id1 != -1) {
						int showBarPos = (int) id1;
						// A different row was tapped: store its position and redraw so the adapter
						// can draw the bar there.
						if (mListViewAdapter.getShowBarPos() != showBarPos) {
							mListViewAdapter.setShowBarPostion(showBarPos);
							mListViewAdapter.notifyDataSetChanged();
						} else {
							// Same item clicked again: toggle its action bar in place
							mListViewAdapter.setShowBarPostion(-1);
							LinearLayout item = (LinearLayout) v;
							LinearLayout actionBar = (LinearLayout) item.findViewById(R.id.action_bar);
							ImageView arrowImg = (ImageView) item.findViewById(R.id.item_arrow);
							if (actionBar.getVisibility() == View.GONE) {
								actionBar.setVisibility(View.VISIBLE);
								arrowImg.setImageResource(R.drawable.xiu_arrow_up);
							} else {
								actionBar.setVisibility(View.GONE);
								arrowImg.setImageResource(R.drawable.xiu_arrow_down1);
							}
						}
					}
				}
			});

			RoomUserListHandler chatHandler = new RoomUserListHandler() {

				@Override
				public void refresh(int youkeCnt) {
					// Replaces the adapter's users with the server's current array, along with the
					// count the handler was given.
					mListViewAdapter.setM_arrUserInfo(SocketsServer.getInstance().getM_arrUserInfo(), youkeCnt);
					mListViewAdapter.notifyDataSetChanged();
				}

				@Override
				public void inNewRoom(int hostId, int roomFlag) {
					mListViewAdapter.setRoomUserId(hostId);
					mListViewAdapter.setRoomFlag(roomFlag);
				}

				@Override
				public void refreshUserChangeList() {
					mListViewAdapter.refreshUserChangeList();
				}
			};

			// The host must be a RoomBaseActivity, or this cast throws.
			RoomBaseActivity baseAct = (RoomBaseActivity) this.getActivity();
			baseAct.setUserListHandler(chatHandler);
		}

		return mListView;
	}
}
