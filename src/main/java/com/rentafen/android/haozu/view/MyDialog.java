package com.rentafen.android.haozu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rentafen.android.haozu.R;

/**
 * Prompt dialog with a title, a message and up to two buttons. The views exist from the
 * constructor on, so every setter also works after show() on a reused instance. OK alone is
 * shown until a cancel button is asked for.
 */
public class MyDialog extends Dialog {

	private TextView titleView;
	private TextView messageView;
	private Button okButton;
	private Button cancelButton;

	private final View.OnClickListener dismissListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public MyDialog(Context context) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.mydialog);
		titleView = (TextView) findViewById(R.id.title);
		messageView = (TextView) findViewById(R.id.message);
		okButton = (Button) findViewById(R.id.dialog_button_ok);
		cancelButton = (Button) findViewById(R.id.dialog_button_cancel);
		showDefaultOkBtn();
	}

	public MyDialog(Context context, String title, String message) {
		this(context);
		setTitle(title);
		setMessage(message);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setOkBtnText(String text) {
		okButton.setText(text);
	}

	public void setCancelBtnText(String text) {
		cancelButton.setText(text);
	}

	public void setOkBtnOnClickListener(View.OnClickListener listener) {
		okButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(listener);
	}

	public void setCancelBtnOnClickListener(View.OnClickListener listener) {
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setOnClickListener(listener);
	}

	/** Only OK, which dismisses; an earlier OK listener is dropped. */
	public void showDefaultOkBtn() {
		okButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(dismissListener);
		cancelButton.setVisibility(View.GONE);
	}

	/** Shows Cancel, which dismisses, beside OK. */
	public void showDefaultCancelBtn() {
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setOnClickListener(dismissListener);
	}
}
