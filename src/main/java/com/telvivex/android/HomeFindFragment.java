/*
 * Shows a fixed four-row discovery menu, each row an icon and a label, and opens a different
 * screen when a row is tapped. onActivityCreated fills a SampleAdapter with four SampleItem rows,
 * and onListItemClick maps the tapped position to its destination. The add order and the position
 * checks must change together.
 */
package com.telvivex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.android.common.TelvivexUtil;
import com.telvivex.sdk.util.Utility;

public class HomeFindFragment extends ListFragment {
	private ListView mainListView;
	private SampleAdapter adapter;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The layout root is cast to ListView and returned as the whole fragment view.
			// attachToRoot is false because the fragment manager adds the returned view to
			// container itself.
			mainListView = (ListView) inflater.inflate(R.layout.xiu_home_find_frag, container, false);
			return mainListView;
    }

	 @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);	
	        // Positions 0 to 3 follow this add order and are the positions that onListItemClick
	        // checks.
	        adapter = new SampleAdapter(getActivity());
	        adapter.add(new SampleItem("排行榜", R.drawable.xiu_home_find_rank));
	        adapter.add(new SampleItem("商城", R.drawable.xiu_home_find_small));
	        adapter.add(new SampleItem("免费赚点券", R.drawable.xiu_home_find_price));
	        adapter.add(new SampleItem("活动", R.drawable.xiu_home_find_active));
	        setListAdapter(adapter);
	    }
    private class SampleItem {
        public String tag;
        public int iconRes;
        public SampleItem(String tag, int iconRes) {
            this.tag = tag;
            this.iconRes = iconRes;
        }
    }
    
    public class SampleAdapter extends ArrayAdapter<SampleItem> {
    	private RelativeLayout mainLayout;
    	   public SampleAdapter(Context context) {
             // Resource id 0 is passed because getView inflates its own row layout and never uses
             // the ArrayAdapter default text view.
             super(context, 0);
    	   }
       @Override
       public boolean isEnabled(int position) {
           return true;
       }

       @Override
       public View getView(int position, View convertView, ViewGroup parent) {
    		// A fresh row is inflated on every call and convertView is not reused.
    		mainLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.xiu_item_find, null);
    		ImageView icon = (ImageView) mainLayout.findViewById(R.id.menu_row_item);
		    icon.setImageResource(getItem(position).iconRes);
		    TextView title = (TextView) mainLayout.findViewById(R.id.menu_row_text);
		    title.setText(getItem(position).tag);
           return mainLayout;
       }
    }
    
    @Override
	public void onListItemClick(ListView l, View v, final int position, long id) {
		// Clicks that arrive after the fragment has detached get a null activity and are dropped.
		if(getActivity() != null){
			// The login check comes first and guards only row 2. When logged out, that row shows
			// the login dialog, so the later position == 2 branch runs only when logged in.
			if(!Utility.IS_LOGIN && position == 2){
				TelvivexUtil.showLoginAlertDialog(getActivity(), "请先登录", "请先登录", "确定");
			}else if(position == 0){
				Intent intent = new Intent();
				intent.setClass(getActivity(), RankActivity.class);
				startActivity(intent);
				
			}else if(position == 1){
				Intent intent = new Intent();
				intent.setClass(getActivity(), SmallActivity.class);
				startActivity(intent);
			}else if(position == 2){
				Intent intent = new Intent();
				intent.setClass(getActivity(), TaskActivity.class);
				startActivity(intent);
			}else if(position == 3){
				// Row 3 opens a web page whose query carries the sign value of Utility.user.
				Intent intent = new Intent(getActivity(),MyWebViewActivity.class);
				intent.putExtra("url", "https://www.liveshow.example/active.jsp?usersign="+Utility.user.getSign());
				startActivity(intent);
			}
		}
	}
}
