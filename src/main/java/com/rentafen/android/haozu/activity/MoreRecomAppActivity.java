/*
 * Shows a list of recommended apps passed in by the launching intent, and opens the link of the
 * tapped app in a viewer activity. onCreate inflates the layout, binds the list view, fills the
 * list from the "other" extra and then wires the listeners. It must run in that order because
 * initValues and initListener both use appListView. Screen views, item taps and back presses are
 * each reported through ActionLogUtil.
 */
package com.rentafen.android.haozu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.view.adapter.RecomAppAdapter;
import com.rentafen.anjukelib.api.rentafen.entity.Friend;

import java.util.ArrayList;
import java.util.List;

public class MoreRecomAppActivity extends BaseActivity{
    private ListView appListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moreapp);
        findViewsById();
        initValues();
        initListener();
    }
    
    @Override
    protected void onResume() {
        ActionLogUtil.setActionEvent_ot(ActionMap.UA_LIST_MORE_APP_ONVIEW);
        super.onResume();
    }

    private void findViewsById() {
        appListView = (ListView)findViewById(R.id.recom_more_list);
    }
    
    /**
     * The serialized Friend list is copied into a new ArrayList for the adapter. Without the
     * "other" extra, no adapter is set and the list stays empty.
     */
    private void initValues() {
        if (getIntent().hasExtra("other")) {
            List<Friend> list = new ArrayList<Friend>();
            list.addAll((List<Friend>)getIntent().getSerializableExtra("other"));
            RecomAppAdapter adapter = new RecomAppAdapter(this,list);
            appListView.setAdapter(adapter);
        }
    }
    
    private void initListener() {
       findViewById(R.id.more_app_back_btn).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               onBackPressed();
           }
       });
       
       appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // Only rows inside the list's count are handled. The event label uses position + 4, so
            // tapping the first row of an app named X logs "cilck_bd(X)_4". Any exception, for
            // example from a null URL, is caught, so the tap then does nothing.
            if(appListView != null && appListView.getCount() > position) {
                try {
                    Friend friend = (Friend)parent.getItemAtPosition(position);   
                    ActionLogUtil.setActionEvent_nub_name(ActionMap.UA_LIST_MORE_APP_PROP, friend.getCurrent_sort(),friend.getName());
                    LogUtil.setEvent(MoreRecomAppActivity.this,"cilck_bd(" + friend.getName() + ")_" + (position + 4), "more_app");
                    Uri uri = Uri.parse(friend.getUrl());
                    Intent it = new Intent(Intent.ACTION_VIEW,uri);
                    it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(it);
                }catch (Exception e) {
                    
                }
            }
        }
       });
    }
    
    /**
     * Logs the return event before closing. The header back button routes here too.
     */
    @Override
    public void onBackPressed() {
        ActionLogUtil.setActionEvent(ActionMap.UA_LIST_MORE_APP_RETURN);
        finish();
    }
}
