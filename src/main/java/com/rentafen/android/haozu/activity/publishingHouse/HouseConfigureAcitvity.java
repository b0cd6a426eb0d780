/*
 * Shows the current city's configuration options as a multiple-choice list, pre-checked from the
 * "selectItem" string list the caller passed in. Tapping a row hands its position to
 * MultipleListAdapter, and Save returns the adapter's selected names under "configure" with
 * RESULT_OK. Back finishes without a result.
 */
package com.rentafen.android.haozu.activity.publishingHouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Deployment;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.view.adapter.MultipleListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HouseConfigureAcitvity extends BaseActivity {

    private MultipleListAdapter mMultipleListAdapter;
    private ListView mListView;
    private List<Deployment> deployment;
    private List<String> itemValue = new ArrayList<String>();
    /**
     * Stays null when the intent has no "selectItem" extra, and is passed to the adapter as is.
     */
    private List<String> selectItem;// 上一个页面传过来的值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_house_configure);
        findViewsById();
        initValue();
        initListener();
    }

    private void findViewsById() {
        mListView = (ListView) findViewById(R.id.house_configure_listview);
    }

    private void initValue() {

        // A null list from the model becomes empty, so the name loop and the adapter both get an
        // empty list.
        deployment = ModelManager.getSearchFilterModel().getCurrentCityConfigureList();
        if (deployment == null) {
            deployment = new ArrayList<Deployment>();
        }

        for (int i = 0; i < deployment.size(); i++) {
            // Only names are shown; row positions match indexes in deployment because the order is
            // kept.
            itemValue.add(deployment.get(i).getName());
        }
        Intent intent = getIntent();
        if (intent.hasExtra("selectItem")) {
            selectItem = intent.getStringArrayListExtra("selectItem");
        }

        mMultipleListAdapter = new MultipleListAdapter(this, itemValue, selectItem);
        mListView.setItemsCanFocus(false);
        mListView.setAdapter(mMultipleListAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

    }

    private void initListener() {

        findViewById(R.id.house_configure_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.house_configure_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                // Reuses the launching intent, so its original extras such as "selectItem" travel
                // back alongside "configure"; the cast requires getSelectList to return an
                // ArrayList.
                intent.putStringArrayListExtra("configure", (ArrayList<String>) mMultipleListAdapter.getSelectList());
                HouseConfigureAcitvity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped position to the adapter and redraws the rows; the selection is
                // returned only when Save is tapped.
                mMultipleListAdapter.setOnClickItem(position);
                mMultipleListAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back just finishes without setting a result, so the caller receives RESULT_CANCELED and
        // any changes are dropped.
        finish();
    }

}
