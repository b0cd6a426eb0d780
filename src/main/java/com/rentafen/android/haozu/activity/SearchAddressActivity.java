/*
 * Shows the current city's regions as an expandable list in which each region has a fixed first
 * entry followed by its blocks. A tapped entry is written to the shared search and filter models,
 * and then SearchHostActivity opens. initValues rebuilds the list data when the search model's
 * city id changes, and onResume triggers this through the city button text and the model's refresh
 * flag. While the list scrolls, onScroll and getHeight keep a pinned header naming the expanded
 * group at the top, and push it upward as the next group arrives. Buttons open city selection,
 * metro search and the autocomplete screen.
 */
package com.rentafen.android.haozu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.HaozuConditionOption;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Block;
import com.rentafen.android.haozu.model.entity.Metro;
import com.rentafen.android.haozu.model.entity.Region;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.view.MyDialog;
import com.rentafen.android.haozu.view.adapter.MyExpandableListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchAddressActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private ExpandableListView mExpandableListView;
	
	private MyExpandableListAdapter mAdapter;
	private LayoutInflater mInflater;
	private TextView mSearchEditText;
	private TextView mSelectCityBtn;
	private TextView mSelectMetroBtn;
	
	private String mCityId;
	private List<Region> areaList;
	
	/**
	 * Number of currently expanded groups, kept equal to ids.size() by the expand and collapse
	 * listeners; onScroll shows the pinned header only while this is above zero.
	 */
	private int count_expand = 0;
	/**
	 * Pixel height of a group row, measured in onScroll from a group row at the top. While it is
	 * still 0, onScroll stops before touching the header.
	 */
	private int indicatorGroupHeight;
	/**
	 * Group whose name the pinned header shows, or -1 when none has been set since the data was
	 * built.
	 */
	private int indicatorGroupId = -1;

	private RelativeLayout indicatorGroup;
	private ImageView topGroupListArrow;
	public static final String CITY_ID = "cityId";
	
	private TextView topGroupTextView;
	
	/**
	 * Expanded group positions, each mapped to itself, so the map works as a set.
	 */
	private Map<Integer, Integer> ids;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.activity_search);
		findViewsById();
		initValues();
		initListener();
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		//删除社区的条件
		ModelManager.getSearchModel().setCurrentCommunity(null);
		//判断城市设置是否改变
		String cityName = ModelManager.getSearchModel().getCityName();
		// A name that differs from the button text means the city changed while this screen was
		// away, so the refresh flag is set for the block below.
		if(cityName!=null && mSelectCityBtn!=null){
			if(!cityName.equals(mSelectCityBtn.getText())){
				ModelManager.getSearchModel().setRefreshCityData(true);
			}
			mSelectCityBtn.setText(cityName);
		}
		
		boolean refreshData = ModelManager.getSearchModel().isRefreshCityData();
		// initValues replaces data only when the city id changed; the adapter is re-attached
		// either way, and the flag is cleared so this runs once.
		if(refreshData){//如果刷新数据
			initValues();
			mExpandableListView.setAdapter(mAdapter);
			ModelManager.getSearchModel().setRefreshCityData(false);
		}
	}
	
	/**
	 * Rebuilds only when the model has a city id that differs from the one already loaded. A
	 * rebuild resets the expansion bookkeeping and creates a new adapter; a null city id keeps the
	 * current data.
	 */
	private void initValues(){
		String cityId = ModelManager.getSearchModel().getCityId();
		//判断切换城市后是否进行更换数据
		if(cityId!=null && (mCityId==null||!mCityId.equals(cityId))){
			areaList = HaozuConditionOption.getInstance(this).getCityRegionList(cityId);
			mCityId = cityId;
			
			ids =new HashMap<Integer, Integer>(); //记录打开了哪些项目
			count_expand =0;
			indicatorGroupId =-1;
			indicatorGroupHeight = 0;
			
			mAdapter = new MyExpandableListAdapter(mInflater);
			// With no regions, the new adapter gets no groups or children set, and initListener
			// then skips attaching it.
			if(areaList !=null && areaList.size()>0){
				String[] groups = new String[areaList.size()];
				String[][] children = new String[areaList.size()][];

				for (int i = 0; i < areaList.size(); i++) {
					Region area = areaList.get(i);
					groups[i] = area.getName();
					List<Block> blockList = area.getBlocks();
						// Each region gets one more child than it has blocks: index 0 is the fixed
						// entry and index j shows block j-1. For example, a region with 3 blocks
						// yields 4 children.
						children[i] = new String[blockList.size()+1];
						for(int j=0;j < blockList.size()+1;j++){
							if(j==0){
								children[i][j] = "不限";
							}else{
								Block block = blockList.get(j-1);
								children[i][j] = block.getName();
							}
						}
				}
				mAdapter.setGroups(groups);
				mAdapter.setChildren(children);
			}
		}
		
		
	}
	
	private void findViewsById(){
		mSearchEditText = (TextView)findViewById(R.id.activity_search_address_et);
		mSelectCityBtn = (TextView) findViewById(R.id.activity_search_select_city);
		
		mExpandableListView = (ExpandableListView) findViewById(R.id.my_expandable_list_view);
		mSelectMetroBtn = (TextView)findViewById(R.id.activity_search_select_metro);
		
		indicatorGroup = (RelativeLayout)findViewById(R.id.topGroup);
		
		topGroupTextView = (TextView)findViewById(R.id.topgroup_textview);
		topGroupListArrow = (ImageView)findViewById(R.id.topgroup_arrow);
	}
	
	private void initListener(){
		
		View v = new View(this);
		// The empty header is added before setAdapter, since older platform versions reject header
		// views added after an adapter is set. It also occupies flat position 0, which onScroll
		// uses to hide the pinned header at the very top.
		mExpandableListView.addHeaderView(v);//设置头部
		if(mAdapter!=null && mAdapter.getGroups()!=null && mAdapter.getGroups().length>0 ){
			mExpandableListView.setAdapter(mAdapter);
		}
		mExpandableListView.setOnScrollListener(this);
		mExpandableListView.setFadingEdgeLength(0);
		mExpandableListView.setGroupIndicator(null);
		topGroupListArrow.setBackgroundResource(R.drawable.arrow1_0905);
		
		mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				indicatorGroupId = groupPosition;
				// Records the group as open and makes it the latest group for the pinned header.
				ids.put(groupPosition, groupPosition);
				count_expand = ids.size();
			}
		});
		
		mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				ids.remove(groupPosition);
				// After a collapse, the list jumps to that group's row so the collapsed group
				// stays in view.
				mExpandableListView.setSelectedGroup(groupPosition);
				count_expand = ids.size();
			}
		});
		
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent,View v, int groupPosition, int childPosition, long id) {
				// childPosition follows the layout built in initValues. 0 selects the whole area
				// with list type 0; any other value selects block childPosition-1 with list type
				// 3, so childPosition 2 picks the second block. Area and block go to both the
				// search model and the filter model. Returning false leaves the click unconsumed.
				if(areaList !=null && areaList.size()>0){
					LogUtil.setEvent(SearchAddressActivity.this, "click_area", "search");
					Region area = areaList.get(groupPosition);
					ModelManager.getSearchModel().setArea(area);
					ModelManager.getFilterViewModel(SearchHostActivity.SearchConditionModel_key).setArea(area);
					
					List<Block> blocks = area.getBlocks();
					if(childPosition ==0){//不限
						ModelManager.getSearchModel().setSearchInListType((byte)0);
					}else{
						Block block = blocks.get(childPosition-1);
						ModelManager.getSearchModel().setBlock(block);
						ModelManager.getFilterViewModel(SearchHostActivity.SearchConditionModel_key).setBlock(block);
						//修改searchInListType
						ModelManager.getSearchModel().setSearchInListType((byte)3);
					}
					ModelManager.getSearchModel().setSearchMapType((byte)0);
					Intent intent = new Intent(SearchAddressActivity.this,SearchHostActivity.class);
					startActivity(intent);
				}
				
				return false;
			}
			
		});
		
		indicatorGroup.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Tapping the pinned header hides it, collapses the group it names and scrolls
				// back to that group's row; the collapse listener then updates the counters.
				indicatorGroup.setVisibility(View.GONE);
				//collapsed the group
				mExpandableListView.collapseGroup(indicatorGroupId);
				//move the scroll handler to the collapsed group
				mExpandableListView.setSelectedGroup(indicatorGroupId);
			}
		});
		
		//切换城市
		mSelectCityBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LogUtil.setEvent(SearchAddressActivity.this, "click_citychange", "search");
				Intent intent = new Intent(SearchAddressActivity.this,SelectCityActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		
		//搜索地铁
		mSelectMetroBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LogUtil.setEvent(SearchAddressActivity.this, "click_metro", "search");
				// List type 2 is set before the metro data is checked, so it stays set even when
				// the no-metro dialog is shown instead.
				ModelManager.getSearchModel().setSearchInListType((byte)2);
				List<Metro> metroList = ModelManager.getSearchFilterModel().getMetroListInfo(ModelManager.getSearchModel().getCityId());
				if(metroList ==null || metroList.size() ==0 ){
					MyDialog mDialog = new MyDialog(SearchAddressActivity.this);
					mDialog.show();
					mDialog.setOkBtnText(getString(R.string.confirm));
					mDialog.setTitle(getString(R.string.title));
					String msg = "对不起，该城市目前还没有开通地铁。";
			        mDialog.setMessage(msg);
			        mDialog.showDefaultOkBtn();
				}else{
					Intent intent = new Intent(SearchAddressActivity.this,SearchMetroGrade1Activity.class);
					intent.putExtra("cityId", ModelManager.getSearchModel().getCityId());
					startActivity(intent);
				}
			}
		});
		
		hideSoftInput(mSearchEditText);
		//进入搜索自动补齐页面
		mSearchEditText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 LogUtil.setEvent(SearchAddressActivity.this, "click_search_box", "search");
			     Intent intent = new Intent(SearchAddressActivity.this,
			     AutoCompleteActivity.class);
			     startActivity(intent);
			     if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR) {
			    	 overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			     }
			}
		});
	}
	
	@Override
	protected void onStop() {
		// Hides any dialog held by DialogBoxUtil before the screen stops.
		DialogBoxUtil.hideDialog();
		super.onStop();
	}
	
	private void hideSoftInput(View view){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is reported as unhandled and skips the superclass key handling that would
		// normally lead to onBackPressed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Runs on every scroll. It finds the item under the list's top-left corner and measures it
	 * when it is a group row. While any group is open, it names the pinned header after that
	 * item's group and shows the header only if that group is expanded.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(firstVisibleItem ==0){//最上面一项不显示头标栏
			indicatorGroup.setVisibility(View.GONE);
		}
		
		// pointToPosition gives a flat position that counts the header view;
		// getExpandableListPosition converts it into a packed group and child pair.
		int npos = view.pointToPosition(0, 0);
		if (npos != AdapterView.INVALID_POSITION) {
			
			long pos = mExpandableListView.getExpandableListPosition(npos);
			
			int childPos = ExpandableListView.getPackedPositionChild(pos);
			int groupPos = ExpandableListView.getPackedPositionGroup(pos);
			
			if(childPos == AdapterView.INVALID_POSITION){
				// An invalid child means the top item is a group row, so its height becomes the
				// header height; getChildAt needs the index relative to the first visible row.
				View groupView = mExpandableListView.getChildAt(npos - mExpandableListView.getFirstVisiblePosition());
				indicatorGroupHeight = groupView.getHeight();
			}
			
			if(indicatorGroupHeight==0) return;
			
			if(count_expand>0){
				indicatorGroupId = groupPos;
				topGroupTextView.setText(mAdapter.getGroups()[indicatorGroupId]);
				if(indicatorGroupId == groupPos && mExpandableListView.isGroupExpanded(groupPos)){
					indicatorGroup.setVisibility(View.VISIBLE);
				}else{
					indicatorGroup.setVisibility(View.GONE);
				}  
			}
			if(count_expand==0){
				indicatorGroup.setVisibility(View.GONE);
			}
		}
			
			// Slides the header up by a negative top margin equal to how far the next group has
			// entered its space. With a height of 80 and the next group's top at 50, getHeight
			// returns 50 and topMargin becomes -30; with no other group underneath, it returns 80
			// and the margin is 0.
			if(indicatorGroupId != -1){
				int showHeight = getHeight();
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)indicatorGroup.getLayoutParams();
				layoutParams.topMargin = -(indicatorGroupHeight - showHeight);

				indicatorGroup.setLayoutParams(layoutParams);
			}	
			
	}
	/**
	 * Looks at the item at y equal to the header height. If that item belongs to a different group
	 * than the pinned one, returns that row's top; otherwise returns the full header height.
	 */
	private int getHeight(){
		int showHeight = indicatorGroupHeight;
		int nEndPos = mExpandableListView.pointToPosition(0, indicatorGroupHeight);
		if(nEndPos != AdapterView.INVALID_POSITION){
			long pos = mExpandableListView.getExpandableListPosition(nEndPos);
			int groupPos = ExpandableListView.getPackedPositionGroup(pos);
			if(groupPos != indicatorGroupId){
				
				View viewNext = mExpandableListView.getChildAt(nEndPos - mExpandableListView.getFirstVisiblePosition());
				showHeight = viewNext.getTop();
				
			}
		}
		return showHeight;
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
}
