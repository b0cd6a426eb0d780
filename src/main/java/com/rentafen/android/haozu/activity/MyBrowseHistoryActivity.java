/*
 * Lists the houses the user has browsed, read from the local history store, and lets the user
 * reopen an entry, delete one, or clear them all. A flag on RentafenApp decides whether onResume
 * reloads: onCreate sets it, onResume consumes it and starts a DataLoadTask, and onPause sets it
 * again if a load was cut short. The task reads and reverses the stored records off the main
 * thread. onPostExecute then refills _listData, toggles the empty-state background and ends the
 * refresh header. Opening an entry deletes its record and saves it again, and an entry whose
 * record is gone is offered for removal.
 */
package com.rentafen.android.haozu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.ImageManager2;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.view.MyDialog;
import com.rentafen.android.haozu.view.adapter.HistoryHouseListAdapter;
import com.rentafen.android.haozu.view.listview.RefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyBrowseHistoryActivity extends BaseActivity {
    private RefreshListView mListView;
    private List<HistoryData> _listData;
    private HistoryHouseListAdapter _listItemAdapter;
    private DataLoadTask _dataLoadTask;
    private ImageButton btn_back;
    private TextView btn_clear;
    private MyDialog mDialog;
    private RelativeLayout houseHistoryBg;
    /**
     * Id of the house tapped last. showDeleteOverdueHouseDialog and the re-save thread read it
     * after the click handler has returned.
     */
    private String proId;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_house_history);
        // Forces the first onResume to load the list from the store.
        RentafenApp.getInstance().setMyBrowseNeedRefresh(true);
        findViewsById();
        initValue();
        initListener();
    }

    protected void onResume() {
        super.onResume();
        ActionLogUtil.setActionEvent_ot(ActionMap.UA_LIST_HISTORY_ONVIEW);
        // Undoes the disable done on item click, so the list takes taps again after returning from
        // the detail screen.
        mListView.setEnabled(true);
        // The flag is cleared before loading, so a later resume reloads only if something sets it
        // again. Otherwise the list just scrolls back to the top.
        if (RentafenApp.getInstance().isMyBrowseNeedRefresh()) {
            RentafenApp.getInstance().setMyBrowseNeedRefresh(false);
            loadData();
        }else {
            mListView.setSelection(0);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // A load still running when the screen leaves is cancelled, and the flag is set so that
        // the next onResume starts it again. A task that has finished is just dropped.
        if (_dataLoadTask != null) {
            if (_dataLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
                RentafenApp.getInstance().setMyBrowseNeedRefresh(true);
            }
            _dataLoadTask.cancel(true);
            _dataLoadTask = null;
        }
    }
    protected void onStop() {
        super.onStop();
        ImageManager2.from().stop();
    };
    
    private void findViewsById() {
        mListView = (RefreshListView) findViewById(R.id.history_house_list);
        btn_back = (ImageButton)findViewById(R.id.to_main_button);
        btn_clear = (TextView)findViewById(R.id.clear_button);
        houseHistoryBg = (RelativeLayout)findViewById(R.id.house_history_main);
    }

    /**
     * _listData is created once and afterwards only cleared and refilled, never replaced, so every
     * handler here works on the same list object.
     */
    private void initValue() {
        _listData = new ArrayList<HistoryData>();

        _listItemAdapter = new HistoryHouseListAdapter(this, _listData,
                mListView);
        mListView.setAdapter(_listItemAdapter);
        mDialog = new MyDialog(this);

    }

    private void initListener() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionLogUtil.setActionEvent(ActionMap.UA_LIST_HISTORY_CLEAR);
                clearHistory();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                LogUtil.setEvent(MyBrowseHistoryActivity.this,"click_prop", "history");
                ActionLogUtil.setActionEvent(ActionMap.UA_LIST_HISTORY_PROP);
                // Rows past the list's count are ignored. The list is disabled at once so repeated
                // taps cannot open several detail screens; onResume enables it again.
                if (mListView != null && mListView.getCount() > position) {
                    HistoryData itemData = (HistoryData) mListView.getItemAtPosition(position);
                    if (itemData != null) {
                        mListView.setEnabled(false);
                        proId = itemData.getProId();
                        // The stored detail JSON is read before the existence check and is passed
                        // to the detail screen as the detailJson extra.
                        final String detailJson = ModelManager.getMyModel().getHouseHistoryDetailJson(proId);

                        final Intent intent = new Intent(
                                MyBrowseHistoryActivity.this,
                                HouseDetailActivity.class);
                        intent.putExtra("fromActivity", MyBrowseHistoryActivity.class.getName());
                        intent.putExtra("bp", ActionMap.MY_BROWSE_HOUSE);
                        intent.putExtra("detailJson", detailJson);

                        // When the record exists, the detail screen is opened, the record is
                        // deleted, and it is then saved again with the same JSON on a background
                        // thread. That thread also clears the refresh flag, so the next resume
                        // does not reload.
                        if (ModelManager.getMyModel().isHouseHistoryExist(proId)) {
                            ArrayList<String> deletelist = new ArrayList<String>();
                            startActivity(intent);
                            deletelist.add(proId);
                            ModelManager.getMyModel().deleteHouseHistoryList(deletelist);
                            new Thread(){
                                public void run() {
                                    ModelManager.getMyModel().saveHouseHistory(proId,detailJson);
                                    RentafenApp.getInstance().setMyBrowseNeedRefresh(false);
                                };
                            }.start();
                           
                        } else {
                            // When the record is missing, the list is enabled again and the user
                            // is asked whether to remove the stale entry.
                            mListView.setEnabled(true);
                            showDeleteOverdueHouseDialog();
                        }
                    }
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Returning true consumes the long press, so the item click handler does not also
                // fire. Positions out of range return false.
                if (mListView != null && mListView.getCount() > position) {
                    HistoryData itemData = (HistoryData) mListView.getItemAtPosition(position);
                    showDeleteDailog(itemData);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Shows the refresh header, cancels a task that is still running and starts a new one. This
     * way the result of a replaced task is not delivered to the list.
     */
    private void loadData() {
        mListView.onRefreshing();

        if (_dataLoadTask != null && !_dataLoadTask.isCancelled()) {
            _dataLoadTask.cancel(true);
        }
        _dataLoadTask = new DataLoadTask();
        _dataLoadTask.execute();
    }

    private class DataLoadTask extends AsyncTask<Void, Void, List<HistoryData> > {

        @Override
        protected List<HistoryData> doInBackground(Void... params) {
            ArrayList<HistoryData> list = new ArrayList<HistoryData>();
            try {
                // If reading the store throws, the empty list created above is returned and the
                // screen shows its empty state. The stored order is reversed in place before
                // display.
                list = ModelManager.getMyModel().getHouseHistoryRecordFromDB(); 
                Collections.reverse(list);
            } catch (Exception e) {
                
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<HistoryData> result) {
            // When the activity is finishing, the result is dropped and no views are touched.
            if (MyBrowseHistoryActivity.this == null
                    || MyBrowseHistoryActivity.this.isFinishing()) {
                return;
            }
            
            // The list is refilled in place. A non-empty result removes the background, while an
            // empty or null result shows the a_h_s1 empty-state drawable.
            _listData.clear();
            
            if (result != null && result.size() > 0) {
                houseHistoryBg.setBackgroundDrawable(null);
                _listData.addAll(result);
            }else {
                houseHistoryBg.setBackgroundResource(R.drawable.a_h_s1);
            }
            _listItemAdapter.notifyDataSetChanged();
            mListView.onRefreshComplete();
        }
    }
    
    /**
     * 清空浏览历史提示
     */
    public void clearHistory() {

        // With entries present, this asks for confirmation before deleting everything. With none,
        // it shows a notice that has only an OK button. The single mDialog created in initValue is
        // reused, and its texts are set after show.
        if (_listData != null && _listData.size() > 0)

        {
            if (mDialog != null) {
                mDialog.cancel();
                mDialog.show();
                mDialog.setOkBtnText(getString(R.string.confirm));
                mDialog.setCancelBtnText(getString(R.string.cancel));
                mDialog.setTitle(getString(R.string.title));
                mDialog.setMessage(getString(R.string.is_delete_history));
                mDialog.setOkBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        // Confirming deletes every stored record, empties the list and shows the
                        // empty-state background without reloading, then shows a short success
                        // notice.
                        ModelManager.getMyModel().deleteAllHouseHistoryRecord();
                        _listData.clear();
                        houseHistoryBg.setBackgroundResource(R.drawable.a_h_s1);
                        DialogBoxUtil.showDialogInTime(getString(R.string.delete_browse_info_success), 500);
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
                mDialog.setMessage("您的浏览记录为空");
                mDialog.showDefaultOkBtn();
            }
        }
    } 
    
    /**
     * Asks before deleting one entry chosen by long press. A null item shows nothing.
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
                        // the dialog opened, for example through clear-all or a reload. Otherwise
                        // the record is deleted by id and the row is removed without a reload.
                        if (_listData != null && _listData.indexOf(itemData) != -1) {
                            String proId = itemData.getProId();
                            ArrayList<String> deleteProId = new ArrayList<String>();
                            deleteProId.add(proId);
                            ModelManager.getMyModel().deleteHouseHistoryList(deleteProId);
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
     * Confirming deletes the record for the id held in proId, empties the list and reloads it from
     * the store. Cancelling changes nothing.
     */
    private void showDeleteOverdueHouseDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title);
        builder.setMessage(R.string.is_delete_house_resources);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<String> deletelist = new ArrayList<String>();
                deletelist.add(proId);
                ModelManager.getMyModel().deleteHouseHistoryList(deletelist);
                _listData.clear();
                _listItemAdapter.notifyDataSetChanged();
                loadData();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Logs the return event and closes. The header back button calls this too.
     */
    @Override
    public void onBackPressed() {
        ActionLogUtil.setActionEvent(ActionMap.UA_LIST_HISTORY_RETURN);
        finish();
    }
}
