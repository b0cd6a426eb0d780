/*
 * Binds each Property in the search result list to a recycled row of R.layout.view_list_search,
 * filling title, price, room and hall counts, photo, community name and an area or block label.
 * getView inflates a row only when no recycled view is given, and keeps its child views in a
 * ViewHolder stored as the row's tag. A row shows the metro station distance line only while
 * setShowMetroStationDistance(true) is in effect. Which location label appears depends on the area
 * and block already chosen in ModelManager's shared search model.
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

import java.util.List;

public class HouseListAdapter extends ArrayAdapter<Property> {

    /**
     * The same list handed to the ArrayAdapter superclass; getView reads rows from it and ignores
     * positions outside its size.
     */
    private List<Property> mListData;

    private Context mActivity;

    /**
     * Holder for the row being bound; getView replaces it on every call, so it only holds the
     * current row's views.
     */
    private ViewHolder holder = new ViewHolder();

    private boolean isShowMetroStationDistance = false;// 是否显示地铁站距离，默认不显示

    /**
     * R.string.no_data is passed to the superclass as its resource id; rows are never built from
     * it because getView inflates its own layout.
     */
    public HouseListAdapter(Context activity, List<Property> listData) {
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

        public ImageView ivDistanceImg;

        public TextView tvDistance;

        public TextView tvMetroDistance;

        public LinearLayout llDistanceAddr;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its views are looked up once, then reused through the tag on
        // later calls for the same view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_list_search, null);
            holder = new ViewHolder();
            holder.ivImage = (ImageView) convertView.findViewById(R.id.img);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.price);
            holder.tvRoomnum = (TextView) convertView.findViewById(R.id.list_search_room_type);
            holder.tvCommAddress = (TextView) convertView.findViewById(R.id.commAndAddress);
            holder.ivDistanceImg = (ImageView) convertView
                    .findViewById(R.id.list_view_item_distance_img);
            holder.tvDistance = (TextView) convertView.findViewById(R.id.list_view_item_distance);
            holder.tvMetroDistance = (TextView) convertView.findViewById(R.id.metro_distance_tv);
            holder.llDistanceAddr = (LinearLayout) convertView.findViewById(R.id.distance_comm_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The bounds check returns an unbound row instead of throwing when the position is past
        // the end of the list.
        if (mListData != null && position < mListData.size()) {
            Property property = mListData.get(position);

            holder.tvTitle.setText(property.getTitle());

            holder.tvTitle.setText("" + property.getTitle());

            // A type of "2" adds the lable3_0927 drawable to the right of the title; every other
            // type clears it, so a recycled row does not keep an old badge.
            String holderType = property.getType().toString();
            if (holderType != null && holderType.equals("2")) {
                holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        mActivity.getResources().getDrawable(R.drawable.lable3_0927), null);
            } else {
                holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            holder.tvPrice.setText("" + property.getPrice());

            if (isShowMetroStationDistance) {

                holder.tvMetroDistance.setVisibility(View.VISIBLE);
                // With no metro data the text view keeps whatever a recycled row last showed,
                // although it is made visible.
                if (property.getMetro_distance() != null) {
                    String distance = "" + property.getMetro_distance().getDistance();
                    String name = "" + property.getMetro_distance().getName();
                    if (distance != null && !distance.equals("") && name != null
                            && !name.equals("")) {
                        // Builds the text as name, then 站, then distance, then 米, so a station "A"
                        // at 300 gives "A站300米".
                        holder.tvMetroDistance.setText(name + "站" + distance + "米");
                    }
                }

                // The cast needs the row's parent to be a RelativeLayout; the height grows to wrap
                // content so the extra metro line fits.
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) holder.llDistanceAddr
                        .getLayoutParams();

                rlp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

                holder.llDistanceAddr.setLayoutParams(rlp);

            } else {
                holder.tvMetroDistance.setVisibility(View.GONE);

                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) holder.llDistanceAddr
                        .getLayoutParams();

                // Without the metro line the distance and community block is held at a fixed
                // height of 20 converted by dip2px.
                rlp.height = AppCommonUtil.dip2px(getContext(), 20);

                holder.llDistanceAddr.setLayoutParams(rlp);
            }

            holder.tvRoomnum.setText(property.getRoomnum() + "室" + property.getHallnum() + "厅");

            String url = property.getPhoto();

            if (url != null) {
                // Swaps a trailing size suffix for 220x170 to ask for a thumbnail, e.g.
                // photo_640x480.jpg becomes photo_220x170.jpg; other URLs stay as they are.
                url = url.replaceAll("[0-9]+x[0-9]+\\.jpg$", "220x170.jpg");
            }
            ToolUtil.log("Imageurl:" + url);
            // a9_r4_c2_s1 is the placeholder image passed with the URL and the 100 by 100 size.
            ImageManager2.from().displayImage(holder.ivImage, url, R.drawable.a9_r4_c2_s1, 100, 100);
            if (url != null && !url.equals("")) {
                // The loaded flag is set as soon as a non-empty URL is handed to the image loader,
                // not when the image arrives.
                property.setImgIsLoaded(true);
            }

            if (property.getCommunity() != null) {
                holder.tvCommAddress.setText(property.getCommunity().getName());
            } else {
                holder.tvCommAddress.setText("");
            }

            // Both location views are hidden first so a recycled row shows nothing unless one of
            // the cases below applies.
            holder.tvDistance.setVisibility(View.GONE);
            holder.ivDistanceImg.setVisibility(View.GONE);

            // If the search has no area chosen, the property's area name is shown; otherwise, if
            // no block is chosen, its block name; if neither case holds, the label stays hidden.
            if ((ModelManager.getSearchModel().getArea() == null || ModelManager.getSearchModel()
                    .getAreaId().equals(""))
                    && property.getArea() != null) {
                holder.tvDistance.setVisibility(View.VISIBLE);
                holder.tvDistance.setText("" + property.getArea().getName());
            } else if ((ModelManager.getSearchModel().getBlock() == null || ModelManager
                    .getSearchModel().getBlockId().equals(""))
                    && property.getBlock() != null) {
                holder.tvDistance.setVisibility(View.VISIBLE);
                holder.tvDistance.setText("" + property.getBlock().getName());
            }

        }
        return convertView;
    }

    /**
     * Takes effect on rows bound after the call; rows already on screen change only when the list
     * redraws them.
     */
    public void setShowMetroStationDistance(boolean isShowMetroStationDistance) {
        this.isShowMetroStationDistance = isShowMetroStationDistance;
    }

}
