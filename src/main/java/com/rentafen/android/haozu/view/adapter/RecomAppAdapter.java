/*
 * Lists the Friend items that ArrayAdapter keeps. Each row shows the Friend's name, and its icon
 * comes from the shared ImageManager2 loader with R.drawable.icon as the placeholder.
 */
package com.rentafen.android.haozu.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.util.ImageManager2;
import com.rentafen.anjukelib.api.rentafen.entity.Friend;

import java.util.List;

/**
 * Recommended apps: icon and name; getItem gives the Friend.
 */
public class RecomAppAdapter extends ArrayAdapter<Friend> {

	public RecomAppAdapter(Context context, List<Friend> list) {
		// getView inflates its own rows and never calls super.getView, so ArrayAdapter never uses
		// the resource id passed here.
		super(context, R.string.no_data, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.recom_more_app_list_item, parent, false);
		Friend friend = getItem(position);
		((TextView) view.findViewById(R.id.name)).setText(friend.getName());
		// The loader is called on every bind, recycled rows included, so the icon is requested
		// again for the row's current Friend.
		ImageManager2.from().displayImage((ImageView) view.findViewById(R.id.icon), friend.getPic(), R.drawable.icon);
		return view;
	}
}
