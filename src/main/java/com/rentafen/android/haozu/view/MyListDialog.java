/*
 * A dialog with a title and a list, styled by R.style.MyDialog, that closes when the user touches
 * outside it.
 */
package com.rentafen.android.haozu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.rentafen.android.haozu.R;

public class MyListDialog extends Dialog {
	public TextView title;
	public ListView listView;
	Context context;
	private String stitle;
	public MyListDialog(Context context,String title) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.stitle=title;
		setCanceledOnTouchOutside(true);
	}

	/**
	 * title and listView stay null until this runs on the first show(), so callers fill listView
	 * only after that.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_list_dialog);
		title = (TextView) findViewById(R.id.title);
		title.setText(stitle);
		listView = (ListView) findViewById(R.id.listview);
	}
}
