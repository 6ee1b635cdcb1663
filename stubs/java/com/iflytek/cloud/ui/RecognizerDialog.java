// Stand-in for iFlytek's RecognizerDialog (a speech service, not served): shown, it hears no speech, reports that as an error and closes.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;

import com.iflytek.cloud.speech.SpeechError;

public class RecognizerDialog extends Dialog {
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context) {
		super(context);
	}

	public void setParameter(String key, String value) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		if (listener != null) {
			listener.onError(new SpeechError("no speech"));
		}
		dismiss();
	}
}
