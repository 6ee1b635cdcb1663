/*
 * Builds one row per Car for a list of the user's cars. Each row shows the car's image through the
 * shared image loader, its name, the days left before its end time and an in-use marker. getView
 * reads carList by position, and setCarList can replace that list. Tapping the image of a car
 * whose state is not 3 passes that car and its remaining day count to the hosting Activity's
 * setCarAction.
 */
package com.telvivex.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.R;
import com.telvivex.sdk.dal.Car;
import com.telvivex.sdk.intent.CarInterface;
import com.telvivex.sdk.util.RoomUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 座驾列表.
 */
public class UserCardCarListAdapter extends BaseAdapter {
	/**
	 * Must implement CarInterface; clicks call its setCarAction.
	 */
	private Activity instance;
	/**
	 * These view fields are overwritten on every getView call, so they refer only to the row built
	 * last.
	 */
	private TextView carTimeTextView;
	private TextView nameTextView;
	private RelativeLayout mRelativeLayout;
	private List<Car> carList = new ArrayList<Car>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set up once in the constructor: the same default drawable stands in while loading, for an
	 * empty URI and on failure, and results are cached in memory and on disc.
	 */
	DisplayImageOptions options;

	public UserCardCarListAdapter(Activity instance, List<Car> listNotices) {
		this.instance = instance;
		options = new DisplayImageOptions.Builder()
				// 加载期间显示的图片
				.showStubImage(R.drawable.xiu_room_default_bg)
				// 连接为空时显示的图片
				.showImageForEmptyUri(R.drawable.xiu_room_default_bg)
				// 加载失败时显示的图片
				.showImageOnFail(R.drawable.xiu_room_default_bg)
				// 开启内存缓存
				.cacheInMemory(true)
				// 开启硬盘缓存
				.cacheOnDisc(true)
				// 创建配置过得DisplayImageOption对象
				.build();

		this.carList = listNotices;
	}

	@Override
	public int getCount() {
		return this.carList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Car at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is never reused.
		mRelativeLayout = (RelativeLayout) LayoutInflater.from(this.instance)
				.inflate(R.layout.xiu_item_card_car, null);
		ImageView carImageView = (ImageView) mRelativeLayout
				.findViewById(R.id.car_view);
		// 下面的代码解决了等比例缩放的问题
		carImageView.setAdjustViewBounds(true);
		carImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		final Car car = carList.get(position);
		imageLoader.displayImage(car.getCarPngImage1(), carImageView, options);

		carTimeTextView = (TextView) mRelativeLayout
				.findViewById(R.id.car_time);

		nameTextView = (TextView) mRelativeLayout.findViewById(R.id.car_name);
		nameTextView.setText(car.getCarName());

		String _endTime = "2013-10-01";

		// Keeps the text before the first space, so "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd". A
		// null end time, or one with no space after its first character, leaves the fixed fallback
		// date string.
		if( car.getEndTime() != null && car.getEndTime().indexOf(" ") > 0){
			int i = car.getEndTime().indexOf(" ");
			_endTime = car.getEndTime().substring(0, i);
		}
		Date d = RoomUtils.parseDate(_endTime,
				"yyyy-MM-dd");
		// Whole days between the parsed end date and now, truncated toward zero: 36 hours ahead
		// gives 1, and 10 hours past gives 0, which still counts as not expired.
		final int diff = (int) ((d.getTime() - new Date().getTime()) / (1000 * 60 * 60 * 24));
		if (diff >= 0) {
			carTimeTextView.setText("有效期还剩" + diff + "天");
		} else {
			carTimeTextView.setText("已过期");
		}
		// 正在使用的图标显示控制
		ImageView carInView = (ImageView) mRelativeLayout
				.findViewById(R.id.car_in_img);

		if (car.getCarState() == 3) {
			carInView.setVisibility(View.VISIBLE);
		} else {
			carInView.setVisibility(View.GONE);
		}

		carImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// State 3 marks the car as in use, so a tap on it does nothing.
				if (car.getCarState() == 3) {
				} else {
					((CarInterface) instance).setCarAction(car, diff);
				}
			}
		});
		return mRelativeLayout;
	}

	public void setCarList(List<Car> carList) {
		this.carList = carList;
	}

}
