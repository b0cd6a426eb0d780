/*
 * Binds each Property in a list to a recycled row of view_list_nearby. Each row shows the title,
 * price, room layout, photo and community name and, when enabled, the straight-line distance from
 * the community to the device's current location. getView builds a ViewHolder once per inflated
 * row and stores it as the row's tag, so later binds only look it up. mShowDistance is set by a
 * constructor or by setShowDistance and read on every bind. The distance text comes from
 * getDistance, which turns the metres from Location.distanceBetween into kilometres with one
 * decimal.
 */
package com.rentafen.android.haozu.view.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.entity.CommunityInProperty;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.service.HaozuLocationService;
import com.rentafen.android.haozu.util.ImageManager2;
import com.rentafen.android.library.util.DevUtil;

import java.util.List;

public class NearbyListAdapter extends ArrayAdapter<Property> {

    private Context mActivity;
    /**
     * The same list reference is handed to ArrayAdapter, so getView reads the items that the
     * adapter counts.
     */
    private List<Property> mListData; 
    
    private boolean mShowDistance = false;
    
    public NearbyListAdapter(Context activity, List<Property> listData) {
        // Rows are built by the overridden getView, so the resource id given to ArrayAdapter is
        // not what gets inflated for each row.
        super(activity, R.string.no_data, listData);
        mActivity = activity;
        mShowDistance = false;
        mListData = listData;
    }
    
    public NearbyListAdapter(Context activity, List<Property> listData, boolean showDistance) {
        super(activity, R.string.no_data, listData);
        mActivity = activity;
        mShowDistance = showDistance;
        mListData = listData;
    }
    
    /**
     * The flag is read only during getView, so rows already on screen change only after the list
     * is redrawn, for example by notifyDataSetChanged.
     */
    public void setShowDistance(boolean showDistance) {
    	this.mShowDistance = showDistance;
    }

    /**
     * Caches the child views of one inflated row so that recycled rows skip findViewById; getView
     * fills only the image, title, price, room, community, distance and distance icon fields.
     */
    public class ViewHolder {

        public ImageView ivImage;
        public ImageView ivIshq;
        public ImageView ivProgress;
        public TextView tvTitle;
		public TextView tvPrice;
        public TextView tvRoomnum;
        public TextView tvFloorNum;
        public TextView tvUpdateTime;
        public TextView tvCommAddress;
        public TextView tvDistance;
        public ImageView ivDistanceImg;

    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ViewHolder holder = null;

        if (convertView == null) {
            v = LayoutInflater.from(mActivity).inflate(R.layout.view_list_nearby, null);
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
            holder = (ViewHolder) convertView.getTag();
        }
        // A null list or a position past the end binds nothing and returns the recycled view as it
        // was passed in.
        if (mListData != null && position < mListData.size()) {
            Property property = mListData.get(position);
			if(property != null){
                String ppc = "";
				// Debug builds prefix the title with a tag picked from getIsauction(): 0, 1 and 2
				// each have their own tag and any other value keeps the untyped tag, while release
				// builds use no prefix.
				if(DevUtil.isDebug()){
					//自己测试使用 
					ppc = "(无类型)";
                    switch (property.getIsauction()) {
                        case 0:
                            ppc = "(套餐)";
                            break;
                        case 1:
                            ppc = "(定价)";
                            break;
                        case 2:
                            ppc = "(竞价)";
                            break;
                        default:
                            break;
                    }
				}
                holder.tvTitle.setText(ppc+property.getTitle());
				// Concatenating with an empty string turns the type into text, so type 2 gives "2"
				// and adds the label drawable at the right of the title. Every other type clears
				// it, which matters because a recycled row may still carry the drawable.
				String holderType = property.getType()+"";
				if(holderType != null && holderType.equals("2")){
					holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, mActivity.getResources().getDrawable(R.drawable.lable3_0927), null);
				}else{
					holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null,  null);
				}
                holder.tvPrice.setText(property.getPrice()+"");
                holder.tvRoomnum.setText(property.getRoomnum() + "室" + property.getHallnum() + "厅");
                String url = property.getPhoto();
                // Swaps a trailing size suffix for 220x170.jpg, so .../photo_640x480.jpg becomes
                // .../photo_220x170.jpg; URLs without that suffix pass through unchanged.
                if (url != null) {
                	url = url.replaceAll("[0-9]+x[0-9]+\\.jpg$", "220x170.jpg");
                }
                ImageManager2.from().displayImage(holder.ivImage, url, R.drawable.a9_r4_c2_s1, 100, 100);
                // The property is flagged as image-loaded as soon as a non-empty URL is handed to
                // the image loader, not when the download finishes.
                if (url != null && ! url.equals("")) {
                	property.setImgIsLoaded(true);
                }
                if(property.getCommunity() != null ){ //判断地址是否为小区
                	holder.tvCommAddress.setText(property.getCommunity().getName()); 
                }else{
                	holder.tvCommAddress.setText("");
                }
                // Visibility is set in both branches on every bind because a recycled row keeps
                // the state of its previous item.
                if(mShowDistance){
                	holder.tvDistance.setVisibility(View.VISIBLE);
                	holder.ivDistanceImg.setVisibility(View.VISIBLE);
                }else{
                	holder.tvDistance.setVisibility(View.GONE);
                	holder.ivDistanceImg.setVisibility(View.GONE);
                }
                // Any exception in the distance block is swallowed, leaving the distance text as
                // it was; the text is written even while the view is hidden.
                try{
                    holder.tvDistance.isShown();
                    CommunityInProperty community = property.getCommunity();
                    if(community != null){
                        Double lat01 = community.getLat();
                        Double lng01 = community.getLng();
                        
                        // The device's current position from the location service, compared below
                        // with the community's stored coordinates.
                        Double lat02 = HaozuLocationService.libGetLat();
                        Double lng02 = HaozuLocationService.libGetLng();
                        // "- km" appears when either the community or the current location is
                        // at 0,0.
                        if((lat01 == 0 && lng01 == 0)
                        	|| (lat02 == 0 && lng02 == 0)) {
                        	//地址不存在
                        	holder.tvDistance.setText("- km");
                        }else{
                            holder.tvDistance.setText(getDistance(lat01, lng01, lat02, lng02).trim());
                        }
                    }
                }catch (Exception e) {
                }
            }
        } else {
            v = convertView;
        }
        return v;
    }
    
    /**
     * Returns kilometres rounded to one decimal: distanceBetween yields metres, dividing by 100
     * and rounding gives tenths of a kilometre, and dividing by 10 gives kilometres back. For 1234
     * m this is 12.34, rounded to 12, then 1.2, so the result is "1.2km".
     */
    private String getDistance(double n1, double e1, double n2, double e2) {  
        float[] results = new float[1];  
        Location.distanceBetween(n1, e1, n2, e2, results);         
        return String.valueOf((double) Math.round((results[0] / 100)) / 10) + "km";  
    }
}
