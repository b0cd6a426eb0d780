/*
 * Shows a list of text options where several can be ticked, and returns the ticked ones as ids.
 * Selection is stored as indexes into the text list: the constructor maps each preselected string
 * to its first match, and setOnClickItem toggles an index. getView shows the tick image for
 * selected indexes and gives the first, last and middle rows different backgrounds. getSelectList
 * turns the indexes back into strings and asks the current city's configure list for their ids.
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
import com.rentafen.android.haozu.model.ModelManager;

import java.util.ArrayList;
import java.util.List;

public class MultipleListAdapter extends ArrayAdapter<String> {

    private List<String> itemsText = new ArrayList<String>();

    private List<Integer> selectIndexs = new ArrayList<Integer>();

    private Activity mActivity;

    /**
     * No list is passed to the superclass, so getCount and getItem are overridden to read
     * itemsText.
     */
    public MultipleListAdapter(Activity activity, List<String> text, List<String> selectItem) {
        super(activity, R.string.no_data);
        this.itemsText = text;
        if (selectItem != null) {
            for (int i = 0; i < selectItem.size(); i++) {
                // indexOf finds the first match only, and strings not in text are dropped.
                int index = text.indexOf(selectItem.get(i));
                if (index != -1) {
                    selectIndexs.add(index);
                }
            }
        }
        mActivity = activity;
    }

    public class ViewHolder {
        public ImageView ivImage;

        public TextView textView;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.view_list_configures, null);
            holder = new ViewHolder();

            holder.ivImage = (ImageView) convertView.findViewById(R.id.configures_check_img);
            holder.textView = (TextView) convertView.findViewById(R.id.configures_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Position 0 is checked first, so a list of one item uses the top background.
        if (position == 0) {
            convertView.setBackgroundResource(R.drawable.more_rect_top_bg_selector);
        } else if (position == itemsText.size() - 1) {
            convertView.setBackgroundResource(R.drawable.more_rect_bottom_bg_selector);
        } else {

            convertView.setBackgroundResource(R.drawable.more_rect_middle_bg_selector);
        }

        holder.textView.setText(itemsText.get(position));

        // The tick must be set in both branches, or a recycled row would keep its old state.
        if (selectIndexs.indexOf(position) != -1) {
            holder.ivImage.setVisibility(View.VISIBLE);
        } else {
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
        return position;
    }

    /**
     * Strings are collected in the order they were selected, not list order, before ModelManager
     * maps them to ids.
     */
    public List<String> getSelectList() {
        List<String> selectItemList = new ArrayList<String>();
        for (int i = 0; i < selectIndexs.size(); i++) {
            selectItemList.add(itemsText.get(selectIndexs.get(i)));
        }
        return ModelManager.getSearchFilterModel().getCurrentCityConfigureListId(selectItemList);
    }

    /**
     * Changes are not redrawn here; call notifyDataSetChanged after toggling.
     */
    public void setOnClickItem(Integer position) {
        if (selectIndexs.indexOf(position) != -1) {
            // Because position is an Integer, remove(Object) deletes that value; with an int it
            // would remove by index instead.
            selectIndexs.remove(position);
        } else {
            selectIndexs.add(position);
        }
    }
}
