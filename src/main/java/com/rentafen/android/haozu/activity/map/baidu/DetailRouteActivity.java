/*
 * Lists the transit steps built by DetailMapActivity as a vertical column of inflated rows. A
 * start row labelled "我的位置" with the start icon comes first, then one row per step text from
 * lines, then an end row showing the destination name from the "end" extra. No rows are added when
 * the extra is absent or holds no steps.
 */
package com.rentafen.android.haozu.activity.map.baidu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.entity.DetailRouteLine;
import com.rentafen.android.haozu.override.BaseActivity;

public class DetailRouteActivity extends BaseActivity{
	
	private ImageButton route_back_button;
	private DetailRouteLine lines = new DetailRouteLine();
	private String end;
	private LinearLayout scroolViewlayout; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_route_detail);
		
		// Replaces the empty default; getSerializableExtra returns null when the extra is absent,
		// which the check below handles.
		lines = (DetailRouteLine) getIntent().getSerializableExtra("lines");
		end = getIntent().getStringExtra("end");
		
		scroolViewlayout = (LinearLayout)findViewById(R.id.route_detail_layout);
		
		route_back_button = (ImageButton)findViewById(R.id.route_back_button);
		route_back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		if(lines!=null){
			int num = lines.getLine().size();
			RelativeLayout routeitemLayout;
			ImageView routeimg;
			TextView routecontent;
			// Start and end rows are only added when there is at least one step, so an empty list
			// leaves the layout blank.
			if(num > 0){
				routeitemLayout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.view_route_detail_item, null);
				routeimg = (ImageView)routeitemLayout.findViewById(R.id.route_item_img);
				routeimg.setImageResource(R.drawable.point1_20120912);
				routecontent = (TextView)routeitemLayout.findViewById(R.id.route_item_content);
				routecontent.setText("我的位置");
				scroolViewlayout.addView(routeitemLayout);
				for(int i = 0;i < num;i++){
					routeitemLayout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.view_route_detail_item, null);
					routeimg = (ImageView)routeitemLayout.findViewById(R.id.route_item_img);
					routeimg.setImageResource(R.drawable.haozu_28);
					routecontent = (TextView)routeitemLayout.findViewById(R.id.route_item_content);
					routecontent.setText(lines.getLine().get(i));
					scroolViewlayout.addView(routeitemLayout);
				}
				routeitemLayout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.view_route_detail_item, null);
				routeimg = (ImageView)routeitemLayout.findViewById(R.id.route_item_img);
				routeimg.setImageResource(R.drawable.point2_20120912);
				routecontent = (TextView)routeitemLayout.findViewById(R.id.route_item_content);
				// String concatenation turns a null end into the text "null" instead of throwing.
				routecontent.setText(""+ end);
				scroolViewlayout.addView(routeitemLayout);
			}
		}
	}
}
