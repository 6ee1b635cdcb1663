/*
 * Feeds a list view whose rows each show two rooms side by side. getCount turns the room count
 * into a row count. getView recycles a row through its ViewHolder, sizes it from the screen width
 * and hands each half to doWithItem, which fills one tile and wires its tap and long press. The
 * room list is held by reference: setRoomList replaces it, addRoomList appends to it, and neither
 * notifies observers.
 */
package com.telvivex.sdk.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.HomeBaseActivity;
import com.telvivex.sdk.R;
import com.telvivex.sdk.dal.ReturnMessage;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeViewAdapter extends BaseAdapter {

    /**
     * Rooms in display order; row n shows entries 2n and 2n+1.
     */
    private List<Room> roomList = new ArrayList<Room>();

    private HomeBaseActivity instance;

    /**
     * Spacing value for the row-height formula, where it is multiplied by 4 and taken from the
     * screen width.
     */
    private int _devide = 4;

    /**
     * Shared by every tile: the default room background shows while loading, for empty URIs and on
     * failure, and images are cached in memory and on disk as RGB_565 bitmaps.
     */
    DisplayImageOptions options;

    public HomeViewAdapter(HomeBaseActivity instance) {
        this.instance = instance;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.xiu_room_default_bg)
                .showImageForEmptyUri(R.drawable.xiu_room_default_bg)
                .showImageOnFail(R.drawable.xiu_room_default_bg).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        int col = 0;
        if (roomList.size() != 0) {
            // Rounds up so an odd last room still gets a row: 5 rooms give 5 / 2 = 2, plus 1 for
            // the remainder, so 3 rows. An empty list gives 0.
            col = (roomList.size() / 2);
            if (roomList.size() % 2 != 0) col++;
        }
        return col;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row index itself, not a Room; getView reads rooms straight from roomList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder viewHolder;
        // Inflates and looks up the row's three views only when no recycled row is offered;
        // otherwise the holder kept in the tag is reused.
        if (convertView == null) {
            convertView = (RelativeLayout) LayoutInflater.from(instance).inflate(R.layout.xiu_item_home_list, null);
            viewHolder = new ViewHolder();
            viewHolder.mView = (LinearLayout) convertView.findViewById(R.id.home_item_list);
            viewHolder.item1 = (RelativeLayout) convertView.findViewById(R.id.item1);
            viewHolder.item2 = (RelativeLayout) convertView.findViewById(R.id.item2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind because a recycled row keeps its old params. With Utility.screenWidth
        // 1080: (1080 - 16) * 164 = 174496, / 260 = 671, / 2 = 335 in integer division, plus
        // Utility.dip2px(24.0F).
        int nHeight = (Utility.screenWidth - _devide * 4) * 164 / 260 / 2 + Utility.dip2px(24.0F);
        viewHolder.mView.getLayoutParams().height = nHeight;

        // The left tile always exists, because getCount only yields rows whose first index is
        // within the list.
        Room room = roomList.get(position * 2);
        viewHolder.item1.setVisibility(View.VISIBLE);
        doWithItem(viewHolder.item1, room);

        // Both branches set item2's visibility, since a recycled row may come from a full row or
        // from a half-filled last row.
        if (roomList.size() > (position * 2 + 1)) {
            viewHolder.item2.setVisibility(View.VISIBLE);
            room = roomList.get(position * 2 + 1);
            doWithItem(viewHolder.item2, room);
        } else {
            // INVISIBLE rather than GONE keeps the empty right half taking up its space in the
            // layout.
            viewHolder.item2.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Binds one tile and replaces its listeners on each call, so a recycled tile acts on the room
     * it now shows.
     */
    private void doWithItem(RelativeLayout item, final Room room) {
        ImageView roomImage = (ImageView) item.findViewById(R.id.roomPic);
        ImageLoader.getInstance().displayImage(room.getImage(), roomImage, options);
        // 图片状态
        ImageView isOnlineImg = (ImageView) item.findViewById(R.id.menuPlay);
        TextView onlineNumTextView = (TextView) item.findViewById(R.id.onlineNum);
        onlineNumTextView.setText(String.valueOf(room.getOnlineuser()));
        // Only flags 6 and 11 carry a live state: isonline 0 gets the off icon and hides the
        // viewer count, and any other value gets the on icon with the count shown. Every other
        // flag gets the third icon with the count shown.
        if (room.getRoomflag() == 6 || room.getRoomflag() == 11) {
            if (room.getIsonline() == 0) {// 无直播
                onlineNumTextView.setVisibility(View.GONE);
                isOnlineImg.setBackgroundResource(R.drawable.xiu_room_play_off);
            } else {// 直播
                isOnlineImg.setBackgroundResource(R.drawable.xiu_room_play_on);
                onlineNumTextView.setVisibility(View.VISIBLE);
            }
        } else {
            isOnlineImg.setBackgroundResource(R.drawable.xiu_room_play_three);
            onlineNumTextView.setVisibility(View.VISIBLE);
            isOnlineImg.setVisibility(View.VISIBLE);
        }
        //标签
        ImageView starImg = (ImageView) item.findViewById(R.id.star_img);
        // Star type picks a badge: 1 uses star3, 2 uses star2 and 3 uses star1. Type 0 and any
        // other value hide the badge.
        if (room.getStagestartype() == 0) {
            starImg.setVisibility(ViewGroup.GONE);
        } else if (room.getStagestartype() == 2) {
            starImg.setVisibility(ViewGroup.VISIBLE);
            starImg.setImageResource(R.drawable.xiu_living_room_star2);
        } else if (room.getStagestartype() == 1) {
            starImg.setVisibility(ViewGroup.VISIBLE);
            starImg.setImageResource(R.drawable.xiu_living_room_star3);
        } else if (room.getStagestartype() == 3) {
            starImg.setVisibility(ViewGroup.VISIBLE);
            starImg.setImageResource(R.drawable.xiu_living_room_star1);
        } else {
            starImg.setVisibility(ViewGroup.GONE);
        }
        // 名字
        TextView name = (TextView) item.findViewById(R.id.name);
        // Flag 6 rooms are titled by the manager's name, all others by the room name.
        if (room.getRoomflag() != 6) {
            name.setText(room.getRoomname());
        } else {
            name.setText(room.getMngeridname());
        }
        //按钮事件
        FrameLayout btn = (FrameLayout) item.findViewById(R.id.top_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (instance != null) {
                    instance.doRoomInAction(room);
                }

            }
        });
        // 图片长按事件
        btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press follows the room's manager only for flag 6 rooms with hasDetail 0.
                // Other rooms, and logged-out users, who get a toast, fall through to return
                // false, which leaves the press unconsumed.
                if (room.getHasDetail() == 0 && room.getRoomflag() == 6) { //长按 => 关注
                    if (!Utility.IS_LOGIN) {
                        Utility.showToast(instance, "您还未登录!");
                    } else {
                        Map<String, String> params = new HashMap<String, String>();
                        // The request pairs the current user and their sign with the manager id to
                        // follow; sid is always sent as 0.
                        params.put("userId", String.valueOf(Utility.user.getUserid()));
                        params.put("followId", String.valueOf(room.getMngerid()));
                        params.put("usersign", Utility.user.getSign());
                        params.put("sid", "0"); //全部默认为0
                        ApiClient.getInstance().doAddAttAction(new ApiHandler() {

                            @Override
                            public void onSuccess(String response) {
                                ReturnMessage msg = ApiData.getInstance().doGetReturnMessage(response);
                                // Success is shown only for return code 0; other codes produce no
                                // message.
                                if (msg.getReturnCode() == 0) {
                                    Utility.showToast(instance, "新增关注成功!");
                                }

                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                // On failure the handler's content string is shown as given.
                                Utility.showToast(instance, content);

                            }
                        }, params);
                        // Consumes the long press as soon as the request is sent, before its
                        // result arrives.
                        return true;
                    }
                }

                return false;
            }
        });
    }

    /**
     * Keeps the given reference without copying, so later addRoomList calls append into this same
     * list.
     */
    public void setRoomList(List<Room> roomList) {
        this.roomList = roomList;
    }

    /**
     * Appends in place; the list view redraws only after the caller calls notifyDataSetChanged.
     */
    public void addRoomList(List<Room> roomList) {
        this.roomList.addAll(roomList);
    }

    public List<Room> getRoomList() {
        return roomList;
    }

    /**
     * Holds the row container and its two tiles, so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        LinearLayout mView;
        RelativeLayout item1;
        RelativeLayout item2;
    }

}
