/*
 * One shop page, built from a kind argument. It shows the stored balance at once and fetches all
 * cars, keeping only those that match the page kind. When the user is logged in, it also refreshes
 * the balance from the server. The grid adapter reads the fragment's carList field, so replacing
 * that list and calling notifyDataSetChanged updates the grid. Buy and pay taps go to the host
 * SmallBaseActivity.
 */
package com.telvivex.sdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivex.sdk.dal.Car;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商城的一页: kind 0 座驾(有进场动画 carimageid > 0), kind 1 VIP(carimageid 为 0); 购买和充值交给 SmallBaseActivity
 */
public class SmallFragment extends Fragment {

	private List<Car> carList = new ArrayList<Car>();
	/**
	 * Anonymous adapter over carList; it reads the field on every call instead of keeping its own
	 * copy.
	 */
	private BaseAdapter adapter;
	private TextView amountView;

	public static SmallFragment newInstance(int kind) {
		SmallFragment fragment = new SmallFragment();
		Bundle args = new Bundle();
		args.putInt("kind", kind);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final SmallBaseActivity instance = (SmallBaseActivity) getActivity();
		View mainLayout = inflater.inflate(R.layout.xiu_frag_small, container, false);
		amountView = (TextView) mainLayout.findViewById(R.id.small_amount);
		// Shows the last known balance right away; doGetUserAccount replaces it when the server
		// answers.
		amountView.setText("点券：" + Utility.amount);
		mainLayout.findViewById(R.id.small_pay_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.goToPayActivity();
			}
		});
		adapter = new BaseAdapter() {
			public int getCount() {
				return carList.size();
			}

			public Object getItem(int position) {
				return carList.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			// A reused row gets a fresh buy listener bound to the current car, so a recycled row
			// never buys the item it showed before.
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(instance).inflate(R.layout.xiu_item_small, null);
				}
				final Car car = carList.get(position);
				ImageLoader.getInstance().displayImage(car.getCarImage(), (ImageView) convertView.findViewById(R.id.car_view));
				((TextView) convertView.findViewById(R.id.car_name)).setText(car.getCarName());
				((TextView) convertView.findViewById(R.id.car_price)).setText(car.getCarPrice() + "点券");
				convertView.findViewById(R.id.buy_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						instance.clickBuyBtn(car);
					}
				});
				return convertView;
			}
		};
		((GridView) mainLayout.findViewById(R.id.smallGridView)).setAdapter(adapter);
		doGetCarList();
		// doGetUserAccount reads the id from Utility.user, so it is called only when logged in.
		if (Utility.IS_LOGIN) {
			doGetUserAccount();
		}
		return mainLayout;
	}

	private void doGetCarList() {
		final boolean vip = getArguments().getInt("kind") == 1;
		ApiClient.getInstance().getAllCarList(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				// A new list is built for each response, so repeated responses do not add
				// duplicates.
				carList = new ArrayList<Car>();
				for (Car car : ApiData.getInstance().getAllCarList(response)) {
					// A car is kept when "carimageid is 0" equals "this is the VIP page". On page
					// 1 only carimageid 0 passes; on page 0, carimageid 5 passes and 0 is dropped.
					if ((car.getCarimageid() == 0) == vip) {
						carList.add(car);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void doGetUserAccount() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(Utility.user.getUserid()));
		ApiClient.getInstance().getUserAccount(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				Utility.amount = ApiData.getInstance().getUserAccount(response);
				amountView.setText("点券：" + Utility.amount);
			}
		}, params);
	}
}
