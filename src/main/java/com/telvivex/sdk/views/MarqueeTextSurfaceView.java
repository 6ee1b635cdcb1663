/*
 * Scrolls FlipMessage text from right to left across a transparent SurfaceView, with an optional
 * bitmap after each message. addFlipMessage and surfaceCreated start a MyThread, but only while
 * the surface is valid. The thread draws one frame about every 5 ms and moves xOffset 2 px left,
 * and each time a message leaves the left edge marqCount advances to the next message. Once
 * marqCount reaches three times the list size, the thread calls stopScroll, which empties the
 * list, resets the count and notifies the StopInterface callback. The list, count, offset and
 * flags are shared between the UI callbacks and the thread, and the list-size checks are made
 * under this view's monitor.
 */
package com.telvivex.sdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telvivex.sdk.R;
import com.telvivex.sdk.dal.FlipMessage;
import com.telvivex.sdk.room.StopInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * @name 自定义文本滚动条surfaceview
 * 
 */
public class MarqueeTextSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/** The Constant TAG. */
	static final String TAG = "MarqueeTextSurfaceView";
	/** The m sholder. */
	private SurfaceHolder mHolder;

	/**
	 * Completed passes across all messages; index marqCount % size picks the message to draw.
	 */
	private int marqCount = 0;
	
	private MyThread myThread;
	
	/** 文本列表, content:text,style. */
	private volatile List<FlipMessage> mTextList = new ArrayList<FlipMessage>();

	/** 文本偏移量. */
	private int xOffset = 10000;
	
	/**
	 * Written by the surface callbacks and read by the thread loop, which stops when it turns
	 * false.
	 */
	private boolean isSurfaceValid = false;  //surface 是否已经准备就绪

	public MarqueeTextSurfaceView(Context context) {
		super(context);
		init();
	}

	public MarqueeTextSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarqueeTextSurfaceView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 初始化
	 * 
	 */
	public void init() {
		setBackgroundResource(R.drawable.xiu_room_person_card_bg);
		setZOrderOnTop(true);
		mHolder = getHolder();
		mHolder.addCallback(this);
		myThread = new MyThread(mHolder);
		mHolder.setFormat(PixelFormat.TRANSPARENT);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.v(TAG, "surfaceChanged");
		holder.setFixedSize(width, height); // 设置大小

	}

	/**
	 * Only an add to an empty list calls startScroll; later adds are reached by the running thread
	 * through the modulo index.
	 */
	public synchronized void addFlipMessage(FlipMessage flipMessage) {
		if (mTextList.size() == 0) {
			mTextList.add(flipMessage);
			startScroll();
		} else {
			mTextList.add(flipMessage);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.v(TAG, "surfaceCreated");
		isSurfaceValid = true;
		synchronized (this) {
			if (mTextList.size() != 0) {
				startScroll();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v(TAG, "surfaceDestroyed");
		isSurfaceValid = false;
	}

	/**
	 * 开始滚动
	 * 
	*/
	public void startScroll() {

		if (isSurfaceValid) {
			// A finished Thread cannot be restarted, so a new one is made, and the offset is reset
			// so text enters at the right edge.
			if (!myThread.isAlive() || !myThread.canRun) {
				xOffset = mHolder.getSurfaceFrame().width();
				myThread = new MyThread(mHolder);
				myThread.start();
			}
			// When the current thread is still alive, this keeps it running without starting
			// another.
			myThread.canRun = true;
			
		}
	}

	/**
	 * Called by the thread under this monitor when all passes are done. Swapping in a new list
	 * makes the loop conditions fail.
	 */
	public synchronized void stopScroll() {
		myThread.canRun = false;
		xOffset = mHolder.getSurfaceFrame().width();

		mTextList = new ArrayList<FlipMessage>();
		marqCount = 0;
		if(callBack!=null){
			callBack.onStopSurfaceAni();
		}

	}

	private StopInterface callBack;
	public void setCallBack(StopInterface callBack) {
		this.callBack = callBack;
	}

	/**
	 * 画布绘制
	 * 
	 * @param canvas
	 *            the canvas
	 */
	private void handlerDrawInternal(Canvas canvas) {

		if (canvas != null) {

			// 画布清0
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			int surfaceHeight = mHolder.getSurfaceFrame().height(); // 获取控件的高
			int surfaceWidth = mHolder.getSurfaceFrame().width();


			// This is the same test the thread uses. When it fails, the frame is only cleared,
			// which is how the final draw after stopScroll blanks the surface.
			if (mTextList != null && mTextList.size()!=0 && marqCount < mTextList.size() * 3) {
				// 创建画笔

				int i = marqCount % mTextList.size();

				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

				paint.setTextSize(MarqueeTextSurfaceView.spToPixel(getContext(),
						12f));
				paint.setColor(Color.WHITE);


				float fontHeight = getFontHeight(paint);

				Rect rect = new Rect();
				paint.getTextBounds(mTextList.get(i).getMessage()
						.toCharArray(), 0, mTextList.get(i).getMessage()
						.length(), rect);
				int textWidth = rect.width();

				// Centers the glyph height vertically: a 40 px surface with 12 px glyphs gives a
				// baseline at 26.
				float baseLineY = surfaceHeight / 2 + fontHeight / 2;

				canvas.drawText(mTextList.get(i).getMessage(), xOffset,
						baseLineY, paint);

				if (mTextList.get(i).getGiftBitmap() != null) {
					// The bitmap sits 2 dp to the right of the text and 2 dp below the top.
					canvas.drawBitmap(mTextList.get(i).getGiftBitmap(), xOffset
							+ textWidth + dip2px(getContext(), 2), dip2px(
							getContext(), 2), paint);
				}
				// Text counts as gone once it passes 30 dp beyond its own width: 200 px of text at
				// density 2 resets when xOffset drops below -260.
				int width = textWidth + dip2px(getContext(), 30);

				// 让文字从右往左滚动，完全移出左边之后，把偏移量重置为surfaceWidth并计数
				if (xOffset == 10000) {
					xOffset = surfaceWidth;
				}
				if (xOffset < -width) {
					xOffset = surfaceWidth;
					marqCount++;
				} else {
					xOffset -= 2;
				}
			}


		}

	}

	/**
	 * 根据Paint测量字体高度.
	 * 
	 * @param paint
	 *            the paint
	 * @return the font height
	 */
	private static float getFontHeight(Paint paint) {
		Rect rect = new Rect();
		// One fixed CJK character stands for the full glyph height.
		paint.getTextBounds("这", 0, 1, rect);

		return rect.height();
	}

	/**
	 * 像素转sp单位.
	 * 
	 * @param context
	 *            the context
	 * @param pxValue
	 *            the px value
	 * @return the float
	 */
	private static float pixelsToSp(Context context, Float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Divides by the font scale, so 24 px at a scaledDensity of 2.0 gives 12 sp.
		return (pxValue / fontScale);
	}

	/**
	 * sp转像素单位.
	 * 
	 * @param context
	 *            the context
	 * @param sp
	 *            the sp value
	 * @return the float
	 */
	private static float spToPixel(Context context, Float sp) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (sp * fontScale);
	}

	/**
	 * Dip2px.
	 * 
	 * @param context
	 *            the context
	 * @param dpValue
	 *            the dp value
	 * @return the int
	 */
	private static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 30 dp at density 2.75 is 82.5,
		// which becomes 83.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * PX2dip.
	 * 
	 * @param context
	 *            the context
	 * @param pxValue
	 *            the px value
	 * @return the int
	 */
	private static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	class MyThread extends Thread {
		private SurfaceHolder holder;
		public boolean canRun = true;
		public MyThread(SurfaceHolder holder) {
			this.holder = holder;
		}

		@Override
		public void run() {
			Canvas canvas = null;
			// The loop ends when canRun is cleared or the surface is destroyed.
			while (canRun && isSurfaceValid) {
				if(mTextList!=null && mTextList.size()!=0 && marqCount < mTextList.size() * 3){
					try {
						canvas = holder.lockCanvas();
						handlerDrawInternal(canvas);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// lockCanvas can return null, so the canvas is posted only if it was
						// locked.
						if (canvas != null) {
							holder.unlockCanvasAndPost(canvas);
						}
					}
					try {
						sleep(5l);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					// The list is rechecked under the same monitor as addFlipMessage, so a message
					// added just now continues the loop instead of being dropped by stopScroll.
					synchronized (MarqueeTextSurfaceView.this) {
						if (mTextList.size() != 0 && marqCount < mTextList.size() * 3) {
							continue;
						}
						stopScroll();
					}
					break;
				}
			}
			try {
				// 重置偏移量后再绘制一次，清空画布
				xOffset = mHolder.getSurfaceFrame().width();
				canvas = holder.lockCanvas();
				handlerDrawInternal(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

}
