/*
 * Presents the current city's orientation choices as a single-choice list and returns the one
 * tapped. The names come from the shared search filter model, and the caller's "selectItem" string
 * pre-selects a row through SingleListAdapter. A tap sends that row's text back under
 * "orientations" with RESULT_OK before finishing.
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
import com.rentafen.android.haozu.model.entity.Toward;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.view.adapter.SingleListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HouseOrientationsAcitvity extends BaseActivity {

    private ListView mListView;
    private List<Toward> toward;
    private List<String> itemValue = new ArrayList<String>();
    private String selectItem;
    private SingleListAdapter mSingleListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_house_orientations);
        findViewsById();
        initValue();
        initListener();
    }

    private void findViewsById() {
        mListView = (ListView) findViewById(R.id.house_orientations_listview);
    }

    private void initValue() {

        toward = ModelManager.getSearchFilterModel().getCurrentCityOrientationList();
        // Falls back to an empty list when the model has none, giving an empty screen rather than
        // a null list.
        if (toward == null) {
            toward = new ArrayList<Toward>();

        }

        // itemValue keeps the model's order, so adapter positions match indexes in toward.
        for (int i = 0; i < toward.size(); i++) {
            itemValue.add(toward.get(i).getName());
        }

        Intent intent = getIntent();
        if (intent.hasExtra("selectItem")) {
            // Left null when the caller passes no "selectItem" extra; the adapter receives it
            // either way.
            selectItem = intent.getStringExtra("selectItem");
        }

        mSingleListAdapter = new SingleListAdapter(this, itemValue, selectItem);
        mListView.setItemsCanFocus(false);
        mListView.setAdapter(mSingleListAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

    }

    private void initListener() {

        findViewById(R.id.house_orientations_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes without setting a result, which the caller sees as
                // RESULT_CANCELED.
                finish();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Recording the position first lets getSelectText report the tapped row; the
                // result rides on the launching intent, so its incoming extras come back too.
                mSingleListAdapter.setSelectIndex(position);

                Intent intent = getIntent();
                intent.putExtra("orientations", mSingleListAdapter.getSelectText());
                HouseOrientationsAcitvity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

}
