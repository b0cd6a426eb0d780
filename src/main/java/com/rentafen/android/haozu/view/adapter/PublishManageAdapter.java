/*
 * Shows each PublishData entry of a caller-owned ArrayList as an item_publish_house row. Each row
 * carries view counts, title, community, room layout, monthly price and a status label. getView
 * first writes default texts and then lets the show_status branch override some of them, so the
 * order of these steps decides what a row finally shows. Counts and items come straight from the
 * list, which must not be null.
 */
package com.rentafen.android.haozu.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.entity.PublishData;

import java.util.ArrayList;

public class PublishManageAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<PublishData> publishReturnDataList;
	

	public PublishManageAdapter(Context c, ArrayList<PublishData> tpublishDataList) {
		mContext = c;
		publishReturnDataList = tpublishDataList;
	}

	@Override
	public int getCount() {
		return publishReturnDataList.size();
	}

	@Override
	public PublishData getItem(int position) {
		return publishReturnDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating against the parent without attaching it keeps the layout parameters from
			// the row's XML.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_publish_house, parent, false);
			viewHolder.head_textview = (TextView) convertView.findViewById(R.id.head_textview);
			viewHolder.browser_time = (TextView) convertView.findViewById(R.id.browser_time);
			viewHolder.browser_time_left_over = (TextView) convertView.findViewById(R.id.browser_time_left_over);
			viewHolder.comunity_title = (TextView) convertView.findViewById(R.id.comunity_title);
			viewHolder.comunity = (TextView) convertView.findViewById(R.id.comunity);
			viewHolder.house_type = (TextView) convertView.findViewById(R.id.house_type);
			viewHolder.house_price = (TextView) convertView.findViewById(R.id.house_price);
			viewHolder.publish_station = (TextView) convertView.findViewById(R.id.publish_station);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PublishData tPublishData = publishReturnDataList.get(position);
		if (tPublishData != null) {
			// Cleared on every bind so that only status 2 rows show the countdown, even when this
			// view was recycled from such a row.
			viewHolder.head_textview.setText("");
			viewHolder.browser_time.setText(tPublishData.getClicknum());
			// This is the default text for the remaining views ("N views left"); statuses 1, 3 and
			// 5 replace it below.
			viewHolder.browser_time_left_over.setText("还可浏览" + tPublishData.getLeftclicknum() + "次");
			viewHolder.comunity_title.setText(tPublishData.getTitle());
			viewHolder.comunity.setText(tPublishData.getCommName());
			String houseType = tPublishData.getRoomnum() + "室" + tPublishData.getHallnum() + "厅";
			viewHolder.house_type.setText(houseType);
			viewHolder.house_price.setText(tPublishData.getPricenum() + "元/月");
			// 设置状态标签
			if("1".equals(tPublishData.getShow_status())){
				if(!"0".equals(tPublishData.getAllow_free())){
					viewHolder.publish_station.setBackgroundResource(R.drawable.promotion_0308);
					viewHolder.browser_time_left_over.setText("还可浏览0次");
				}else{
					viewHolder.browser_time_left_over.setText("还未付费推广");
					viewHolder.browser_time.setText("0");
					viewHolder.publish_station.setBackgroundResource(R.drawable.lab_unpromote);
				}
			}else if("2".equals(tPublishData.getShow_status())){
				//推广中
				viewHolder.head_textview.setText("距离推广结束还有"+tPublishData.getLeftDay()+"天");
				// Promoting rows keep the default view texts and add a days-left countdown in the
				// header.
				viewHolder.publish_station.setBackgroundResource(R.drawable.lab_promoting);
			}else if("3".equals(tPublishData.getShow_status())){
				//过期
				viewHolder.publish_station.setBackgroundResource(R.drawable.expire_0226);
				viewHolder.browser_time_left_over.setText("还可浏览0次");
			}else if("5".equals(tPublishData.getShow_status())){
				//删除
				viewHolder.publish_station.setBackgroundResource(R.drawable.lab_delete);
				// Deleted rows show no remaining-views text.
				viewHolder.browser_time_left_over.setText("");
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's text views so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public TextView head_textview;
		public TextView browser_time;
		public TextView browser_time_left_over;
		public TextView comunity_title;
		public TextView comunity;
		public TextView house_type;
		public TextView house_price;
		public TextView publish_station;
	}
}
