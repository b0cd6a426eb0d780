/*
 * Shows a paged list of rental properties for the search conditions held in a shared filter model.
 * The list supports pull-to-refresh, paging when the user scrolls near the end, and a footer that
 * reports the loading state. refreshData, the footer tap and the pull-refresh listener all reset
 * the page number and call setDataToListView, which replaces the rows in mListData. Scrolling near
 * the end raises the page number and runs DataLoadTask, which appends rows instead. Both paths
 * share mListData, loadingNextPage and the model's page number, and moreDataAvailable compares
 * these with the model's last total to choose the footer. Tapping a row opens the detail screen
 * with that property as JSON.
 */
package com.rentafen.android.haozu.activity;

import android.app.ActivityGroup;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.FilterViewModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.ActivityUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.ImageManager2;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.view.adapter.SearchListAdapter;
import com.rentafen.android.haozu.view.listview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SearchListActivity extends BaseActivity {

  private RefreshListView mListView;
  /**
   * Reassigned once in initListView before the adapter is built from it; after that both loaders
   * change it only with clear and addAll, so it stays the same list the adapter was given.
   */
  private List<Property> mListData = new ArrayList<Property>();
  private RelativeLayout mFooterViewLoading;
  private SearchListAdapter mListItemAdapter;
  private FilterViewModel filterViewModel;
  /**
   * The running append task; refreshData cancels it, and startRequestForMoreData cancels it before
   * starting another.
   */
  private DataLoadTask mDataLoadTask;
  /**
   * Set when a scroll starts a page request and cleared on every finish path, on a network failure
   * and on refresh, so one scroll burst cannot queue two page requests.
   */
  private boolean loadingNextPage = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_search_list);
    initValue();
    initListView();
  }

  @Override
  protected void onResume() {
    super.onResume();
    ActionLogUtil.setActionEvent_ot(ActionMap.UA_LIST_AREA_ONVIEW);
    // Reloads when the app-wide flag asks for it or when nothing is loaded yet; the flag is then
    // cleared so the next resume does not reload again.
    if (RentafenApp.getInstance().isSearchListNeedRefresh()
        || (mListData != null && mListData.size() == 0)) {
      refreshData();
      RentafenApp.getInstance().setSearchListNeedRefresh(false);
    }
    // Undoes the disable done by the item click, so rows respond again after returning from the
    // detail screen.
    mListView.setEnabled(true);
  }

  public void onRefresh() {
    refreshData();
  }

  @Override
  protected void onStop() {
    super.onStop();
    ImageManager2.from().stop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Writes the filter model to shared preferences on a background thread, so destroy does not
    // wait on storage.
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        filterViewModel.save2SharedPreferences();
        return null;
      }
    }.execute();
  }

  /**
   * States handled by showFooterView; each sets the footer's text, its spinner and whether it can
   * be clicked.
   */
  private enum FooterView {
    MORE, LOADING, NO_CONNECTION, HIDE_ALL, NO_DATA, NO_MORE_DATA;
  }

  /**
   * The caller has already raised the page number. With no network it is lowered again and
   * loadingNextPage is cleared, so the next scroll asks for the same page; for example, page 3
   * becomes 4 and then goes back to 3.
   */
  private void startRequestForMoreData() {
    // Only one append task is kept running; a live one is cancelled before a new request.
    if (mDataLoadTask != null && !mDataLoadTask.isCancelled()) {
      mDataLoadTask.cancel(true);
      mDataLoadTask = null;
    }
    ActionLogUtil.setActionEvent_lo(ActionMap.UA_LIST_AREA_SCROLL_PAGE, filterViewModel.getListPageNum());
    if (!AppCommonUtil.isNetworkAvailable(this)) {
      if(SearchHostActivity.LOG_TYPE.equals("area")){
         LogUtil.setEvent(this, "link_fail", "area_list");
     } else {
         LogUtil.setEvent(this, "link_fail", "search_list");
     }
      loadingNextPage = false;
      filterViewModel.setListPageNum(filterViewModel.getListPageNum() - 1);
      DialogBoxUtil.showDialog("网络不给力");
    } else {
      mDataLoadTask = new DataLoadTask();
      mDataLoadTask.execute();
      showFooterView(FooterView.LOADING);
    }
  }

  private void initValue() {
    filterViewModel = ModelManager.getFilterViewModel("SearchConditionModel.area");
  }

  private void initListView() {
    mListView = ((RefreshListView) findViewById(R.id.list));
    mListData = new ArrayList<Property>();
    mListItemAdapter = new SearchListAdapter(this, mListData);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is checked against getCount, which counts the footer. The footer was added
        // without data, so tapping it gives a null item, and the null check skips it.
        if (mListView != null && mListView.getCount() > position) {
          ActionLogUtil.setActionEvent(ActionMap.UA_LIST_AREA_PORP);
          Property bean = (Property) mListView.getItemAtPosition(position);
          if (bean != null) {
            // Disabled so a double tap cannot open two detail screens; onResume turns it back on.
            mListView.setEnabled(false);
            LogUtil.setEvent(SearchListActivity.this, "click_prop", SearchHostActivity.LOG_TYPE+"_list");
            // The property is wrapped under a "property" key. bp is chosen from LOG_TYPE and stays
            // empty for any value other than "area" or "map".
            String json = "{\"property\":" + JSON.toJSONString(bean) + "}";
            String bp = "";
            if(SearchHostActivity.LOG_TYPE.equals("area")){
                // 区域列表页
                bp = ActionMap.AREA_LIST_HOUSE;
            }else if(SearchHostActivity.LOG_TYPE.equals("map")){
                // 地图列表页
                bp = ActionMap.AREA_MAP_HOUSE;
            }
            // 跳转到详情页
            ActivityUtil.getInstance().startActivity(SearchListActivity.this,
                HouseDetailActivity.class, new String[] {"detailJson", "bp"}, new String[] {json, bp});
          }
        }
      }
    });
    mFooterViewLoading =
        (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_list_view_loading, null);
    // The footer is added before setAdapter further down, which older list views require, and is
    // hidden until a load sets its state.
    mListView.addFooterView(mFooterViewLoading);
    showFooterView(FooterView.HIDE_ALL);
    // Tapping the footer reloads from the first page; showFooterView decides in which states the
    // footer accepts clicks.
    mFooterViewLoading.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        refreshData();
      }
    });

    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The trigger row is five before the end, or the last row for short lists. With 22 rows
        // (footer included), preItem is 17, so a last visible position of 18 starts paging. With 3
        // rows, preItem is 2 and the last position can only be 2, so lists of five rows or fewer
        // never page by scrolling.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
          int itemNum = view.getCount();
          int preItem;
          if (itemNum > 5) {
            preItem = itemNum - 5;
          } else {
            preItem = itemNum - 1;
          }

          if (view.getLastVisiblePosition() > preItem) {
            if (moreDataAvailable()
                && (mDataLoadTask == null || mDataLoadTask.getStatus() != AsyncTask.Status.RUNNING)
                && !loadingNextPage) {
                loadingNextPage = true;
              // The page number is raised before the request; startRequestForMoreData or
              // DataLoadTask lowers it again on failure.
              filterViewModel.listPageNumIncrease();
              startRequestForMoreData();
              LogUtil.setEvent(SearchListActivity.this, "scroll_page", SearchHostActivity.LOG_TYPE+"_list", filterViewModel.getListPageNum());
            }
          }
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
        // Passes scroll positions on to the list's own onScroll, since this listener replaces the
        // one set on it.
        mListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
      }
    });
    mListView.setAdapter(mListItemAdapter);
    mListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

      @Override
      public void onRefresh() {
        // Pull-refresh resets the page number and reloads directly; unlike refreshData, it leaves
        // mDataLoadTask and loadingNextPage as they are.
        showFooterView(FooterView.HIDE_ALL);

        if (!AppCommonUtil.isNetworkAvailable(SearchListActivity.this)) {
            if(SearchHostActivity.LOG_TYPE.equals("area")){
                 LogUtil.setEvent(SearchListActivity.this, "link_fail", "area_list");
             } else {
                 LogUtil.setEvent(SearchListActivity.this, "link_fail", "search_list");
             }
          DialogBoxUtil.showDialog("网络不给力");
          // No load starts on this path, so the refresh indicator is closed here.
          mListView.onRefreshComplete();
        } else {
          filterViewModel.setListDefaultPageNum();
          setDataToListView();
        }
        LogUtil.setEvent(SearchListActivity.this, "pull_refresh", SearchHostActivity.LOG_TYPE+"_list");
      }
    });
  }

  /**
   * Search types 1 and 2 turn on station-distance display in the adapter.
   */
  private boolean isShowMetroStationDistance() {
    return filterViewModel.getSearchInListType() == 1
        || filterViewModel.getSearchInListType() == 2;
  }

  /**
   * Loads the first page on a background thread and replaces the rows already shown.
   */
  private void setDataToListView() {
    new AsyncTask<Void, Void, List<Property>>() {
      private boolean isNeedShowMetroStationDistance;

      @Override
      protected List<Property> doInBackground(Void... params) {
        // Read before the branch below may change the type to 3, so the flag reflects the type at
        // entry.
        isNeedShowMetroStationDistance = isShowMetroStationDistance();
        List<Property> list;
        // When area and block are empty and every other condition is "0", the history search is
        // used. Otherwise the type is set to 3 and the conditional search runs.
        if (TextUtils.isEmpty(filterViewModel.getSearchConditionData().getArea_id())
            && TextUtils.isEmpty(filterViewModel.getSearchConditionData().getBlock_id())
            && filterViewModel.getSearchConditionData().getMax_price().equals("0")
            && filterViewModel.getSearchConditionData().getMin_price().equals("0")
            && filterViewModel.getSearchConditionData().getRoomnum().equals("0")
            && filterViewModel.getSearchConditionData().getFrom().equals("0")
            && filterViewModel.getSearchConditionData().getRenttype().equals("0")) {
          list = filterViewModel.searchRentListHistory();
        } else {
          filterViewModel.setSearchInListType((byte) 3);
          list = filterViewModel.searchInList();
        }
        return list;
      }

      @Override
      protected void onPostExecute(List<Property> result) {
        // isFinishing is checked so that no views or dialogs are touched after the activity is
        // closing.
        if (SearchListActivity.this != null && !SearchListActivity.this.isFinishing()) {
          // A null result means the request failed. The old rows stay, and the page number is set
          // from the number of rows held, so paging continues from what is on screen. With no rows
          // at all, the footer shows no connection.
          if (result == null) {
            DialogBoxUtil.showDialog(getString(R.string.net_cannot_use));
            LogUtil.setEvent(SearchListActivity.this, "search_no", SearchHostActivity.LOG_TYPE+"_list");
            loadingNextPage = false;
            mListView.onRefreshComplete();
            filterViewModel.setListPageNumForRows(mListData.size());
            if (mListData != null && mListData.size() > 0) {
              if (moreDataAvailable()) {
                showFooterView(FooterView.MORE);
              } else {
                showFooterView(FooterView.NO_MORE_DATA);
              }
            } else {
              showFooterView(FooterView.NO_CONNECTION);
            }
          } else if (result.size() == 0) {
            showFooterView(FooterView.NO_DATA);
            mListData.clear();
            mListItemAdapter.notifyDataSetChanged();
            DialogBoxUtil.showDialog("抱歉，没有符合条件的数据...");
            LogUtil.setEvent(SearchListActivity.this, "search_null", SearchHostActivity.LOG_TYPE+"_list");
            mListView.onRefreshComplete();
          } else {
            // The list is changed in place so the adapter sees the new rows when notified.
            mListData.clear();
            mListData.addAll(result);
            if (moreDataAvailable()) {
              showFooterView(FooterView.MORE);
            } else {
              showFooterView(FooterView.NO_MORE_DATA);
            }
            mListItemAdapter.setShowMetroStationDistance(isNeedShowMetroStationDistance);
            mListItemAdapter.notifyDataSetChanged();
            mListView.onRefreshComplete();
          }
        }
      }
    }.execute();
  }

  /**
   * Assumes 10 rows per page. With a total of 25, page 2 gives 20 < 25, so more is available; page
   * 3 gives 30, which is not less, so there is no more.
   */
  public boolean moreDataAvailable() {
    // 判断是否有更多数据
    int listPageNumInList = filterViewModel.getListPageNum();
    int PAGE_SIZE = 10;
    int lastTotal = filterViewModel.getLastTotal();
    if ((listPageNumInList * PAGE_SIZE) < lastTotal) {
      return true;
    }
    return false;
  }

  /**
   * Each call first makes the footer visible, then sets it for the given state; HIDE_ALL hides it
   * again. MORE, NO_CONNECTION, NO_DATA and HIDE_ALL leave it clickable, while LOADING and
   * NO_MORE_DATA do not.
   */
  private void showFooterView(FooterView footerView) {
    mListView.setFooterDividersEnabled(false);
    mFooterViewLoading.setVisibility(View.VISIBLE);
    if (footerView == FooterView.MORE) {
      mFooterViewLoading.setClickable(true);
      mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
      ((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources()
          .getString(R.string.more_data));
      mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
    } else if (footerView == FooterView.LOADING) {
      mFooterViewLoading.setClickable(false);
      mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
      mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.VISIBLE);
      ((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources()
          .getString(R.string.data_loading));
    } else if (footerView == FooterView.NO_CONNECTION) {
      mFooterViewLoading.setClickable(true);
      mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
      mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
      ((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources()
          .getString(R.string.no_connect));
    } else if (footerView == FooterView.NO_DATA) {
      mFooterViewLoading.setClickable(true);
      mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
      mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
      ((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources()
          .getString(R.string.no_data));
    } else if (footerView == FooterView.HIDE_ALL) {
      mFooterViewLoading.setClickable(true);
      mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
      mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.GONE);
      mFooterViewLoading.setVisibility(View.GONE);
    } else if (footerView == FooterView.NO_MORE_DATA) {
      mFooterViewLoading.setClickable(false);
      mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
      mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
      ((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources()
          .getString(R.string.no_more_data));
    }
  }

  /**
   * With no network it only logs and shows a dialog, leaving the rows and page number as they are.
   * Otherwise it cancels any append task, resets paging, shows the refresh indicator, scrolls to
   * the top and reloads.
   */
  private void refreshData() {
    showFooterView(FooterView.HIDE_ALL);
    if (!AppCommonUtil.isNetworkAvailable(this)) {
        if(SearchHostActivity.LOG_TYPE.equals("area")){
             LogUtil.setEvent(this, "link_fail", "area_list");
        }else{
            LogUtil.setEvent(this, "link_fail", "search_list");
        }
        DialogBoxUtil.showDialog("网络不给力");
    } else {
      if (mDataLoadTask != null) {
        mDataLoadTask.cancel(true);
        mDataLoadTask = null;
      }
      loadingNextPage = false;
      filterViewModel.setListDefaultPageNum();
      mListView.onRefreshing();
      mListView.setSelection(0);
      setDataToListView();
    }
  }

  /**
   * Runs the same query as setDataToListView for the current page number, but appends the result
   * rather than replacing the rows.
   */
  private class DataLoadTask extends AsyncTask<Void, Void, List<Property>> {
    private boolean isNeedShowMetroStationDistance;
    @Override
    protected List<Property> doInBackground(Void... params) {
      isNeedShowMetroStationDistance = isShowMetroStationDistance();
      List<Property> list;
      if (TextUtils.isEmpty(filterViewModel.getSearchConditionData().getArea_id())
          && TextUtils.isEmpty(filterViewModel.getSearchConditionData().getBlock_id())
          && filterViewModel.getSearchConditionData().getMax_price().equals("0")
          && filterViewModel.getSearchConditionData().getMin_price().equals("0")
          && filterViewModel.getSearchConditionData().getRoomnum().equals("0")
          && filterViewModel.getSearchConditionData().getFrom().equals("0")
          && filterViewModel.getSearchConditionData().getRenttype().equals("0")) {
        list = filterViewModel.searchRentListHistory();
      }  else {
        filterViewModel.setSearchInListType((byte) 3);
        list = filterViewModel.searchInList();
      }
      return list;
    }

    @Override
    protected void onPostExecute(List<Property> result) {
      if (SearchListActivity.this != null && !SearchListActivity.this.isFinishing()) {
        // On failure the page number is lowered, so the failed page is asked for again, and the
        // footer offers more.
        if (result == null) {
          DialogBoxUtil.showDialog(getString(R.string.net_cannot_use));
          LogUtil.setEvent(SearchListActivity.this, "search_no", SearchHostActivity.LOG_TYPE+"_list");
          filterViewModel.setListPageNum(filterViewModel.getListPageNum() - 1);
          showFooterView(FooterView.MORE);
          loadingNextPage = false;
        } else if (result.size() == 0) {
          showFooterView(FooterView.NO_DATA);
          DialogBoxUtil.showDialog("抱歉，没有符合条件的数据...");
          LogUtil.setEvent(SearchListActivity.this, "search_null", SearchHostActivity.LOG_TYPE+"_list");
          loadingNextPage = false;
        } else {
          // New rows go at the end of the shared list, which the adapter is then notified about.
          mListData.addAll(result);
          if (moreDataAvailable()) {
            showFooterView(FooterView.MORE);
          } else {
            showFooterView(FooterView.NO_MORE_DATA);
          }
          mListItemAdapter.setShowMetroStationDistance(isNeedShowMetroStationDistance);
          mListItemAdapter.notifyDataSetChanged();
          loadingNextPage = false;
        }
      }
    }
  }

  @Override
  public void onBackPressed() {
    ActionLogUtil.setActionEvent(ActionMap.UA_LIST_AREA_RETURN);
    // When hosted inside an ActivityGroup, Back goes to the group so the host can handle it;
    // otherwise this screen closes.
    if (getParent() != null && (getParent() instanceof ActivityGroup)) {
      getParent().onBackPressed();
    } else {
      finish();
    }
  }

}
