/*
 * Builds a vertical stack of images and HTML text from a list of maps, each with a "type" and a
 * "value" key. Sizes and colors come from the styled attributes read in the constructor, at
 * indexes 0 to 3. Each image shows a fixed drawable at first while a DownloadWork thread fetches
 * the "value" URL. After the fetch and a two-second pause, the thread posts the drawable and a
 * size to the handler, which applies them on the handler's thread.
 */
package com.telvivex.sdk.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivex.sdk.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class CustomTextView extends LinearLayout {
	private Context context;
	private TypedArray typedArray;
	private LinearLayout.LayoutParams params;
	public CustomTextView(Context context) {
		this(context, null);
	}
	public CustomTextView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		setOrientation(VERTICAL);
		// Kept for the life of the view so that setText can read image size, font color and font
		// size on every call.
		typedArray = context.obtainStyledAttributes(attrs, R.styleable.customTextView);
	}
	public void setText(ArrayList<HashMap<String,String>> textList) {
		// Children are appended in list order. Entries whose type is neither "image" nor "text"
		// add nothing, and every entry must carry a "type" key.
		for(HashMap<String,String> text : textList){
			String type = text.get("type");
			String value = text.get("value");
			if(type.equals("image")){
				int imageWidth,imageHeight;
				// Each side falls back to 100 px when its attribute is absent.
				imageWidth = typedArray.getDimensionPixelOffset(0, 100);
				imageHeight = typedArray.getDimensionPixelOffset(1, 100);
				ImageView imageView = new ImageView(context);
				params = new LinearLayout.LayoutParams(imageWidth,imageHeight);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				imageView.setLayoutParams(params);
				imageView.setImageResource(R.drawable.xiu_ic_launcher);
				addView(imageView);
				// The download runs off the calling thread, so the image is replaced later through
				// the handler.
				new DownloadWork(value, imageView).start();

			}else if(type.equals("text")){
				int fontColor = typedArray.getColor(2, Color.BLUE);
				// The size is handled in pixels; the default is 16sp converted to pixels.
				float fontSize = typedArray.getDimension(3, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
				TextView textView = new TextView(context);
				textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
				// The value is parsed as HTML, so markup sets the style.
				textView.setText(Html.fromHtml(value));
				textView.setTextColor(fontColor);
				// getDimension already returns pixels, so the size is set in PX units to avoid
				// scaling it twice.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
				addView(textView);
			}
		}
		
	}
	private class DownloadWork extends Thread{
		private String imageUrl;
		private ImageView imageView;
		public DownloadWork(String imageUrl,ImageView imageView){
			this.imageUrl = imageUrl;
			this.imageView = imageView;
		}
		@Override
		public void run() {
			Drawable drawable = null;
			int newImageWidth = 0,newImageHeight = 0;
			try {
				URL url = new URL(imageUrl);
				drawable = Drawable.createFromStream(url.openStream(), "image");
				// Integer division gives a third of the intrinsic size, so 300x150 becomes 100x50.
				newImageWidth =drawable.getIntrinsicWidth()/3;
				newImageHeight = drawable.getIntrinsicHeight()/3;
			} catch (Exception e) {
				e.printStackTrace();
			} 
			SystemClock.sleep(2000);
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("imageView", imageView);
			map.put("drawable", drawable);
			// The map carries the view and the drawable, while arg1 and arg2 carry the new width
			// and height.
			Message msg = handler.obtainMessage();
			msg.obj = map;
			msg.arg1 = newImageWidth;
			msg.arg2 = newImageHeight;
			handler.sendMessage(msg);
		}
		
	}
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			HashMap<String,Object> map = (HashMap<String, Object>)msg.obj;
			ImageView imageView = (ImageView)map.get("imageView");
			// Replaces the placeholder's layout size with the downloaded size, keeping it
			// centered.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(msg.arg1,msg.arg2);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			imageView.setLayoutParams(params);
			Drawable drawable = (Drawable)map.get("drawable");
			imageView.setImageDrawable(drawable);
		}
		
	};
}
