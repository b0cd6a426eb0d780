/*
 * Lists past search keywords read from the search history model and shows them through a
 * TextAdapter. Two parallel lists are kept, matched by position: historyList holds the values
 * passed back as id, and historyNameList holds the names shown and passed back as value. Clicking
 * a row reports both entries at that position to the select listener. Both setSelectPosition
 * methods highlight the first row whose name equals the given text; the second one reloads both
 * lists from the model first.
 */
package com.rentafen.android.haozu.view.filterview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.view.adapter.TextAdapter;

import java.util.ArrayList;

public class ViewHistoryKeyword extends RelativeLayout implements FilterViewBaseAction {
    private ListView mListView;
    private TextAdapter adapter;

    private String showText = "区域不限";

    private ArrayList<String> historyList;
    private ArrayList<String> historyNameList;

    public String getShowText() {
        return showText;
    }

    /**
     * When no name matches, the selection is left unchanged; the adapter is not asked to redraw.
     */
    public void setSelectPosition(String showText) {
        for (int i = 0; i < historyNameList.size(); i++) {
            if (showText.equals(historyNameList.get(i))) {
                adapter.setSelectedPositionNoNotify(i);
                return;
            }
        }
    }
    
    /**
     * Refills the existing lists in place rather than replacing them, so the list object given to
     * the adapter in init receives the new entries. On a match it calls setSelectedPosition and
     * returns before notifyDataSetChanged; with no match it only signals the data refresh.
     */
    public void setSelectPositionReloadData(String showText) {
    	
    	// Null lists mean init returned early and built no adapter, so there is nothing to update.
    	if (historyList == null || historyNameList == null) {
            return;
        }
    	
    	historyList.clear();
    	historyList.addAll(ModelManager.getSearchHistoryRecordModel().getHistoryList());
    	
    	historyNameList.clear();
    	historyNameList.addAll(ModelManager.getSearchHistoryRecordModel().getHistory());
    	
    	for (int i = 0; i < historyNameList.size(); i++) {
            if (showText.equals(historyNameList.get(i))) {
                adapter.setSelectedPosition(i);
                return;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 数据返回接口
     */
    public interface OnSelectListener {
        void getValue( String id, String value);
    }

    /**
     * 数据返回接口
     */
    private OnSelectListener mOnSelectListener;

    public ViewHistoryKeyword(Context context) {
        super(context);
        init(context);
    }

    public ViewHistoryKeyword(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewHistoryKeyword(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
    	
    	    historyList = ModelManager.getSearchHistoryRecordModel().getHistoryList();
            historyNameList =  ModelManager.getSearchHistoryRecordModel().getHistory();
       
            // Without both lists no layout is inflated, and mListView and adapter stay null.
            if(historyList == null || historyNameList ==null)
                return;
           
    	
    	LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_rent, this, true);

        setBackgroundColor(getResources().getColor(R.color.white));

        // 找到id相应的ID
        mListView = (ListView) findViewById(R.id.listView);
        adapter = new TextAdapter(context, historyNameList,R.color.white, R.drawable.choose_plate_item_selector);
        adapter.setNeedchangeNoLimit(false);
        adapter.setTextSize(17);

        adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The position must be valid in both lists, since each list is indexed separately.
                if (mOnSelectListener != null && position < historyList.size()
                        && position < historyNameList.size()) {
                	LogUtil.setEvent(RentafenApp.getInstance().getApplicationContext(), "click_history_search", "search_filter");
                    mOnSelectListener.getValue(historyList.get(position), historyNameList.get(position));
                }
            }
        });
        
        mListView.setAdapter(adapter);
    }

    /**
     * 设置数据返回接口
     *
     * @param onSelectListener
     */
    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }
}
