/*
 * Lists the broker call history kept in the local store, and lets the user open a listed house,
 * delete one entry or clear the whole history. A RentafenApp flag is set in onCreate and again
 * after an interrupted load, and it makes onResume start a DataLoadTask. That task reads and
 * reverses the records off the main thread, and onPostExecute refills _listData. Deletions change
 * the store and the in-memory list directly, without reloading.
 */
package com.rentafen.android.haozu.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.HistoryData;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.ActivityUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.ImageManager2;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.view.MyDialog;
import com.rentafen.android.haozu.view.adapter.HistoryBrokerListAdapter;
import com.rentafen.android.haozu.view.listview.RefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyCallHistoryActivity extends BaseActivity {

    private RefreshListView mListView;
    private List<HistoryData> _listData;
    private HistoryBrokerListAdapter _listItemAdapter;
    private DataLoadTask _dataLoadTask;
    private ImageButton btn_back;
    private TextView btn_clear;
    private MyDialog mDialog;
    private RelativeLayout callHistoryBg;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_broker_telephone_history);
        // Makes the first onResume load the list.
        RentafenApp.getInstance().setMyCallHistoryNeedRefresh(true);
        findViewsById();
        initValue();
        initListener();
    }

    @Override
    protected void onResume() {
        ActionLogUtil.setActionEvent_ot(ActionMap.UA_LIST_CALL_ONVIEW);
        // Loads when the flag is set and then clears it; otherwise it only scrolls back to the
        // top. The list is enabled again afterwards, which undoes the disable done on item click.
        if(RentafenApp.getInstance().isMyCallHistoryNeedRefresh()) {            
            loadData();
            RentafenApp.getInstance().setMyCallHistoryNeedRefresh(false);
        }else {
            mListView.setSelection(0);
        }
        super.onResume();
        mListView.setEnabled(true);
    }

    private void findViewsById() {
        btn_back = (ImageButton) findViewById(R.id.to_main_button);
        btn_clear = (TextView) findViewById(R.id.broker_edit_button);
        mListView = (RefreshListView) findViewById(R.id.history_broker_list);
        callHistoryBg = (RelativeLayout)findViewById(R.id.history_main);
    }

    private void initValue() {
        // Created once and afterwards only cleared or refilled, so the handlers and the delete
        // calls all see the same list object.
        _listData = new ArrayList<HistoryData>();
        _listItemAdapter = new HistoryBrokerListAdapter(this, _listData,
                mListView);
        mListView.setAdapter(_listItemAdapter);
        mDialog = new MyDialog(this);
    }

    private void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                LogUtil.setEvent(MyCallHistoryActivity.this,"click_prop", "call");
                ActionLogUtil.setActionEvent(ActionMap.UA_LIST_CALL_PROP);
                // Positions out of range are ignored. The detail JSON comes from the row itself,
                // not from a lookup in the store.
                if (mListView != null && mListView.getCount() > position) {
                    HistoryData itemData = (HistoryData) mListView.getItemAtPosition(position);
                    if (itemData != null) {
                        String proid = itemData.getProId();
                        String detailJson = itemData.getDetail_json();
                        // The list is disabled so repeated taps cannot open several detail
                        // screens, and it stays disabled until onResume. If the broker record no
                        // longer exists, the list is enabled again at once and the tap does
                        // nothing.
                        mListView.setEnabled(false);
                        if (ModelManager.getMyModel().isBrokerHistoryExist(proid))
                            ActivityUtil.getInstance().startActivity(
                                    MyCallHistoryActivity.this,
                                    HouseDetailActivity.class, new String[] {
                                            "detailJson", "bp" },
                                    new String[] { detailJson, ActionMap.MY_CALL_HOUSE });
                        else
                            mListView.setEnabled(true);
                    }
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Returning true consumes the long press, so the item click handler does not also
                // fire.
                if (mListView != null && mListView.getCount() > position) {
                    HistoryData itemData = (HistoryData) mListView.getItemAtPosition(position);
                    showDeleteDailog(itemData);
                    return true;
                }
                return false;
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionLogUtil.setActionEvent(ActionMap.UA_LIST_CALL_CLEAR);
                clearHistoryData();
            }
        });
    }

    /**
     * Shows the refresh header, cancels a task that is still running and starts a new one, so the
     * result of a replaced task is not delivered.
     */
    private void loadData() {
        mListView.onRefreshing();

        if (_dataLoadTask != null && !_dataLoadTask.isCancelled()) {
            _dataLoadTask.cancel(true);
        }
        _dataLoadTask = new DataLoadTask();
        _dataLoadTask.execute();
    }
    
    /**
     * Confirms before removing one entry. A null item shows nothing.
     */
    private void showDeleteDailog(final HistoryData itemData) {
         if (itemData != null){
             final MyDialog deleteDialog = new MyDialog(this,"删除提示","是否删除该条房源信息");
             if (deleteDialog != null){
                 deleteDialog.cancel();
                 deleteDialog.show();
                 deleteDialog.setOkBtnText("确定");
                 deleteDialog.setCancelBtnText("取消");
                 
                 deleteDialog.setOkBtnOnClickListener(new View.OnClickListener(){
                     @Override
                     public void onClick(View v) {
                         deleteDialog.dismiss();
                         // The indexOf check skips the delete if the entry has left the list since
                         // the dialog opened, for example after clear-all or a reload. Otherwise
                         // the stored record is deleted using the item itself, and the row is
                         // removed in place.
                         if (_listData != null && _listData.indexOf(itemData) != -1) {
                             ModelManager.getMyModel().deleteHistoryData(itemData);
                             _listData.remove(itemData);
                             _listItemAdapter.notifyDataSetChanged();
                         }
                     }
                 });

                 deleteDialog.showDefaultCancelBtn();
             }
        }
    }

    /**
     * 
     * clearHistoryData:清除通话记录. <br/>
     * 
     */
    public void clearHistoryData() {
        // With entries present, this confirms before clearing; with none, it shows a notice with
        // only an OK button. The single mDialog is reused, and its texts are set after show.
        if (_listData.size() > 0) {
            if (mDialog != null) {
                mDialog.cancel();
                mDialog.show();
                mDialog.setOkBtnText(getString(R.string.confirm));
                mDialog.setCancelBtnText(getString(R.string.cancel));
                mDialog.setTitle(getString(R.string.title));
                mDialog.setMessage(getString(R.string.is_delete_broker_history));
                mDialog.setOkBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        // The store delete has to run before _listData.clear(), because it is
                        // given the list itself. Clearing first would hand it an empty list.
                        ModelManager.getMyModel().deleteCallHistoryList(_listData);
                        _listData.clear();
                        callHistoryBg.setBackgroundResource(R.drawable.a_h_s1);
                        DialogBoxUtil.showDialogInTime(getString(R.string.delete_call_info_success), 500);
                        _listItemAdapter.notifyDataSetChanged();
                    }
                });
                mDialog.showDefaultCancelBtn();
            }
        } else {
            if (mDialog != null) {
                mDialog.cancel();
                mDialog.show();
                mDialog.setTitle(getString(R.string.title));
                mDialog.setMessage("您的通话记录为空");
                mDialog.showDefaultOkBtn();
            }
        }
    }

    private class DataLoadTask extends AsyncTask<Void, Void, List<HistoryData> > {

        @Override
        protected List<HistoryData> doInBackground(Void... params) {
            // If reading the store throws, the empty list made here is returned and the empty
            // state appears. Records are reversed in place before display.
            ArrayList<HistoryData> list = new ArrayList<HistoryData>();
            try {
                list = ModelManager.getMyModel().getBrokerHistoryRecordFromDB();
                Collections.reverse(list);
            } catch (Exception e) {
                
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<HistoryData> result) {
            // When the activity is finishing, the result is dropped and no views are touched.
            if (MyCallHistoryActivity.this == null
                    || MyCallHistoryActivity.this.isFinishing()) {
                return;
            }
            // Refills the list in place. A non-empty result removes the background, an empty or
            // null one shows the a_h_s1 empty-state drawable, and the refresh header is then
            // closed.
            _listData.clear();
            if (result != null && result.size() > 0) {
                callHistoryBg.setBackgroundDrawable(null);
                _listData.addAll(result);
            }else {
                callHistoryBg.setBackgroundResource(R.drawable.a_h_s1);
            }

            _listItemAdapter.notifyDataSetChanged();
            mListView.onRefreshComplete();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // A load still running is cancelled, and the flag is set so the next onResume tries again.
        // A task that has finished is simply dropped.
        if (_dataLoadTask != null) {
            if (_dataLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
                RentafenApp.getInstance().setMyCallHistoryNeedRefresh(true);
            }
            _dataLoadTask.cancel(true);
            _dataLoadTask = null;
        }
    }

    protected void onStop() {
        super.onStop();
        ImageManager2.from().stop();
    };

    /**
     * Logs the return event and closes. The header back button calls this too.
     */
    @Override
    public void onBackPressed() {
        ActionLogUtil.setActionEvent(ActionMap.UA_LIST_CALL_RETURN);
        finish();
    }
}
