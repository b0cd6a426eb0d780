/*
 * Shows a list of strings as single-choice rows, marking the row at selectIndex with a check
 * image. First, last and middle rows get different background selectors. The strings live in
 * itemsText rather than in ArrayAdapter's own storage, so getCount, getItem and getItemId are
 * overridden to read from it.
 */
package com.rentafen.android.haozu.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentafen.android.haozu.R;

import java.util.ArrayList;
import java.util.List;

public class SingleListAdapter extends ArrayAdapter<String> {
	
	private Activity mActivity;
	private List<String> itemsText=new ArrayList<String>();
	
	private int selectIndex=0;
	public SingleListAdapter(Activity context,List<String> items,String selectText){
		super(context, R.string.no_data);
		this.mActivity=context;
		this.itemsText=items;
		// indexOf gives -1 when selectText is not in the list, so no row is checked and
		// getSelectText returns an empty string.
		this.selectIndex=items.indexOf(selectText);
	}
	
	public class ViewHolder {
		public TextView textView;
		public ImageView	ivImage;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) { // if it's not recycled, instantiate and initialize
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_list_configures, null);
			holder = new ViewHolder();
			holder.ivImage = (ImageView)convertView.findViewById(R.id.configures_check_img);
			holder.textView = (TextView) convertView.findViewById(R.id.configures_text);
			convertView.setTag(holder);
		} else {// Otherwise re-use the converted view
			holder=(ViewHolder)convertView.getTag();
		}
		
		// Position 0 is tested first, so a one-item list uses the top background; with three items
		// the rows get top, middle and bottom.
		if (position==0) {
			convertView.setBackgroundResource(R.drawable.more_rect_top_bg_selector);
		}
		else if (position==itemsText.size()-1) {
			convertView.setBackgroundResource(R.drawable.more_rect_bottom_bg_selector);
		}
		else {
			convertView.setBackgroundResource(R.drawable.more_rect_middle_bg_selector);
		}
		
		//数据绑定
		holder.textView.setText(itemsText.get(position));
		if(selectIndex==position){
			holder.ivImage.setVisibility(View.VISIBLE);
		}else{
			holder.ivImage.setVisibility(View.GONE);
		}
		return convertView;
	}


	@Override
	public int getCount() {
		return itemsText.size();
	}


	@Override
	public String getItem(int position) {
		return itemsText.get(position);
	}


	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}
	
	
	public String getSelectText(){
		// -1 means nothing is selected; any other value must be a valid index into itemsText.
		return selectIndex==-1?"":itemsText.get(selectIndex);
	}

	/**
	 * There is no range check, and the new check mark shows only after the list is redrawn.
	 */
	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}

}
