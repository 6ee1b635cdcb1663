// Stand-in for iFlytek's SpeechError (a speech service, not served).
package com.iflytek.cloud.speech;

public class SpeechError extends Exception {
	public SpeechError(String description) {
		super(description);
	}
}
