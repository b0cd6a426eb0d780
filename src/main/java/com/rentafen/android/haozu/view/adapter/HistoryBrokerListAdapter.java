/*
 * Binds browsing-history entries to view_list_nearby rows, unwrapping each HistoryData into the
 * Property it records through getHistoryRecordData. getView reuses recycled rows through a
 * ViewHolder. It then fills the title with a type badge, price, room layout and community name,
 * and requests a resized photo from one ImageManager2 instance taken in the constructor. Entries
 * with no Property are returned without binding.
 */
package com.rentafen.android.haozu.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.entity.HistoryData;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.util.ImageManager2;

import java.util.List;

public class HistoryBrokerListAdapter extends ArrayAdapter<HistoryData>{
	
	private Activity mActivity;
	private List<HistoryData> mListData;

	/**
	 * Fetched once in the constructor instead of calling ImageManager2.from() on every bind.
	 */
	private ImageManager2 imageManager;

	 public HistoryBrokerListAdapter(Activity activity, List<HistoryData> listDatas, final ListView lv) {
         super(activity, R.string.no_data, listDatas);
         mActivity = activity;
         imageManager = ImageManager2.from();
         mListData = listDatas;
     }
	
	private class ViewHolder {
		public TextView tvTitle;
		public TextView tvPrice;
		public ImageView ivImage;
		public TextView tvRoomnum;
		public TextView tvCommAddress;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		 if (convertView == null) {
			 convertView = mActivity.getLayoutInflater().inflate(R.layout.view_list_nearby, null);
			 holder = new ViewHolder();
			 // The distance icon is hidden once, when the row is created. Rows of this list never
			 // show it, and a recycled row keeps that state.
			 convertView.findViewById(R.id.list_view_item_distance_img).setVisibility(View.GONE);
			 holder.ivImage = (ImageView) convertView.findViewById(R.id.img);
			 holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
	         holder.tvPrice = (TextView) convertView.findViewById(R.id.price);
	         holder.tvRoomnum = (TextView) convertView.findViewById(R.id.list_nearby_room_type);
	         holder.tvCommAddress = (TextView) convertView.findViewById(R.id.commAndAddress);
			 convertView.setTag(holder);
		 }else {
			 holder = (ViewHolder) convertView.getTag();
		 }
		 
		 // A null list, an out-of-range position and a null entry all return the row unbound.
		 if (mListData == null || position >= mListData.size() || mListData.get(position) == null) {
			 return convertView;
		 }else {
			 HistoryData historyData = mListData.get(position);
			 if (historyData == null) {
				 return convertView;
			 }

			 Property property = historyData.getHistoryRecordData();
			 if (property != null) {
				 holder.tvTitle.setText(property.getTitle());
				 
				 // Uses toString on the type, so a type of 2 gives "2". Unlike concatenation, this
				 // requires getType() to return a non-null value.
				 String holderType = property.getType().toString();
				 if (holderType != null && holderType.equals("2")) {
                    holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(null,null,
                            mActivity.getResources().getDrawable(R.drawable.lable3_0927),null);
				 }else {
					 holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
				 }
				 holder.tvPrice.setText(property.getPrice() + "");
				 holder.tvRoomnum.setText(property.getRoomnum() + "室" + property.getHallnum() + "厅");
				 
				 if (property.getCommunity() != null) {
					 holder.tvCommAddress.setText(property.getCommunity().getName());
				 } else {
					 holder.tvCommAddress.setText("");
				 }
				 
	            String url = property.getPhoto();

	            if (url != null) {
	                // Rewrites a trailing size suffix such as 640x480.jpg to 220x170.jpg. Other
	                // URLs are unchanged.
	                url = url.replaceAll("[0-9]+x[0-9]+\\.jpg$", "220x170.jpg");
	            }

		            // Both branches request the image with the same placeholder and size. Only a
		            // non-empty URL also marks the property as loaded.
		            if (url != null && !url.equals("")) {
		                imageManager.displayImage(holder.ivImage,url, R.drawable.a9_r4_c2_s1,100, 100);
		                property.setImgIsLoaded(true);
		            }else {
		            	imageManager.displayImage(holder.ivImage,url,R.drawable.a9_r4_c2_s1, 100, 100);
		            }
				 
			 }			 
		 }
		return convertView;
	}

}
