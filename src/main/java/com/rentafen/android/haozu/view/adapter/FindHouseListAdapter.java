/*
 * Binds a list of Property records to view_list_nearby rows for a house search list. getView
 * reuses recycled rows through a ViewHolder kept in the row tag. It then fills the title, price,
 * room layout, community name and area name, and asks ImageManager2 to load a resized photo. In
 * debug builds the title is prefixed with a label chosen by the auction kind.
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
import com.rentafen.android.library.util.DevUtil;

import java.util.List;

/**
 * 找房项目 ListView Adapter
 */
public class FindHouseListAdapter extends ArrayAdapter<Property> {

    private List<Property> mListData;
    private Activity mActivity;

    /**
     * Keeps its own reference to listDatas, which getView indexes directly instead of going
     * through getItem.
     */
    public FindHouseListAdapter(Activity activity, List<Property> listDatas, final ListView lv) {
        super(activity, R.string.no_data, listDatas);
        mActivity = activity;
        mListData = listDatas;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ViewHolder holder;

        // Inflation and the child lookups happen only for a new row. A recycled row brings its
        // holder back through getTag.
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
            holder = (ViewHolder) v.getTag();
        }

        // For a null list or a position past the end, the incoming convertView is returned as it
        // is, with nothing bound.
        if (mListData == null || position >= mListData.size()) {
            return convertView;
        } else {
            Property property = mListData.get(position);

            if (property == null) {
                return v;
            }

            // The title prefix is empty in release builds. In debug builds, getIsauction values 0,
            // 1 and 2 give 套餐, 定价 and 竞价, and any other value keeps 无类型.
            String ppc = "";

            if (DevUtil.isDebug()) {
                ppc = "(无类型)";

                switch (property.getIsauction()) {
                case 0: {
                    ppc = "(套餐)";
                    break;
                }
                case 1: {
                    ppc = "(定价)";
                    break;
                }
                case 2: {
                    ppc = "(竞价)";
                    break;
                }
                default:
                    break;
                }
            }

            holder.tvTitle.setText(ppc + property.getTitle());

            // String concatenation turns the type into text, so a type of 2 becomes "2" and a null
            // type becomes "null", which takes the else branch.
            String holderType = property.getType() + "";
            if (holderType != null && holderType.equals("2")) {
                // Type 2 gets a badge at the right of the title. Other types clear all compound
                // drawables, so a recycled row doesn't keep the badge of its previous item.
                holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        mActivity.getResources().getDrawable(R.drawable.lable3_0927), null);
            } else {
                holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            holder.tvPrice.setText(property.getPrice() + "");
            // Joins rooms and halls: 3 and 1 give 3室1厅, and a null count prints as null.
            holder.tvRoomnum.setText(property.getRoomnum() + "室" + property.getHallnum() + "厅");

            String url = property.getPhoto();

            // 统一图片尺寸
            if (url != null) {
                // Rewrites a trailing WIDTHxHEIGHT.jpg suffix. For example, p_640x480.jpg becomes
                // p_220x170.jpg, while URLs without that suffix pass through unchanged.
                url = url.replaceAll("[0-9]+x[0-9]+\\.jpg$", "220x170.jpg");
            }

            // Requests the image with a9_r4_c2_s1 as the placeholder and 100 by 100 as the size
            // arguments. The request is made for null URLs too.
            ImageManager2.from().displayImage(holder.ivImage, url, R.drawable.a9_r4_c2_s1, 100, 100);
           
            // The loaded flag is set as soon as a non-empty URL has been requested, not when the
            // download finishes.
            if (url != null && !url.equals("")) {
                property.setImgIsLoaded(true);
            }

            if (property.getCommunity() != null) {
                holder.tvCommAddress.setText(property.getCommunity().getName());
            } else {
                holder.tvCommAddress.setText("");
            }

            // The distance slot is reused for the area name: its text is shown and the distance
            // icon is hidden.
            holder.tvDistance.setVisibility(View.VISIBLE);
            holder.ivDistanceImg.setVisibility(View.GONE);

            holder.tvDistance.setText(property.getArea() != null ? property.getArea().getName() + "" : "");
        }

        return v;
    }

    /**
     * Caches the row's child views, looked up once when the row is inflated. Fields not assigned
     * in getView stay null.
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
