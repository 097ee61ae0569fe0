/*
 * Shows a message given by the caller in a dialog that closes on the first touch of the message
 * text.
 */
package com.midatec.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;

public class SignedDialog extends Dialog{
	MainActivity activity;
	String msg;
	
	/**
	 * The context is cast to MainActivity, so any other Context throws here.
	 */
	public SignedDialog(Context context, int theme, String msg) {
		super(context, theme);
		this.msg = msg;
		activity = (MainActivity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_signed);
		TextView msgText = (TextView) findViewById(R.id.dialog_signed_text);
		msgText.setText(msg);
		msgText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				// Returning false leaves the touch unconsumed, so the text view's own touch
				// handling still runs after dismiss().
				return false;
			}
		});
	}

}
