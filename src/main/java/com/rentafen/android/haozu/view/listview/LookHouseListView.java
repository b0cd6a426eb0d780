package com.rentafen.android.haozu.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.rentafen.android.haozu.R;

/**
 * The home list: a RefreshListView whose second header (layout headview_home_huodong) holds the
 * huodong_headview container that the home screen fills with the banner fragment.
 */
public class LookHouseListView extends RefreshListView {

	public LookHouseListView(Context context) {
		super(context);
		addHuoDongHeader(context);
	}

	public LookHouseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addHuoDongHeader(context);
	}

	private void addHuoDongHeader(Context context) {
		addHeaderView(LayoutInflater.from(context).inflate(R.layout.headview_home_huodong, this, false));
	}
}
