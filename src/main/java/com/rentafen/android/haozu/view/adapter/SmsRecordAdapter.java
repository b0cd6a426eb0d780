/*
 * Binds each SmsMessage to a two-line row: a header built from time and phone, and the message
 * text below it. The list is held by reference, so count and rows follow the caller's current
 * contents.
 */
package com.rentafen.android.haozu.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.entity.SmsMessage;

import java.util.List;

/**
 * The messages a landlord received for one listing: time and sender above the text.
 */
public class SmsRecordAdapter extends BaseAdapter {

	private Context mContext;
	private List<SmsMessage> mListData;

	public SmsRecordAdapter(Context context, List<SmsMessage> listData) {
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
		View view = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.item_sms_record, parent, false);
		SmsMessage message = mListData.get(position);
		// The two-space separator is added only when a phone exists, so there is no trailing gap.
		// Example: time "10:30" with phone "123" gives "10:30  123"; with no phone it gives
		// "10:30"; with both null the header is empty.
		String phone = message.getPhone() == null ? "" : "  " + message.getPhone();
		((TextView) view.findViewById(R.id.date_textview)).setText((message.getTime() == null ? "" : message.getTime()) + phone);
		((TextView) view.findViewById(R.id.content_textview)).setText(message.getContent());
		return view;
	}
}
