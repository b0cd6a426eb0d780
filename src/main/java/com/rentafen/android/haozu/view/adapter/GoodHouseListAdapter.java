/*
 * Binds Property records to good_house_list_item rows for a featured-house list. getView reuses
 * recycled rows with a ViewHolder stored in the row tag. It then fills the title, area name, a
 * room-type summary, price and community name, and requests the photo from ImageManager2 when a
 * URL is present.
 */
package com.rentafen.android.haozu.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.util.ImageManager2;

import java.util.List;

public class GoodHouseListAdapter extends ArrayAdapter<Property> {
    private List<Property> listData;
    private Context context;

    /**
     * Keeps the list reference that getView indexes directly, and the activity as the context for
     * inflation.
     */
    public GoodHouseListAdapter(Activity activity, List<Property> tlistData) {
        super(activity, R.string.no_data, tlistData);
        listData = tlistData;
        context = activity;
    }
   
    public class ViewHolder{
        public ImageView img;
        public TextView region;
        public TextView price;
        public TextView text;
        public TextView type;
        public TextView xiaoqu_name;        
    } 
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder viewholder; 
        
        // Inflation and findViewById run only for new rows. Recycled rows return their cached
        // holder from getTag.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.good_house_list_item, null);
            viewholder = new ViewHolder();         
            viewholder.img = (ImageView) convertView.findViewById(R.id.good_house_img);
            viewholder.text = (TextView) convertView.findViewById(R.id.good_house_text);
            viewholder.region = (TextView) convertView.findViewById(R.id.good_house_region);
            viewholder.type = (TextView) convertView.findViewById(R.id.good_house_type);
            viewholder.price = (TextView) convertView.findViewById(R.id.good_house_price);
            viewholder.xiaoqu_name = (TextView) convertView.findViewById(R.id.good_house_xiaoqu_name);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        
        // A null list or an out-of-range position returns the row without binding any data.
        if(listData == null || listData.size() <= position){
            return convertView;
        }
        
        Property property = listData.get(position);
        
        if(property == null){
            return convertView;
        }
        
        // Builds the summary from rooms, halls and toilets, leaving out each part that is zero.
        // For example, 3, 0 and 2 give 3室2卫, and a null room count leaves the summary empty.
        String roomType = "";

        if (property.getRoomnum() != null) {
            roomType = roomType
                    + (property.getRoomnum() > 0 ? (property.getRoomnum()
                            + "室") : "");
            roomType = roomType
                    + (property.getHallnum() > 0 ? (property.getHallnum()
                            + "厅") : "");
            roomType = roomType
                    + (property.getToiletnum() > 0 ? (property
                            .getToiletnum() + "卫") : "");
        }
        viewholder.text.setText(property.getTitle() + "");
        // Area and community text are set only when those objects exist.
        if(property.getArea() != null){
            viewholder.region.setText(property.getArea().getName() + "");
        }
        viewholder.type.setText(roomType+"" );
        viewholder.price.setText(property.getPrice() + "");
        if(property.getCommunity() != null){
        	viewholder.xiaoqu_name.setText(property.getCommunity().getName() + "");
        }
        String url = property.getPhoto();
        // The URL is used as given, without any size-suffix rewrite, and a null URL skips the
        // image request entirely.
        if(url != null) {
            ImageManager2.from().displayImage(viewholder.img, url, R.drawable.a_r20_c17_s1, 100, 100);
        }
       
        return convertView;
    }

}
