/*
 * Shows one chat stream in a web view that loads a local HTML page, with the stream chosen by the
 * chatKind argument. The first onCreateView builds the web view, adds a Jsobject bridge under the
 * name "android", loads index.html and registers a PublicChatHandler with the RoomBaseActivity;
 * later calls return the same view. Each message reaches the page as a URL passed to loadUrl.
 * Until the page calls onReady, messages wait in _jsBeeforeFinish; onReady loads them and sets the
 * list to null. The page's user and notice clicks are passed on to the activity.
 */
package com.telvivex.sdk;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.telvivex.sdk.handler.PublicChatHandler;
import com.telvivex.sdk.util.Utility;
import com.telvivex.sdk.views.MyWebView;

import java.util.ArrayList;
import java.util.List;

public class RoomTab1Fragment extends Fragment {
	private MyWebView chartView;
	private int webviewWidth;
	/**
	 * Stays false until the page's onReady runs; addMessage checks it to decide whether to queue
	 * or load a message.
	 */
	private Boolean _isJsFinish = false;
	/**
	 * Set to null once it has been flushed, which is why both of its readers check for null. After
	 * that, messages go straight to loadUrl because _isJsFinish is true.
	 */
	private List<String> _jsBeeforeFinish = new ArrayList<String>();
	private int chatKind;
	private RoomBaseActivity instance;

	public static RoomTab1Fragment newInstance(int chatKind) {
		RoomTab1Fragment fragment = new RoomTab1Fragment();
		Bundle bundle = new Bundle();
		bundle.putInt("chatKind", chatKind);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuse the existing web view, detaching it from its old parent
		if (null != chartView) {
			ViewGroup parent = (ViewGroup) chartView.getParent();
			if (parent != null) {
				parent.removeView(chartView);
			}
		} else {
			this.chatKind = getArguments().getInt("chatKind");
			chartView = (MyWebView) inflater.inflate(R.layout.xiu2_fragment_room_tab1, container, false);
			if (Build.VERSION.SDK_INT > 13)
				chartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			chartView.addJavascriptInterface(new Jsobject(this.chatKind), "android");
			chartView.loadUrl("file:///android_asset/index.html");
			PublicChatHandler chatHandler = new PublicChatHandler() {
				@Override
				public void addMessage(String mess) {
					// Queue messages until the page reports it is ready
					if (!_isJsFinish) {
						if (_jsBeeforeFinish != null)
							_jsBeeforeFinish.add(mess);
					} else {
						chartView.loadUrl(mess);
					}
				}
			};
			instance = (RoomBaseActivity) this.getActivity();
			// Kind 1 feeds the public chat, kind 2 the private chat, and any other value the horn
			// chat.
			if (this.chatKind == 1)
				instance.setPublicChatHandler(chatHandler);
			else if (this.chatKind == 2)
				instance.setPrivateChatHandler(chatHandler);
			else
				instance.setHornChatHandler(chatHandler);
		}
		return chartView;
	}

	class Jsobject {
		private int _jsKind = 1;

		public Jsobject(int jsKind) {
			this._jsKind = jsKind;
		}

		// The page calls these on the web view's bridge thread, so each hands its work on to the
		// UI thread, where the web view and the screen are driven.
		@JavascriptInterface
		public void onReady(final int width) {
			chartView.post(new Runnable() {
				@Override
				public void run() {
					_isJsFinish = true;
					webviewWidth = width;
					// Queued messages are loaded in the order they arrived.
					if (_jsBeeforeFinish != null && _jsBeeforeFinish.size() > 0) {
						for (String curUrl : _jsBeeforeFinish) {
							chartView.loadUrl(curUrl);
						}
						_jsBeeforeFinish = null;
					}
				}
			});
		}

		@JavascriptInterface
		public void personClick(final int userId, final String userName) {
			chartView.post(new Runnable() {
				@Override
				public void run() {
					// A click on the current user's own name does nothing.
					if (userId != Utility.user.getUserid())
						instance.personClickAction(userId, userName);
				}
			});
		}

		@JavascriptInterface
		public void noticeClick(final int paramInt) {
			chartView.post(new Runnable() {
				@Override
				public void run() {
					// Codes 1 to 4 open pay, login, registration or the share view; any other code
					// is ignored.
					if (paramInt == 1)
						instance.gotoPayActivity();
					else if (paramInt == 2)
						instance.gotoLoginActivity();
					else if (paramInt == 3)
						instance.gotoRegiestActivity();
					else if (paramInt == 4)
						instance.popShareView();
				}
			});
		}
	}
}
