/*
 * Shows a paged list of rental properties near the device's current location and keeps it in step
 * with fresh location fixes. A fix from HaozuLocationService reaches onLocationGeoPoint, which
 * calls refreshData to reset paging and load the first page through setDataToListView; scrolling
 * near the bottom raises the page number in filterViewModel and appends the next page through
 * DataLoadTask. mListData backs the adapter, so every change to it is followed by
 * notifyDataSetChanged. filterViewModel holds the page number and last total that
 * moreDataAvailable reads, while loadingNextPage and mDataLoadTask keep page loads from
 * overlapping. App-wide flags in RentafenApp decide whether onResume reloads, and the single
 * footer view shows the current load state.
 */
package com.rentafen.android.haozu.activity;

import android.app.ActivityGroup;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.map.baidu.NearByMapActivity;
import com.rentafen.android.haozu.model.FilterViewModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.service.HaozuLocationService;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.ActivityUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.util.MapManager;
import com.rentafen.android.haozu.view.MyToastView;
import com.rentafen.android.haozu.view.adapter.NearbyListAdapter;
import com.rentafen.android.haozu.view.listview.RefreshListView;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKTransitRoutePlan;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近搜索列表模式activity
 */
public class NearByListActivity extends BaseActivity{
    /**
     * Rows shown by the list; the adapter holds this same list, so it is changed in place and
     * never replaced.
     */
    private List<Property> mListData;
    private NearbyListAdapter mListItemAdapter;
    private RefreshListView mListView;
    private RelativeLayout mFooterViewLoading;
    /**
     * Only next-page loads are kept here so they can be cancelled; the first-page task in
     * setDataToListView is not stored.
     */
    private DataLoadTask mDataLoadTask;
    /**
     * Set before a next-page request starts and cleared on every outcome, so idle scroll events do
     * not start a second request for the same page.
     */
    private boolean loadingNextPage =false;
    private HaozuLocationService haozuLocationService;
    private FilterViewModel filterViewModel;
    private RelativeLayout listviewLayout;
    private MyToastView myToastView;
    /**
     * States of the shared footer row; showFooterView maps each one to text, spinner visibility
     * and clickability.
     */
    private enum FooterView {
        MORE,LOADING,NO_CONNECTION,HIDE_ALL,NO_DATA, NO_MORE_DATA
    }
    /**
     * Public and static, so one value is shared by every instance; this class only ever sets it to
     * true, on a successful location fix, and setDataToListView passes it on to the adapter.
     */
    public static boolean showDistance =true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_list);
        // The filter model is fetched by this key, and it holds the search position, page number
        // and last total that the search and paging code rely on.
        filterViewModel = ModelManager.getFilterViewModel("SearchConditionModel.Nearby");

        listviewLayout = (RelativeLayout) findViewById(R.id.listview_layout);

        // The list and footer must exist before any location callback or onResume, because both
        // call showFooterView and mListView.
        initListView();

        haozuLocationService = new HaozuLocationService(getApplicationContext());
        haozuLocationService.setOnLocationManagerListener(new HaozuLocationService.LocationManagerListener() {
            @Override
            public void onLocationGeoPoint(double lat, double lng) {
                // The callback can arrive after the screen is closing, so list and toast updates
                // are skipped then.
                if(NearByListActivity.this != null && !NearByListActivity.this.isFinishing()){
                    // A latitude or longitude of exactly 0 is treated as a failed fix.
                    if(lat != 0 && lng != 0){
                        String cityId = HaozuLocationService.libGetCityId();
                        // A missing city, or one that differs from the search model's city, marks
                        // the nearby map for refresh.
                        if(cityId == null || !cityId.equals(ModelManager.getSearchModel().getCityId())){
                            RentafenApp.getInstance().setNearbyMapNeedRefresh(true);
                        }
                        // A null, empty or "-1" city id counts as a failure even when coordinates
                        // came back.
                        if (cityId == null || cityId.equals("")||cityId.equals("-1")) {
                            myToastView.setText("定位失败，请确定您的手机支持定位功能。");
                            myToastView.show(3000);
                            mListView.onRefreshComplete();
                        } else {
                            myToastView.dismiss();

                            RentafenApp.getInstance().setNearbyMapNeedRefresh(true);

                            if ( NearByMapActivity.tGeoPoint != null ) {
                                // The shared map point stores microdegrees, so degrees are scaled
                                // by 1E6 and truncated; for example 31.2304 becomes 31230400.
                                NearByMapActivity.tGeoPoint.setLatitudeE6((int) (HaozuLocationService.libGetLat() * 1E6));
                                NearByMapActivity.tGeoPoint.setLongitudeE6((int) (HaozuLocationService.libGetLng() * 1E6));
                            }
                            showDistance = true;
                            // A good fix always reloads from the first page.
                            refreshData();
                        }
                    }else{
                        // The failure is logged under one of three event names, chosen by whether
                        // location is supported and whether the network is up.
                        if ( AppCommonUtil.isSupportLocation() ) {
                            LogUtil.setEvent(NearByListActivity.this, "locate_fail_gps_no", "nearby_list");
                        } else {
                            if ( AppCommonUtil.isNetworkAvailable(NearByListActivity.this) ) {
                                LogUtil.setEvent(NearByListActivity.this, "locate_fail_gps_fail", "nearby_list");
                            } else {
                                LogUtil.setEvent(NearByListActivity.this, "locate_other_fail", "nearby_list");
                            }
                        }
                        myToastView.setText("定位失败！");
                        myToastView.show(3000);
                        // The footer stays clickable in this state, and tapping it calls
                        // refreshData.
                        showFooterView(FooterView.NO_CONNECTION);
                        // Closes the pull-to-refresh header that onRefresh or the pull listener
                        // opened.
                        mListView.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onLocationAddress(String province, String address) {
                Log.e("定位信息", address);
            }

            @Override
            public void onLocationPlan(MKTransitRoutePlan plan) {
            }

            @Override
            public void onGetPoiResult(MKPoiResult poiResult) {
            }
        });
        // The toast is attached to the list's layout so it is drawn over the list.
        myToastView = new MyToastView(this);
        myToastView.bingView(listviewLayout);
        // Makes the first onResume load data.
        RentafenApp.getInstance().setNearbyListNeedRefresh(true);
    }

    @Override
    protected void onResume() {
        MapManager.resume();
        ActionLogUtil.setActionEvent_ot(ActionMap.UA_LIST_NEARBY_ONVIEW);
        RentafenApp.getInstance().setIsMapMode(false);

        // The flag is cleared first, so later resumes do not reload unless something sets it
        // again.
        if(RentafenApp.getInstance().isNearbyListNeedRefresh()){
            RentafenApp.getInstance().setNearbyListNeedRefresh(false);
            if(!AppCommonUtil.isNetworkAvailable(this)){
                myToastView.setText(getString(R.string.net_cannot_use));
                myToastView.show(3000);
                showFooterView(FooterView.NO_CONNECTION);
            }else{
                // With cached coordinates the search runs at once; without them onRefresh asks for
                // a location first, and the load then starts from onLocationGeoPoint.
                if(HaozuLocationService.libGetLat() != null&&HaozuLocationService.libGetLng() != null){
                    refreshData();
                }else{
                    onRefresh();
                }
            }
        }
        // Re-enables the list that an item click disabled, so the user can tap again after
        // returning from the detail screen.
        mListView.setEnabled(true);
        super.onResume();
    }

    /**
     * Shows the refreshing header and asks for a location; the result comes back through
     * onLocationGeoPoint, which either loads data or ends the refresh.
     */
    public void onRefresh(){
        mListView.onRefreshing();
        mListView.setStateText("正在定位中....");
        haozuLocationService.requestLocationListener();
    }

    @Override
    protected void onPause() {
        // Stops location updates while the screen is hidden; onResume or a refresh asks again.
        haozuLocationService.removeLocationListener();
        MapManager.pause();
        super.onPause();
    }

    private void initListView(){
        mListView = (RefreshListView) findViewById(R.id.activity_nearby_list_list);
        mListData = new ArrayList<Property>();
        mListItemAdapter = new NearbyListAdapter(this, mListData,true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Guards against a position outside the list's count before reading the item.
                if(mListView != null && mListView.getCount()>position){
                    ActionLogUtil.setActionEvent(ActionMap.UA_LIST_NEARBY_PORP);
                    final Property property = (Property) mListView.getItemAtPosition(position);
                    if(property != null){
                        // Disabled so a quick second tap cannot open the detail screen twice;
                        // onResume enables it again.
                        mListView.setEnabled(false);
                        // The detail screen receives the property wrapped as a JSON object under
                        // the key "property".
                        String propertyJson = "{\"property\":"+JSON.toJSONString(property) +"}";
                        ActivityUtil.getInstance().startActivity(NearByListActivity.this,
                                HouseDetailActivity.class,
                                new String[]{"detailJson","bp"},
                                new String[]{propertyJson, ActionMap.NEARBY_LIST_HOUSE});
                        LogUtil.setEvent(NearByListActivity.this, "click_prop", "nearby_list");
                    }
                }
            }
        });
        mFooterViewLoading = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_list_view_loading, null);
        mListView.addFooterView(mFooterViewLoading);
        // The footer starts hidden until a load gives it a state.
        showFooterView(FooterView.HIDE_ALL);
        mFooterViewLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the footer in any clickable state reloads from the first page instead of
                // fetching the next page.
                refreshData();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                //自动加载
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The threshold is five rows before the end, or the last row when there are
                    // five or fewer; for example with 21 rows the threshold is 16, so a last
                    // visible position of 17 triggers the next page.
                    int itemCount = absListView.getCount();
                    if (itemCount > 5) {
                        itemCount -= 5;
                    } else {
                        itemCount--;
                    }
                    if (absListView.getLastVisiblePosition() > itemCount) {
                        // Loads only when the total says more rows exist, no page task is running
                        // and no page request is already pending.
                        if (moreDataAvailable() && (mDataLoadTask == null || mDataLoadTask.getStatus() != AsyncTask.Status.RUNNING) && ! loadingNextPage) {
                            loadingNextPage = true;
                            // The page number is raised before the request, and the failure paths
                            // lower it again so the same page can be retried.
                            filterViewModel.listPageNumIncrease();
                            startRequestForMoreData();
                            LogUtil.setEvent(NearByListActivity.this , "scroll_page", "nearby_list", filterViewModel.getListPageNum());
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each scroll event is passed to the list's own onScroll so its pull-to-refresh
                // handling still gets it.
                mListView.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        mListView.setAdapter(mListItemAdapter);
        mListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh only asks for a new location; the data reload and the closing of
                // the header happen in onLocationGeoPoint.
                showFooterView(FooterView.HIDE_ALL);
                mListView.setStateText("正在定位中....");
                haozuLocationService.requestLocationListener();
                LogUtil.setEvent(NearByListActivity.this , "pull_refresh", "nearby_list");
            }
        });
    }


    /**
     * Reloads from the first page using the current filter and location.
     */
    public void refreshData(){
        showFooterView(FooterView.HIDE_ALL);
        if(!AppCommonUtil.isNetworkAvailable(this)){
            LogUtil.setEvent(NearByListActivity.this , "link_fail", "nearby_list");
            DialogBoxUtil.showDialog("网络不给力");
            mListView.onRefreshComplete();
        }else{
            if (mDataLoadTask != null) {
                // Any pending next-page load is cancelled so its result cannot be appended to the
                // new first page.
                mDataLoadTask.cancel(true);
                mDataLoadTask = null;
            }
            loadingNextPage = false;
            // The page number is reset before the search runs, so the first page is requested.
            filterViewModel.setListDefaultPageNum();
            mListView.onRefreshing();
            // Scrolls to the top so the new first page is seen from its start.
            mListView.setSelection(0);
            setDataToListView();
        }
    }

    private void setDataToListView(){
        new AsyncTask<Void, Void , List<Property> >(){
            @Override
            protected List<Property> doInBackground(Void... params) {
                // Runs the search off the UI thread; it reads the page and position already set in
                // filterViewModel.
                return filterViewModel.searchInListBylnglat();
            }
            @Override
            protected void onPostExecute(List<Property> result) {
                if(NearByListActivity.this != null && !NearByListActivity.this.isFinishing()){
                    // A null result is handled as a failed request: the rows already shown are
                    // kept and the footer is chosen from them.
                    if (result == null) {
                        myToastView.setText(getString(R.string.net_cannot_use));
                        myToastView.show(3000);
                        LogUtil.setEvent(NearByListActivity.this, "search_no", "nearby_list");
                        loadingNextPage = false;
                        mListView.onRefreshComplete();
                        // Realigns the page number with the number of rows still shown, so the
                        // next scroll asks for the page that follows them.
                        filterViewModel.setListPageNumForRows(mListData.size());
                        if(mListData != null && mListData.size()>0){
                            if (moreDataAvailable()) {
                                showFooterView(FooterView.MORE);
                            }else{
                                showFooterView(FooterView.NO_MORE_DATA);
                            }
                        }else{
                            showFooterView(FooterView.NO_CONNECTION);
                        }
                    } else if (result.size() == 0) {
                        showFooterView(FooterView.NO_DATA);
                        mListData.clear();
                        mListItemAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete();
                        LogUtil.setEvent(NearByListActivity.this, "search_null", "nearby_list");
                    }else {
                        // Only a non-empty result clears the reload flag, so a failed or empty
                        // load is retried on the next resume.
                        RentafenApp.getInstance().setNearbyListNeedRefresh(false);
                        mListData.clear();
                        // The first page replaces any rows shown before.
                        mListData.addAll(result);
                        if(showDistance){
                            mListItemAdapter.setShowDistance(true);
                        }
                        else{
                            mListItemAdapter.setShowDistance(false);
                        }
                        mListItemAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete();
                        if (moreDataAvailable()) {
                            showFooterView(FooterView.MORE);
                        }else{
                            showFooterView(FooterView.NO_MORE_DATA);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Loads the next page and appends it; its page number was already raised by the scroll
     * handler.
     */
    private class DataLoadTask extends AsyncTask<Void, Void, List<Property>> {

        @Override
        protected List<Property> doInBackground(Void... params) {
            return filterViewModel.searchInListBylnglat();
        }

        @Override
        protected void onPostExecute(List<Property> result) {
            if(NearByListActivity.this != null && !NearByListActivity.this.isFinishing()){
                if (result == null) {
                    myToastView.setText(getString(R.string.net_cannot_use));
                    LogUtil.setEvent(NearByListActivity.this, "search_no", "nearby_list");
                    myToastView.show(3000);
                    // Undoes the page increase so the failed page can be requested again.
                    filterViewModel.setListPageNum(filterViewModel.getListPageNum() - 1);
                    showFooterView(FooterView.MORE);
                    loadingNextPage = false;
                } else if (result.size() == 0) {
                    // An empty page leaves the rows already loaded in place but switches the
                    // footer to no-data.
                    showFooterView(FooterView.NO_DATA);
                    myToastView.setText("抱歉，没有符合条件的数据...");
                    myToastView.show(3000);
                    loadingNextPage = false;
                    LogUtil.setEvent(NearByListActivity.this, "search_null", "nearby_list");
                } else {
                    // Rows are appended in place, so the adapter sees them after
                    // notifyDataSetChanged.
                    mListData.addAll(result);
                    if (moreDataAvailable()) {
                        showFooterView(FooterView.MORE);
                    }else{
                        showFooterView(FooterView.NO_MORE_DATA);
                    }
                    mListItemAdapter.notifyDataSetChanged();
                    loadingNextPage = false;

                }
            }
        }
    }

    private void startRequestForMoreData(){
        // Cancels any earlier page task that has not already been cancelled before a new one
        // starts.
        if (mDataLoadTask != null && !mDataLoadTask.isCancelled()) {
            mDataLoadTask.cancel(true);
            mDataLoadTask = null;
        }
        ActionLogUtil.setActionEvent_lo(ActionMap.UA_LIST_NEARBY_SCROLL_PAGE,filterViewModel.getListPageNum());
        // With no network the page increase is undone and loadingNextPage is cleared, so a later
        // scroll can retry.
        if(!AppCommonUtil.isNetworkAvailable(this)){
            loadingNextPage = false;
            filterViewModel.setListPageNum(filterViewModel.getListPageNum() - 1);
            myToastView.setText("网络不给力");
            myToastView.show(3000);
            LogUtil.setEvent(NearByListActivity.this, "link_fail", "nearby_list");
        }else{
            mDataLoadTask = new DataLoadTask();
            mDataLoadTask.execute();
            // The footer shows the spinner and stops responding to taps while the page loads.
            showFooterView(FooterView.LOADING);
        }
    }

    /**
     * Public entry point that asks for a new location and reloads, unless the network is down.
     */
    public void clickNear(){
        LogUtil.setEvent(NearByListActivity.this , "click_locate", "nearby_list");

        if(!AppCommonUtil.isNetworkAvailable(this)){
            myToastView.setText(getString(R.string.net_cannot_use));
            myToastView.show(3000);
            mListView.onRefreshComplete();
        }else{
            if(mListView != null){
                showFooterView(FooterView.HIDE_ALL);
                onRefresh();
            }
        }
    }
    /**
     * 判断是否有更多的房源数据
     */
    public boolean moreDataAvailable(){
        // Assumes 10 rows per page: page 2 with a total of 25 gives 20 < 25, so more data exists,
        // while page 3 gives 30 < 25, so it does not.
        int iCurPage = filterViewModel.getListPageNum();
        int iPageSize = 10;
        int iTotal = filterViewModel.getLastTotal();
        return iCurPage * iPageSize < iTotal? true: false;
    }

    private void showFooterView(FooterView footerView){
        mListView.setFooterDividersEnabled(false);
        // The footer is made visible first; only HIDE_ALL hides it again at the end of its branch.
        mFooterViewLoading.setVisibility(View.VISIBLE);
        if(footerView == FooterView.MORE){
            // Clickable states let a tap call refreshData, while LOADING and NO_MORE_DATA ignore
            // taps.
            mFooterViewLoading.setClickable(true);
            mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
            ((TextView)mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(R.string.more_data));
            mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
        }else if(footerView == FooterView.LOADING){
            mFooterViewLoading.setClickable(false);
            mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
            mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.VISIBLE);
            ((TextView)mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(R.string.data_loading));
        }else if(footerView == FooterView.NO_CONNECTION){
            mFooterViewLoading.setClickable(true);
            mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
            mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
            ((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(R.string.no_connect));
        }else if(footerView == FooterView.NO_DATA){
            mFooterViewLoading.setClickable(true);
            mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
            mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
            ((TextView)mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(R.string.no_data));
        }else if(footerView == FooterView.HIDE_ALL){
            mFooterViewLoading.setClickable(true);
            mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
            mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.GONE);
            mFooterViewLoading.setVisibility(View.GONE);
        }else if(footerView == FooterView.NO_MORE_DATA){
            mFooterViewLoading.setClickable(false);
            mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
            mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
            ((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(R.string.no_more_data));
        }

    }

    @Override
    public void onBackPressed() {
        ActionLogUtil.setActionEvent(ActionMap.UA_LIST_NEARBY_RETURN);
        // Inside an ActivityGroup the parent handles back; otherwise this screen just closes.
        if (getParent() != null && getParent() instanceof ActivityGroup) {
            getParent().onBackPressed();
        } else {
            this.finish();
        }
    }
}
