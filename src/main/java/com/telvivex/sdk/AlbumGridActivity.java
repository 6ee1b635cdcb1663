/*
 * Shows the image URLs passed in the launching Intent as a grid and opens a full-screen viewer at
 * the tapped image. onCreate reads the URL array, gives it to the grid adapter, and on item click
 * forwards the same array plus the tapped index to AlbumActivity through
 * IntentUtils.startPreviewActivity.
 */
package com.telvivex.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivex.sdk.adapter.AlbumGridViewAdapter;
import com.telvivex.sdk.base.IntentUtils;

public class AlbumGridActivity extends TelvivexBaseActivity {

	private TextView titleView;
	private String[] imageUrls;
	private AlbumGridActivity instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiu_activity_album_grid);

		instance = this;

		// getExtras() must not be null here or onCreate fails; a missing array only leaves
		// imageUrls null, and the click guard then ignores every tap.
		imageUrls = getIntent().getExtras().getStringArray(
				"com.nostra13.example.universalimageloader.IMAGES");

		LinearLayout navBar = (LinearLayout) this
				.findViewById(R.id.nav_bar);

		ImageButton leftBtn = (ImageButton) navBar
				.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView = (TextView) navBar.findViewById(R.id.home_tag_title);
		titleView.setText("相册");

		GridView albumGridView = (GridView) findViewById(R.id.albumGridView);
		AlbumGridViewAdapter adapter = new AlbumGridViewAdapter(this,
				imageUrls);
		albumGridView.setAdapter(adapter);

		/** 点击看大图 */
		albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Ignores taps past the end of the array: with 3 URLs, pos 3 gives 3 < 4 and
				// returns, while pos 2 gives 3 < 3, which is false, so it opens.
				if (imageUrls == null || imageUrls.length == 0
						|| imageUrls.length < pos + 1) {
					return;
				}
				
				// instance was set to this in onCreate, so it is this activity, used as the
				// Context.
				Intent intent = new Intent(AlbumGridActivity.this.instance,
						AlbumActivity.class);
				// The whole array goes along with the tapped position so the viewer can show every
				// image while starting at pos.
				intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", imageUrls);
				intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", pos);
				IntentUtils.startPreviewActivity(AlbumGridActivity.this.instance, intent);
			}
		});

	}
}
