/*
 * create inflates the month RadioGroup as the dialog's view and reports each check change to the
 * month listener, passing the checked button's tag parsed as an int in the which argument.
 */
package com.telvivex.sdk.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.telvivex.sdk.R;

/**
 * 家族徽章购买对话框: 选择购买月数, 选中的月数通过 which 交给月数监听
 */
public class MyAlertFamilyBuyDialog {

	public static class Builder extends AlertDialog.Builder {

		private DialogInterface.OnClickListener monthListener;

		public Builder(Context context) {
			super(context);
		}

		public Builder setMonthButtonClickListener(DialogInterface.OnClickListener listener) {
			monthListener = listener;
			return this;
		}

		@Override
		public AlertDialog create() {
			RadioGroup monthGroup = (RadioGroup) LayoutInflater.from(getContext()).inflate(R.layout.xiu_dialog_family_buy, null);
			setView(monthGroup);
			// The dialog exists before the listener is attached, so the listener can hand it to
			// onClick.
			final AlertDialog dialog = super.create();
			monthGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					View month = group.findViewById(checkedId);
					if (monthListener != null) {
						// Each radio button's tag must hold decimal text; a tag of "3" calls
						// onClick(dialog, 3). The listener is read here, so it may be set after
						// create.
						monthListener.onClick(dialog, Integer.parseInt(month.getTag().toString()));
					}
				}
			});
			return dialog;
		}
	}
}
