/*
 * Lets the user pick one fitment option for the current city from a single-choice list,
 * pre-selected from the caller's "selectItem" string. Tapping a row records its position in
 * SingleListAdapter and immediately returns that row's text under "fitment" with RESULT_OK. The
 * back button finishes with no result.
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
import com.rentafen.android.haozu.model.entity.Fitment;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.view.adapter.SingleListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HouseFitmentAcitvity extends BaseActivity {

    private ListView mListView;
    private List<Fitment> fitments;
    private List<String> itemValue = new ArrayList<String>();
    private String selectItem;
    private SingleListAdapter mSingleListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_house_fitment);
        findViewsById();
        initValue();
        initListener();
    }

    private void findViewsById() {
        mListView = (ListView) findViewById(R.id.house_fitment_listview);
    }

    private void initValue() {

        fitments = ModelManager.getSearchFilterModel().getCurrentCityFitmentList();

        // A null list from the model becomes empty so the name loop and the adapter still receive
        // a list.
        if (fitments == null) {
            fitments = new ArrayList<Fitment>();
        }

        for (int i = 0; i < fitments.size(); i++) {
            // Names keep the model's order, so list positions line up with indexes in fitments.
            itemValue.add(fitments.get(i).getName());
        }

        Intent intent = getIntent();
        if (intent.hasExtra("selectItem")) {
            // selectItem stays null when the caller sends none.
            selectItem = intent.getStringExtra("selectItem");
        }
        mSingleListAdapter = new SingleListAdapter(this, itemValue, selectItem);
        mListView.setAdapter(mSingleListAdapter);
        mListView.setItemsCanFocus(false);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

    }

    private void initListener() {

        findViewById(R.id.house_fitment_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set here, so the caller receives RESULT_CANCELED.
                finish();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is set before getSelectText is called so the returned text comes from
                // the tapped row; the launching intent is reused as the result, keeping its
                // original extras.
                mSingleListAdapter.setSelectIndex(position);

                Intent intent = getIntent();
                intent.putExtra("fitment", mSingleListAdapter.getSelectText());
                HouseFitmentAcitvity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });

    }
}
