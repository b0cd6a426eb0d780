/*
 * Shows one row per community map: the "name" value on the first line, and the "address" and
 * "props" values joined on the second. The list is held by reference and read on every call.
 */
package com.rentafen.android.haozu.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentafen.android.haozu.R;

import java.util.List;
import java.util.Map;

/**
 * Communities found for the publish form: name, then address and the number of listings.
 */
public class PublishCommunityAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mListData;

	public PublishCommunityAdapter(Context context, List<Map<String, String>> listData) {
		mContext = context;
		mListData = listData;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when given one and inflates publish_community_item otherwise.
		View view = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.publish_community_item, parent, false);
		Map<String, String> map = mListData.get(position);
		((TextView) view.findViewById(R.id.comm_name)).setText(map.get("name"));
		// Missing keys become empty strings so the text never reads "null". Example: address "A"
		// and props "12" give "A  12"; with no props the result is "A  " with the two spaces kept.
		String address = map.get("address") == null ? "" : map.get("address");
		String props = map.get("props") == null ? "" : map.get("props");
		((TextView) view.findViewById(R.id.comm_address)).setText(address + "  " + props);
		return view;
	}
}
