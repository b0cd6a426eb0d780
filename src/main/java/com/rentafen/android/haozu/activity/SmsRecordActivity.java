/*
 * Lists messages sent to a landlord about one listing, named by the "propid" and "housetype"
 * intent extras. Messages load ten at a time from the sms.getLandlordMsg API. initValue connects
 * the adapter to dataList, adds a footer view and requests the first page; later pages come from
 * scrolling near the end or tapping the footer. The scroll listener, footer click and load task
 * share pageNum, loadingNextPage and sLastTotal. pageNum rises before each request and falls back
 * on failure, loadingNextPage stops new triggers during a load, and sLastTotal, the server's
 * total, decides whether more pages remain. showFooterView sets the footer's text and clickability
 * for each state.
 */
package com.rentafen.android.haozu.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.SmsMessage;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.HttpUtil;
import com.rentafen.android.haozu.util.ToolUtil;
import com.rentafen.android.haozu.view.adapter.SmsRecordAdapter;
import com.rentafen.android.haozu.view.listview.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmsRecordActivity extends BaseActivity {


    private RefreshListView mListView;
    private SmsRecordAdapter smsRecordAdapter;
    private ImageButton backButton;
    private String propid;
    private String housetype;
    private RelativeLayout noneLayout;

    /**
     * The adapter reads this same list. Each page is appended to it, and the shown code never
     * clears it.
     */
    private List<SmsMessage> dataList = new ArrayList<SmsMessage>();

    /**
     * Count of pages requested so far. Page n is fetched at offset (n - 1) * 10.
     */
    private int pageNum = 0;
    private boolean loadingNextPage = false;
    /**
     * Starts at 50, so moreDataAvailable reports more pages before any reply. Each ok reply
     * replaces it with the server's "total".
     */
    private int sLastTotal = 50;
    private RelativeLayout mFooterViewLoading;
    /**
     * The task now loading, cancelled when a newer request starts.
     */
    private AsyncTask mDataLoadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_record);
        findViewsById();
        initValue();
        initListener();
    }

    private void findViewsById() {
        backButton = (ImageButton) findViewById(R.id.back_button);
        mListView = (RefreshListView) findViewById(R.id.listview);
        noneLayout=(RelativeLayout)findViewById(R.id.none_layout);
    }

    private void initValue() {
        Intent intent = getIntent();

        if (intent.hasExtra("propid")) {
            propid = intent.getStringExtra("propid");
        }
        if (intent.hasExtra("housetype")) {
            housetype = intent.getStringExtra("housetype");
        }

        smsRecordAdapter = new SmsRecordAdapter(this, dataList);
        mListView.setAdapter(smsRecordAdapter);

        // Inflated without a parent and added once. Its states are then switched by visibility,
        // not by removing it.
        mFooterViewLoading = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_list_view_loading, null);
        mListView.addFooterView(mFooterViewLoading);
        // Kept hidden until the first request switches it to LOADING.
        showFooterView(FooterView.HIDE_ALL);

        startRequestForMoreData();

    }

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mFooterViewLoading.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap during a load is ignored. In the NO_MORE_DATA state the footer is not
                // clickable, so taps do not reach this handler.
                if (!loadingNextPage) {
                    loadingNextPage = true;
                    startRequestForMoreData();
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, a load starts once the last visible position passes a
                // threshold. With getCount() of 21 the threshold is 16, so position 17 or later
                // triggers it. With 5 rows or fewer the threshold is count - 1, so the last row
                // must be visible.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int count = view.getCount();
                    if (count > 5) {
                        count = count - 5;
                    } else {
                        count = count - 1;
                    }

                    int visiblePostion = view.getLastVisiblePosition();
                    ToolUtil.log("count:" + count + "view.getLastVisiblePosition()" + visiblePostion);
                    if (view.getLastVisiblePosition() > count) {
                        if (moreDataAvailable() && !loadingNextPage) {
                            loadingNextPage = true;
                            startRequestForMoreData();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Passes each scroll event on to the list's own onScroll handler.
                mListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void showFooterView(FooterView footerView) {
        mListView.setFooterDividersEnabled(false);
        // Every state except HIDE_ALL leaves the footer visible. HIDE_ALL hides it entirely at the
        // end of its branch.
        mFooterViewLoading.setVisibility(View.VISIBLE);
        if (footerView == FooterView.MORE) {
            mFooterViewLoading.setClickable(true);
            mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
            ((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(
                    R.string.more_data));
            mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
        } else if (footerView == FooterView.LOADING) {
            mFooterViewLoading.setClickable(false);
            mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
            mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.VISIBLE);
            ((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(
                    R.string.data_loading));
        } else if (footerView == FooterView.NO_CONNECTION) {
            mFooterViewLoading.setClickable(true);
            mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
            mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
            ((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(
                    R.string.no_connect));
        } else if (footerView == FooterView.NO_DATA) {
            mFooterViewLoading.setClickable(true);
            mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
            mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
            ((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(
                    R.string.no_data));
        } else if (footerView == FooterView.HIDE_ALL) {
            mFooterViewLoading.setClickable(true);

            mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
            mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.GONE);
            mFooterViewLoading.setVisibility(View.GONE);
        } else if (footerView == FooterView.NO_MORE_DATA) {
            mFooterViewLoading.setClickable(false);
            mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
            mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
            ((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(
                    R.string.no_more_data));
        }
    }

    /**
     * Compares the rows requested so far with the server total. It is called after pageNum has
     * been raised for the latest request. With total 25: pageNum 2 gives 20 < 25, so true; pageNum
     * 3 gives 30, so false.
     */
    private boolean moreDataAvailable() {
        int PAGE_SIZE = 10;
        int nowNum = pageNum * PAGE_SIZE;
        ToolUtil.log("nowNum:" + nowNum);
        return nowNum < sLastTotal;
    }

    /**
     * The footer states that showFooterView can display.
     */
    private enum FooterView {
        MORE, LOADING, NO_CONNECTION, HIDE_ALL, NO_DATA, NO_MORE_DATA
    }

    private void startRequestForMoreData() {
        // Cancels any pending load so only the newest request delivers rows.
        if (mDataLoadTask != null && !mDataLoadTask.isCancelled()) {
            mDataLoadTask.cancel(true);
            mDataLoadTask = null;
        }
        // When offline, clears the loading flag and shows a clickable NO_CONNECTION footer, so a
        // tap can retry. pageNum is not changed.
        if (!AppCommonUtil.isNetworkAvailable(SmsRecordActivity.this)) {

            loadingNextPage = false;
            showFooterView(FooterView.NO_CONNECTION);
            DialogBoxUtil.showDialog("网络不给力");
        } else {
            loadData();
        }
    }

    private void loadData() {

        mDataLoadTask = new AsyncTask<Void, Void, ArrayList<SmsMessage>>() {

            // Runs on the UI thread before doInBackground, so pageNum is already raised when the
            // offset is built. The first request uses pageNum 1 and offset 0.
            protected void onPreExecute() {
                loadingNextPage = true;
                showFooterView(FooterView.LOADING);
                pageNum++;
            };

            protected ArrayList<SmsMessage> doInBackground(Void... params) {

                String url = HaozuApiUtil.getHaozuApiHostNew() + "sms.getLandlordMsg";

                HashMap<String, String> apiParams = new HashMap<String, String>();
                // The token and user id come from the shared user-state model.
                apiParams.put("token", ModelManager.getUserStatesModel().getUserState("USER_STATE_TOKEN"));
                apiParams.put("userid", ModelManager.getUserStatesModel().getUserState("USER_STATE_UID"));

                // For example, pageNum 3 requests offset 20 with limit 10.
                apiParams.put("offset", (pageNum - 1) * 10 + "");
                apiParams.put("limit", "10");
                // housetype and propid are null here when the intent lacked those extras.
                apiParams.put("type", housetype);
                apiParams.put("propid", propid);

                ArrayList<SmsMessage> tDataList = new ArrayList<SmsMessage>();
                try {
                    String result = HttpUtil.getMethodUseSign(url, apiParams);
                    JSONObject resultJson = JSONObject.parseObject(result);

                    // 获取数据
                    String status = resultJson.getString("status");
                    if (status != null && status.equals("ok")) {
                        // Written on the background thread. moreDataAvailable reads it on the UI
                        // thread after the task finishes.
                        sLastTotal = resultJson.getIntValue("total");

                        JSONArray jsonArray = resultJson.getJSONArray("messages");

                        for (int i = 0; i < jsonArray.size(); i++) {
                            Object jsonItem = jsonArray.get(i);
                            // Each array element is converted back to a JSON string and mapped to
                            // SmsMessage.
                            SmsMessage smsMessage = JSON.parseObject(jsonItem.toString(), SmsMessage.class);

                            tDataList.add(smsMessage);
                        }
                    } else {
                        // A non-ok status returns null, the same as an exception, and
                        // onPostExecute treats both as a connection failure.
                        ToolUtil.log("AsyncTask result:" + result);
                        return null;
                    }
                    ToolUtil.log("AsyncTask result:" + result);
                } catch (Exception e) {
                    return null;
                }
                // A cancelled task hands back null rather than a partial page.
                if (isCancelled()) {
                    tDataList = null;
                }
                return tDataList;
            };

            @Override
            protected void onPostExecute(ArrayList<SmsMessage> tDataList) {
                // Cleared first, so scrolling or a footer tap can request again even after a
                // failure.
                loadingNextPage = false;

                if (SmsRecordActivity.this == null || SmsRecordActivity.this.isFinishing()) {
                    return;
                }

                // On failure, pageNum is lowered again so a retry asks for the same offset. The
                // footer stays clickable for that retry.
                if (tDataList == null) {
                    showFooterView(FooterView.NO_CONNECTION);
                    DialogBoxUtil.showDialog(getString(R.string.net_cannot_use));
                    pageNum--;
                } else if (tDataList.size() == 0) { // 到最后一页
                    showFooterView(FooterView.HIDE_ALL);
                    if (dataList.size() == 0) { // 如果一条数据都没有加载成功
                        noneLayout.setVisibility(View.VISIBLE);
                    } else {
                        DialogBoxUtil.showDialog("没有更多数据");
                    }
                } else {
                    // Uses the total just stored by doInBackground. After page 3 with total 25, 30
                    // is not below 25, so the footer shows NO_MORE_DATA and stops accepting taps.
                    if (moreDataAvailable()) {
                        showFooterView(FooterView.MORE);
                    } else {
                        showFooterView(FooterView.NO_MORE_DATA);
                    }

                    /* 添加到datalist的最后，展示到view位置，同理适配到adapter */
                    dataList.addAll(tDataList);
                    // The adapter holds this same list, so notifying it is enough to show the
                    // appended rows.
                    smsRecordAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

}
