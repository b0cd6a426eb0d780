/*
 * Loads a list of properties once, in onCreate, from the "look again" API using the request
 * parameters passed in the starting intent, and shows them in a list. The background task parses
 * the JSON reply and returns the properties only when its status is "ok"; an exception or any
 * other reply gives null, which is shown as a network error dialog. Tapping a row opens
 * HouseDetailActivity with that property as JSON. init must run before the task starts, because
 * onPostExecute uses the adapter, the list data and the progress bar that it sets up.
 */
package com.rentafen.android.haozu.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.model.entity.ZuFangList;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.view.adapter.HouseListAdapter;
import com.rentafen.android.haozu.view.listview.RefreshListView;
import com.rentafen.zufang.api.utils.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 恰好看过这里的人也看过 列表模式
 */
public class RecommendListActivity extends BaseActivity {

    private HouseListAdapter adapter;
    private List<Property> mData;
    private ImageButton backBtn;
    private RefreshListView mListView;
    private ProgressBar progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_list);
        init();

        new AsyncTask<Void,Void,List<Property>>(){
            @Override
            protected List<Property> doInBackground(Void... param) {
                // The caller passes the request parameters as a serializable map under the
                // "params" extra.
                HashMap<String,String> params = (HashMap)RecommendListActivity.this.getIntent().getSerializableExtra("params");
                String result;
                try {
                    result = ApiClient.getRestRentafenApiV5().getRentLookAgain(params);
                } catch (RuntimeException e) {
                    return null;
                }
                ZuFangList r = null;
                // Properties are read from the "results" field only when "status" equals "ok"; any
                // other reply gives null.
                if(result != null && "ok".equals(JSONObject.parseObject(result).getString("status"))){
                    r = JSONObject.parseObject(JSONObject.parseObject(result).getString("results"),ZuFangList.class);
                }
                return r == null?null:r.getProperties();
            }

            @Override
            protected void onPostExecute(List<Property> propertyList) {
                // The progress bar is hidden whatever the outcome.
                progressbar.setVisibility(View.GONE);
                if(RecommendListActivity.this != null && !RecommendListActivity.this.isFinishing()){

                    RecommendListActivity.this.findViewById(R.id.progressbar).setVisibility(View.GONE);
                    // A null list shows an error dialog, while an empty list leaves the list empty
                    // with no message.
                    if (propertyList == null) {
                        DialogBoxUtil.showDialog(RecommendListActivity.this.getString(R.string.net_cannot_use));
                    }
                    else if(propertyList.size()!=0){
                        mData.clear();
                        mData.addAll(propertyList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    protected void initEvents(){
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendListActivity.this.finish();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Guards against a position outside the list's count before reading the item.
                if(mListView != null && mListView.getCount()>position){
                    final Property property = (Property) mListView.getItemAtPosition(position);
                    if(property != null){
                        // The property goes to the detail screen as JSON under the key "property",
                        // along with "Recommend" as the source screen.
                        String propertyJson = "{\"property\":"+JSON.toJSONString(property) +"}";
                        Intent intent = new Intent(RecommendListActivity.this,HouseDetailActivity.class);
                        intent.putExtra("detailJson", propertyJson);
                        intent.putExtra("fromActivity","Recommend");
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * mData must exist before the adapter wraps it, and initEvents runs last because it needs both
     * backBtn and mListView.
     */
    protected void init(){
        mData = new ArrayList<Property>();
        mListView = (RefreshListView) findViewById(R.id.recommendlist);
        adapter = new HouseListAdapter(RecommendListActivity.this,mData);
        mListView.setAdapter(adapter);
        backBtn = (ImageButton) findViewById(R.id.search_back_btn);
        progressbar = (ProgressBar)findViewById(R.id.progressbar);
        initEvents();
    }

    @Override
    public void onBackPressed() {
        // Back simply closes this screen.
        finish();
    }
}
