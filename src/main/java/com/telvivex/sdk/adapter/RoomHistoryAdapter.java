/*
 * Shows visited rooms one per row: a star level badge, the room picture, a display name and the
 * room ID. Tapping the host info area passes the room to the activity's goRoomAction. getView
 * recycles rows through a ViewHolder and rebinds the click listener on each call, so the listener
 * always targets the room just bound. setRoomList swaps the held list, addRoomList appends to it,
 * and neither notifies observers.
 */
package com.telvivex.sdk.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.HistoryBaseActivity;
import com.telvivex.sdk.R;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.util.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RoomHistoryAdapter extends BaseAdapter {

    private List<Room> roomList = new ArrayList<Room>();

    private HistoryBaseActivity instance;

    DisplayImageOptions options;

    public RoomHistoryAdapter(HistoryBaseActivity instance, List<Room> roomList) {
        this.instance = instance;
        this.roomList = roomList;
        // The default room background shows while loading, for empty URIs and on failure, and
        // images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.xiu_room_default_bg)
                .showImageForEmptyUri(R.drawable.xiu_room_default_bg)
                .showImageOnFail(R.drawable.xiu_room_default_bg).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return roomList.size();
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
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder viewHolder;
        // Finds the five views once per inflated row and keeps them in the tag for reuse.
        if (convertView == null) {
            convertView = (RelativeLayout) LayoutInflater.from(instance).inflate(R.layout.xiu2_item_history, null);
            viewHolder = new ViewHolder();
            viewHolder.mView = (RelativeLayout) convertView.findViewById(R.id.host_info);
            viewHolder.hostNameView = (TextView) convertView.findViewById(R.id.host_name);
            viewHolder.roomPicView = (ImageView) convertView.findViewById(R.id.roomPic);
            viewHolder.hostIdView = (TextView) convertView.findViewById(R.id.id_text);
            viewHolder.starImg = (ImageView) convertView.findViewById(R.id.star_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Room room = roomList.get(position);
        // Levels below 1 are raised to 1, then the 1-based level becomes a 0-based index: level 0
        // or 1 uses STAR_URLS_COLOR[0], and level 5 uses STAR_URLS_COLOR[4].
        viewHolder.starImg.setImageResource(Constants.STAR_URLS_COLOR[(room.getLevel() > 1 ? room.getLevel() : 1) - 1]);
        //加载房间图片
        ImageLoader.getInstance().displayImage(room.getImage(), viewHolder.roomPicView, options);
        // Flag 6 rooms show the manager's name, others the room name.
        if (room.getRoomflag() != 6) {
            viewHolder.hostNameView.setText(room.getRoomname());
        } else {
            viewHolder.hostNameView.setText(room.getMngeridname());
        }
        // Shows the room id, not a user id, after the ID: prefix.
        viewHolder.hostIdView.setText("ID:" + room.getRoomid());
        //绑定点击事件
        viewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (instance != null) {
                    instance.goRoomAction(room);
                }
            }
        });
        return convertView;
    }

    public void setRoomList(List<Room> roomList) {
        this.roomList = roomList;
    }

    /**
     * Appends into the list held now, which is the caller's own list after the constructor or
     * setRoomList.
     */
    public void addRoomList(List<Room> roomList) {
        this.roomList.addAll(roomList);
    }

    public List<Room> getRoomList() {
        return roomList;
    }

    /**
     * Holds the five views of one row so recycled rows skip findViewById.
     */
    static class ViewHolder {
        RelativeLayout mView;
        TextView hostNameView;
        TextView hostIdView;
        ImageView starImg;
        ImageView roomPicView;
    }

}
