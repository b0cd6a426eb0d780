/*
 * Lists the metro lines of the city whose id arrives in the "cityId" intent extra. The list and
 * title are rebuilt on each resume from the search filter model. Tapping a line stores its id, its
 * coordinates when both are present, and the line itself in the shared search model, then opens
 * the second-level metro screen.
 */
package com.rentafen.android.haozu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Metro;
import com.rentafen.android.haozu.override.BaseActivity;

import java.util.List;

public class SearchMetroGrade1Activity extends BaseActivity{

	private ListView lv_grade1;
	private ImageButton btn_back;
	private TextView tv_title;
	
	private String cityId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_address_grade1);
		// initValues must run first to read cityId, and initListener also binds the views that
		// onResume uses.
		initValues();
		initListener();
	}
	
	@Override
	protected void onResume() {
		ModelManager.getSearchModel().getCityId();
		// Rebuilt on every resume, so changes to the model's metro list appear after returning
		// from another screen.
		setMetroValues2Lv();
		tv_title.setText(ModelManager.getSearchFilterModel().getCityNameById(cityId));
		super.onResume();
	}
	
	private void setMetroValues2Lv(){
		final List<Metro> metroList = ModelManager.getSearchFilterModel().getMetroListInfo(cityId);
		MetroAdapter adapter = new MetroAdapter(this, R.layout.list_item_metro_arrow,metroList);
		lv_grade1.setAdapter(adapter);
		
		lv_grade1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A bounds and null check before reading the tapped line.
				if(metroList!=null &&metroList.size()>position){
					Metro metro = metroList.get(position);
					if(metro!=null){
						ModelManager.getSearchModel().setMetroId(metro.getId() + "");
						
						String lat = metro.getLat();
						String lng = metro.getLng();
						// The near search is set only when both coordinates exist; otherwise the
						// earlier values stay in the model.
						if(lat != null && lng != null){
							ModelManager.getSearchModel().setNearSearch(lat, lng);
						}
						Intent intent = new Intent(SearchMetroGrade1Activity.this,SearchMetroGrade2Activity.class);
						// The chosen line is stored before the second screen starts.
						ModelManager.getSearchModel().setMetro(metro);
						startActivity(intent);
					}
				}
			}
		});
	}
	
	private void initListener(){
		lv_grade1 = (ListView) findViewById(R.id.activity_search_address_grade1_lv);
		tv_title = (TextView) findViewById(R.id.activity_search_address_grade1_title);
		btn_back = (ImageButton) findViewById(R.id.activity_search_address_grade1_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initValues(){
		Intent intent = getIntent();
		cityId = intent.getStringExtra("cityId");
	}
	
    private class MetroAdapter extends ArrayAdapter<Metro> {

        public MetroAdapter(Context context, int textViewResourceId, List<Metro> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused and a new one is inflated only when none is given; the
            // context must be a BaseActivity for the cast to work.
            if(convertView == null){
                BaseActivity activity = (BaseActivity)getContext();
                convertView =  activity.getLayoutInflater().inflate(R.layout.list_item_metro_arrow, null);
            }
            // Each row shows only the line's name.
            TextView areaTv = (TextView)convertView.findViewById(R.id.select_city_tv_item);
            String text = getItem(position).getName();
            areaTv.setText(text);


            return convertView;
        }
    }
}
