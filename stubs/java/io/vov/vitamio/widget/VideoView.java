// Stand-in for Vitamio's VideoView (a native video player, not served): takes a path, "prepares" by calling the prepared listener, plays nothing; position and state are kept.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {
	private final MediaPlayer player = new MediaPlayer();
	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaController controller;
	private boolean playing;
	private long position;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(Uri uri) {
		position = 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (preparedListener != null) {
					preparedListener.onPrepared(player);
				}
			}
		});
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		preparedListener = l;
	}

	/**
	 * The completion listener is ignored in this stub, so it never fires; Vitamio calls it when
	 * playback ends.
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
	}

	public void setMediaController(MediaController controller) {
		this.controller = controller;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && controller != null) {
			controller.toggle();
		}
		return true;
	}

	public void setBufferSize(int size) {
	}

	public void refreshLayout() {
		requestLayout();
	}

	public void start() {
		playing = true;
	}

	public void pause() {
		playing = false;
	}

	public void stopPlayback() {
		playing = false;
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Here this holds the last seekTo value rather than Vitamio's playback position, which
	 * advances as the video plays.
	 */
	public long getCurrentPosition() {
		return position;
	}

	public void seekTo(long msec) {
		position = msec;
	}
}
