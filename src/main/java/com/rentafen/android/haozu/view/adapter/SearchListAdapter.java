/*
 * Binds each Property to a view_list_search row of search results. A row shows title, price, room
 * layout, photo and community name, plus an optional nearest-metro line and an area or block
 * label. The holder field is shared by all calls and replaced on each bind with the inflated row's
 * own holder, so it describes only the row currently being bound. setShowMetroStationDistance
 * decides whether the metro line shows. The filters in ModelManager's search model decide whether
 * the area or the block is shown.
 */
package com.rentafen.android.haozu.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.ImageManager2;
import com.rentafen.android.haozu.util.ToolUtil;
import com.rentafen.android.library.util.DevUtil;

import java.util.List;

public class SearchListAdapter extends ArrayAdapter<Property> {

    private Context mActivity;
    private List<Property> mListData; 
    
    private boolean isShowMetroStationDistance = false; //地铁站距离
    
    /**
     * Overwritten on every getView call with the holder of the row being bound, so this initial
     * empty holder is never used for binding.
     */
    private ViewHolder holder = new ViewHolder();
    
    public SearchListAdapter(Context activity, List<Property> listData) {
        // Rows come from the overridden getView rather than from the resource id given to
        // ArrayAdapter; the list reference is kept here for getView.
        super(activity, R.string.no_data, listData);
        mActivity = activity;
        mListData = listData;
    }

    private class ViewHolder {
        public ImageView ivImage;
        public TextView tvTitle;
		public TextView tvPrice;
        public TextView tvRoomnum;
        public TextView tvCommAddress;
        public TextView tvDistance;
        public ImageView ivDistanceImg;
        public TextView tvMetroDistance;
        public LinearLayout llDistanceAddr;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_list_search, null);
            holder = new ViewHolder();
            holder.ivImage = (ImageView) convertView.findViewById(R.id.img);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.price);
            holder.tvRoomnum = (TextView) convertView.findViewById(R.id.list_search_room_type);
            holder.tvCommAddress = (TextView) convertView.findViewById(R.id.commAndAddress);
            holder.ivDistanceImg = (ImageView) convertView.findViewById(R.id.list_view_item_distance_img);
            holder.tvDistance = (TextView) convertView.findViewById(R.id.list_view_item_distance);
            holder.tvMetroDistance = (TextView) convertView.findViewById(R.id.metro_distance_tv);
            holder.llDistanceAddr = (LinearLayout) convertView.findViewById(R.id.distance_comm_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only positions inside the list are bound; other positions return the recycled view
        // unchanged.
        if (mListData != null && position < mListData.size()) {
            Property property = mListData.get(position);
			String ppc = "";
			// Debug builds prefix the title with a tag picked from getIsauction() for the values
			// 0, 1 and 2, or with the untyped tag for any other value.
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
			// Type 2 adds the label drawable at the right of the title; other types clear it so
			// that recycled rows do not keep it.
			String holderType = property.getType().toString();
			if(holderType != null && holderType.equals("2")){
				holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, mActivity.getResources().getDrawable(R.drawable.lable3_0927), null);
			}else{
				holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null,  null);
			}
            holder.tvPrice.setText(property.getPrice()+"");
            // With the metro line on, the address row wraps its content to fit the extra line;
            // with it off, the row is pinned to 20dp converted to pixels.
            if(isShowMetroStationDistance) {
            	holder.tvMetroDistance.setVisibility(View.VISIBLE);
            	// Cleared first, so a property without metro data, or with an empty name or
            	// distance, shows an empty line rather than the recycled row's text.
            	holder.tvMetroDistance.setText("");
            	if ( property.getMetro_distance()!=null ) {
	            	String distance = property.getMetro_distance().getDistance()+"";
	            	String name = property.getMetro_distance().getName()+"";
	            	if (distance != null && ! distance.equals("") 
	            		&& name != null && ! name.equals("")) {
	            		// Reads as the station name followed by the distance in metres; for
	            		// example, name X and distance 350 give X站350米.
	            		holder.tvMetroDistance.setText(name+"站"+distance+"米");
	            	}
            	}
            	RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) holder.llDistanceAddr.getLayoutParams();
        		rlp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            	holder.llDistanceAddr.setLayoutParams(rlp);
            }else {
            	holder.tvMetroDistance.setVisibility(View.GONE);
            	RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) holder.llDistanceAddr.getLayoutParams();
            	rlp.height = AppCommonUtil.dip2px(getContext(), 20); 
            	holder.llDistanceAddr.setLayoutParams(rlp);
            }
            holder.tvRoomnum.setText(property.getRoomnum() + "室" + property.getHallnum() + "厅");
            String url = property.getPhoto();
            if (url != null) {
            	// Replaces a trailing size suffix such as 640x480.jpg with 220x170.jpg; other URLs
            	// are left unchanged.
            	url = url.replaceAll("[0-9]+x[0-9]+\\.jpg$", "220x170.jpg");
            }
            ToolUtil.log("Imageurl:" + url);
            ImageManager2.from().displayImage(holder.ivImage, url, R.drawable.a9_r4_c2_s1, 100, 100);
            // The property is flagged as loaded once a non-empty URL is passed to the loader,
            // before the image arrives.
            if (url != null && ! url.equals("")) {
            	property.setImgIsLoaded(true);
            }
            if(property.getCommunity() != null ){ //判断地址是否为小区
            	holder.tvCommAddress.setText(property.getCommunity().getName());
            }else{
            	holder.tvCommAddress.setText("");
            }
            // Both start hidden, so the label stays hidden when neither the area nor the block
            // applies.
            holder.tvDistance.setVisibility(View.GONE);
            holder.ivDistanceImg.setVisibility(View.GONE);
            
            // When the search has an area selected or the property has no area, the block name
            // shows only if the search has no block selected and the property has a block.
            // Otherwise the property's area name is shown. For example, with no area filter a
            // property in area A shows A. With an area filter but no block filter, a property in
            // block B shows B.
            if ((ModelManager.getSearchModel().getArea() != null && ! ModelManager.getSearchModel().getAreaId().equals("")) 
            		|| property.getArea() == null) {
            	//区域已选或房源无区域时，改为显示板块
            	if ((ModelManager.getSearchModel().getBlock() == null || ModelManager.getSearchModel().getBlockId().equals(""))
            			&& property.getBlock() != null) {
            		holder.tvDistance.setVisibility(View.VISIBLE);
            		holder.tvDistance.setText(""+property.getBlock().getName());
            	}
            }else {
                holder.tvDistance.setVisibility(View.VISIBLE);
                holder.tvDistance.setText(""+property.getArea().getName()); 
            }
        }
        return convertView;
    }

	/**
	 * Takes effect on the next getView call; rows already drawn keep their metro line until they
	 * are bound again.
	 */
	public void setShowMetroStationDistance(boolean isShowMetroStationDistance) {
		this.isShowMetroStationDistance = isShowMetroStationDistance;
	}
	
}
