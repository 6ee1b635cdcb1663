// Stand-in for iFlytek's RecognizerResult (a speech service, not served): never made, as the stand-in hears no speech.
package com.iflytek.cloud.speech;

public class RecognizerResult {
	public String getResultString() {
		return "";
	}
}
