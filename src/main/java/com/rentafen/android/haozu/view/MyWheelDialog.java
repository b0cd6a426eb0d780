/*
 * A dialog wrapping a WheelMain built from two labels and an int range. onCreate binds the wheels
 * to their layout and wires the OK button to pass the left and right selections to onOkBtnLintener
 * and then dismiss; cancel only dismisses. titleTextView exists only after onCreate, so
 * setTitleTextView needs the dialog to have been shown.
 */
package com.rentafen.android.haozu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.view.wheelview.WheelMain;

public class MyWheelDialog extends Dialog {
	public onOkBtnLintener mOkBtnLintener;
	private WheelMain wheelMain;
	private View wheelviewLayout;
	private TextView titleTextView;

	/**
	 * Leaves wheelMain null while onCreate calls wheelMain.init, so only the label-and-range
	 * constructors yield a dialog that can be shown.
	 */
	public MyWheelDialog(Context context) {
		super(context, R.style.MyDialog);
		setCanceledOnTouchOutside(true);
	}

	public MyWheelDialog(Context context, String leftlabel, String rightlabel,
			int[] range) {
		this(context);
		wheelMain = new WheelMain(leftlabel, rightlabel, range);
	}

	public MyWheelDialog(Context context, String leftlabel, String rightlabel,
			int[] range, boolean noswitch) {
		this(context);
		wheelMain = new WheelMain(leftlabel, rightlabel, range, noswitch);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheeldialog);
		wheelviewLayout = findViewById(R.id.wheelview_layout);
		wheelMain.init(wheelviewLayout);
		titleTextView = (TextView) findViewById(R.id.title_text);
		final Button buttonsure = (Button) findViewById(R.id.buttonsure);
		Button buttoncancle = (Button) findViewById(R.id.buttoncancle);
		buttonsure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is called without a null check, so it must be set before the user
				// taps OK.
				mOkBtnLintener.onBack(wheelMain.getLeftNum(),
						wheelMain.getRightNum());
				MyWheelDialog.this.dismiss();
			}
		});
		buttoncancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyWheelDialog.this.dismiss();
			}
		});

	}

	public void setLeftCurrentItem(String itemstr) {
		wheelMain.setLeftCurrentItem(itemstr);
	}

	public void setRightCurrentItem(String itemstr) {
		wheelMain.setRighttCurrentItem(itemstr);

	}

	/**
	 * Takes a 1-based position and passes i - 1, so 3 selects index 2; zero and negative values
	 * are ignored.
	 */
	public void setLeftCurrentItem(int i) {
		if (i > 0) {
			wheelMain.setLeftCurrentItem(i - 1);
		}
	}

	/**
	 * Same 1-based conversion for the right wheel.
	 */
	public void setRighttCurrentItem(int i) {
		if (i > 0) {
			wheelMain.setRighttCurrentItem(i - 1);
		}
	}

	public void setOkBtnLintener(onOkBtnLintener listener) {
		mOkBtnLintener = listener;
	}

	public void setTitleTextView(String title) {
		if (title != null) {
			titleTextView.setText(title);
		}
	}

	public interface onOkBtnLintener {
		void onBack(String leftstring, String rightstring);
	}
}
