// Stand-in for iFlytek's SpeechListener (a speech service, not served).
package com.iflytek.cloud.speech;

import android.os.Bundle;

public interface SpeechListener {
	void onData(byte[] data);

	void onCompleted(SpeechError error);

	void onEvent(int eventType, Bundle params);
}
