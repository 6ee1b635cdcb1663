/*
 * Renders a ranking of fans, one row per entry, with name, rank number, wealth icon, user ID,
 * consumption and avatar. getView inflates a new row for every position, keeps it in mainLayout
 * and returns it. setRankList swaps the held list without notifying observers.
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
import com.telvivex.sdk.dal.RoomRich;
import com.telvivex.sdk.util.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RankFansAdapter extends BaseAdapter {

    private List<RoomRich> rankList = new ArrayList<RoomRich>();

    private RelativeLayout mainLayout;

    private Activity instance;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The default avatar shows as the stub, for empty URIs and on failure; images are cached in
     * memory and on disk as RGB_565.
     */
    protected DisplayImageOptions options;

    public RankFansAdapter(Activity instance, List<RoomRich> rankList) {
        this.instance = instance;
        this.rankList = rankList;
        this.options = new DisplayImageOptions.Builder().showStubImage(R.drawable.xiu_default_avatar)
                .showImageForEmptyUri(R.drawable.xiu_default_avatar).showImageOnFail(R.drawable.xiu_default_avatar)
                .cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return rankList.size();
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
        RoomRich roomRich = rankList.get(position);
        //build view
        mainLayout = (RelativeLayout) LayoutInflater.from(instance).inflate(R.layout.xiu_item_rank_fans, null);
        //名字
        TextView mTextName = (TextView) mainLayout.findViewById(R.id.name);
        mTextName.setText(roomRich.getUsername());
        //序号
        ImageView vipImg = (ImageView) mainLayout.findViewById(R.id.rank_idx);
        // Only the first ten positions get a number image from Constants.VIP_NOS; later rows keep
        // whatever the layout defines.
        if (position < 10) {
            vipImg.setImageResource(Constants.VIP_NOS[position]);
        }
        //土豪信息
        ImageView richImg = (ImageView) mainLayout.findViewById(R.id.rich_img);
        // Rich rank is capped at 26 before indexing, so a rank of 30 uses RICH_URLS[26].
        richImg.setImageResource(Constants.RICH_URLS[roomRich.getRichrank() > 26 ? 26 : roomRich.getRichrank()]);
        //用户id
        TextView textView1 = (TextView) mainLayout.findViewById(R.id.text_level_1);
        textView1.setText("ID:" + roomRich.getUserid());
        //消费
        TextView consumption = (TextView) mainLayout.findViewById(R.id.consumption);
        consumption.setText(String.valueOf(roomRich.getConsumption()));
        //设置头像
        ImageView avarter = (ImageView) mainLayout.findViewById(R.id.avatar);
        // The avatar loads through the shared ImageLoader, using the options above for the stub,
        // empty and failed cases.
        imageLoader.displayImage(roomRich.getAvarter(), avarter, options);
        return mainLayout;
    }

    /**
     * Keeps the reference as given; the list redraws only after notifyDataSetChanged.
     */
    public void setRankList(List<RoomRich> rankList) {
        this.rankList = rankList;
    }

}
