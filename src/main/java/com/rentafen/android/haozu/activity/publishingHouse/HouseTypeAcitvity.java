/*
 * Lists the current city's house types for a single choice and returns the tapped name to the
 * caller as the String extra "type". initValue builds itemValue from the HouseType names in order,
 * so row positions match houseTypes indices. It creates SingleListAdapter with those names and any
 * "selectItem" string from the launch intent. A tap stores the position in the adapter, writes the
 * adapter's selected text into the launch intent and finishes with RESULT_OK; the back button
 * finishes with no result.
 */
package com.rentafen.android.haozu.activity.publishingHouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.HouseType;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.view.adapter.SingleListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 户型选择列表
 * 
 */
public class HouseTypeAcitvity extends BaseActivity {
    
    private ListView mListView;
    private SingleListAdapter mSingleListAdapter;
    /**
     * Null unless the launch intent carries "selectItem"; the adapter receives it either way.
     */
    private String selectItem;
    private List<String> itemValue = new ArrayList<String>();
    private List<HouseType> houseTypes;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_house_type);
        
        findViewsById();
        initValue();
        initListener();
    }
    
    private void findViewsById() {
        mListView = (ListView) findViewById(R.id.house_type_listview);
    }
    
    private void initValue() {
    	houseTypes = ModelManager.getSearchFilterModel().getCurrentCityHouseTypeList();
    	// Replaces a null model list with an empty one, giving an empty screen rather than a crash
    	// in the loop below.
    	if (houseTypes == null) {
    		houseTypes = new ArrayList<HouseType>();
    	}
    	for (int i = 0; i < houseTypes.size(); i++) {
    		itemValue.add(houseTypes.get(i).getName());
    	}
        
        // 传值
        Intent intent = getIntent();
        if (intent.hasExtra("selectItem")) {
            selectItem = intent.getStringExtra("selectItem");
        }
        
        // itemValue is complete here, so the adapter sees every name from the start.
        mSingleListAdapter = new SingleListAdapter(this, itemValue, selectItem);
        mListView.setAdapter(mSingleListAdapter);
        mListView.setItemsCanFocus(false);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }
    
    private void initListener() {
        
        findViewById(R.id.house_type_back_button).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // No setResult here, so the caller gets RESULT_CANCELED and no "type" extra.
                finish();
            }
        });
        
        mListView.setOnItemClickListener(new OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is stored before getSelectText is called, since the returned
                // "type" value is read from the adapter.
                mSingleListAdapter.setSelectIndex(position);
                // Reusing the launch intent means its "selectItem" extra is returned along with
                // "type".
                Intent intent = getIntent();
                intent.putExtra("type", mSingleListAdapter.getSelectText());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
