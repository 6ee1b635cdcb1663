// Stand-in for iFlytek's SpeechUser (a speech service, not served): login has nothing to do and completes without error.
package com.iflytek.cloud.speech;

import android.content.Context;

public class SpeechUser {
	private static final SpeechUser user = new SpeechUser();

	public static SpeechUser getUser() {
		return user;
	}

	public boolean login(Context context, String userName, String password, String param, SpeechListener listener) {
		if (listener != null) {
			listener.onCompleted(null);
		}
		return true;
	}
}
