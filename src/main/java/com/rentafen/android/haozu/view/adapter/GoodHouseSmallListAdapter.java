/*
 * Binds Property records to view_list_nearby rows for a house list, with no title prefix. getView
 * reuses recycled rows through a ViewHolder in the row tag. It then fills the title with a type
 * badge, price, room layout, community name and area name, and requests a resized photo from
 * ImageManager2.
 */
package com.rentafen.android.haozu.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.util.ImageManager2;
import com.rentafen.android.haozu.util.ToolUtil;

import java.util.List;

/**
 * 找房项目 ListView Adapter
 */
public class GoodHouseSmallListAdapter extends ArrayAdapter<Property> {

	/**
	 * The same list reference given to the superclass; getView indexes it directly.
	 */
	private List<Property> mListData;
	private Activity mActivity;

	public GoodHouseSmallListAdapter(Activity activity, List<Property> listDatas,
			final ListView lv) {
		super(activity, R.string.no_data, listDatas);
		mActivity = activity;
		mListData = listDatas;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v = convertView;
		ViewHolder holder;

		if (convertView == null) {
			v = LayoutInflater.from(mActivity).inflate(
					R.layout.view_list_nearby, null);
			holder = new ViewHolder();
			holder.ivImage = (ImageView) v.findViewById(R.id.img);
			holder.tvTitle = (TextView) v.findViewById(R.id.title);
			holder.tvPrice = (TextView) v.findViewById(R.id.price);
			holder.tvRoomnum = (TextView) v.findViewById(R.id.list_nearby_room_type);
			holder.tvCommAddress = (TextView) v.findViewById(R.id.commAndAddress);
			holder.ivDistanceImg = (ImageView) v.findViewById(R.id.list_view_item_distance_img);
			holder.tvDistance = (TextView) v.findViewById(R.id.list_view_item_distance);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// Returns the incoming convertView untouched for a null list or a position past the end.
		if (mListData == null || position >= mListData.size()) {
			return convertView;
		} else {
			Property property = mListData.get(position);

			if (property == null) {
				return v;
			}
			
            // Always empty here, so the title shows exactly property.getTitle().
            String ppc = "";
			
			holder.tvTitle.setText(ppc + property.getTitle());
			
			// Logs the auction kind on each bind. The value does not change how the row looks.
			ToolUtil.log("property.getIsauction():"+property.getIsauction());
			// Concatenation maps a type of 2 to "2" and a null type to "null". Only "2" adds the
			// right-side badge, and the else branch clears it for recycled rows.
			String holderType = property.getType() + "";
			if (holderType != null && holderType.equals("2")) {
				holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(null,null,
						mActivity.getResources().getDrawable(R.drawable.lable3_0927),null);
			}else {
				holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(null,null,
						null,null);
			}
			holder.tvPrice.setText(property.getPrice() + "");
			holder.tvRoomnum.setText(property.getRoomnum() + "室" + property.getHallnum() + "厅");


			String url = property.getPhoto();

			if (url != null) {
				// Swaps a trailing size suffix for 220x170. For example, a_800x600.jpg becomes
				// a_220x170.jpg, and other URLs pass through unchanged.
				url = url.replaceAll("[0-9]+x[0-9]+\\.jpg$", "220x170.jpg");
			}

			ImageManager2.from().displayImage(holder.ivImage,url, R.drawable.a9_r4_c2_s1,100, 100);
           
            // Marks the property once a non-empty URL has been requested, before the image has
            // arrived.
            if (url != null && !url.equals("")) {
                property.setImgIsLoaded(true);
            }

			if (property.getCommunity() != null) {
				holder.tvCommAddress.setText(property.getCommunity().getName());
			} else {
				holder.tvCommAddress.setText("");
			}

			// The distance text slot carries the area name, and the distance icon is hidden.
			holder.tvDistance.setVisibility(View.VISIBLE);
			holder.ivDistanceImg.setVisibility(View.GONE);

			holder.tvDistance.setText(property.getArea() != null ? property.getArea().getName() + "" : "");
		}

		return v;
	}

	/**
	 * Child views looked up once per inflated row and kept in its tag. Fields not set in getView
	 * stay null.
	 */
	public class ViewHolder {
		public ImageView ivIshq;
		public ImageView ivProgress;
		public ImageView ivImage;
		public TextView tvTitle;
		public TextView tvPrice;
		public TextView tvRoomnum;
		public TextView tvCommAddress;
		public TextView tvUpdateTime;
		public TextView tvDistance;
		public ImageView ivDistanceImg;
		public TextView tvFloorNum;
	}
}
