/*
 * Records microphone audio as AMR-NB to a file and reports a smoothed level while recording. A
 * failed start leaves no recorder, so getAmplitude returns 0 and stop does nothing.
 */
package com.telvivex.androidim;

import android.media.MediaRecorder;

/**
 * 录音 (AMR) 并读取当前音量
 */
public class SoundMeter {

	private static final double EMA_FILTER = 0.6;

	private MediaRecorder mRecorder = null;
	private double mEMA = 0.0;

	public void start(String name) {
		if (mRecorder != null) {
			return;
		}
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(name);
			mRecorder.prepare();
			mRecorder.start();
			mEMA = 0.0;
		} catch (Exception e) {
			e.printStackTrace();
			mRecorder = null;
		}
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 音量 0 ~ 约 12 (最大振幅 32767 时为 12.7)
	 */
	public double getAmplitude() {
		if (mRecorder == null) {
			return 0;
		}
		double amp = mRecorder.getMaxAmplitude() / 2700.0;
		// Smooths with 60% of the new reading. A peak of 27000 gives 10.0, so starting from 0 the
		// level reads 6.0, then 8.4.
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
		return mEMA;
	}
}
