/*
 * Lets the user pick a residential community by typing a keyword. Each text change cancels the
 * previous lookup and starts an AsyncTask that requests matching communities for the current city
 * id, then filters and formats them into string maps. Those maps replace the contents of
 * mapDataList, which PublishCommunityAdapter displays. The task and the activity share
 * mapDataList, and only onPostExecute changes it, on the UI thread. Tapping a row returns its name
 * and id to the caller with RESULT_OK; Cancel finishes without a result.
 */
package com.rentafen.android.haozu.activity.publishingHouse;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.RentafenJsonUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.HttpUtil;
import com.rentafen.android.haozu.util.ToolUtil;
import com.rentafen.android.haozu.view.adapter.PublishCommunityAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunitySearchActivity extends BaseActivity {
    private EditText etKeyword;
    private Button btnCancel;
    private ImageButton btnClear;
    private ListView mListView;
    /**
     * The most recently started lookup, kept so the next keystroke can cancel it; null until the
     * first text change.
     */
    private AutoCompleteTask lastTask;
    /**
     * Backing list handed to the adapter in initValue; it is cleared and refilled in place rather
     * than replaced, so the adapter keeps seeing the same list object.
     */
    private List<Map<String, String>> mapDataList = new ArrayList<Map<String, String>>();
    /**
     * Defaults to the city id from the shared search model when the activity is constructed;
     * initValue replaces it when the launching intent carries a "cityid" extra.
     */
    private String cityId = ModelManager.getSearchModel().getCityId();
    private PublishCommunityAdapter publishCommunityAdapter;
    private ProgressBar progressBar;
    /**
     * Shown only when a finished lookup returns no matches for a non-blank keyword.
     */
    private TextView messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_search);
        // Views must be bound before initValue and initListener, which both dereference them.
        findViewsById();
        initValue();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logs the page-view and selection events each time the screen comes to the foreground,
        // including on return from another screen.
        ActionLogUtil.setActionEvent_ot(ActionMap.UA_PUBLISH_SECLECT_COMM_ONVIEW);
        ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_SECLECT_COMM_CHECK);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActionLogUtil.setActionEvent_dt(ActionMap.UA_PUBLISH_SECLECT_COMM_OFFVIEW);
    }

    private void findViewsById() {
        etKeyword = (EditText) findViewById(R.id.comm_autocomp_et_keyword);
        // Puts focus in the keyword box as soon as the screen opens.
        etKeyword.requestFocus();
        btnClear = (ImageButton) findViewById(R.id.comm_autocomp_btn_clear);
        btnCancel = (Button) findViewById(R.id.comm_autocomp_btn_cancel);
        mListView = (ListView) findViewById(R.id.comm_autocomp_lv_list);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        messageText = (TextView) findViewById(R.id.message_text);
    }

    private void initValue() {
        Intent intent = getIntent();
        if (intent.hasExtra("cityid")) {
            cityId = intent.getStringExtra("cityid");
        }
        publishCommunityAdapter = new PublishCommunityAdapter(this, mapDataList);
        mListView.setAdapter(publishCommunityAdapter);
    }

    private void initListener() {
        etKeyword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Logs only on the initial press; returning false leaves the EditText to handle
                // the touch itself, so focusing and cursor placement still happen.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_SECLECT_COMM_CHECK);
                }

                return false;
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which starts a lookup with an empty
                // keyword.
                etKeyword.setText("");
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_SECLECT_COMM_CANCEL);
                // The keyboard is hidden before finishing, and no result is set, so the caller
                // receives RESULT_CANCELED.
                hideSoftInput();
                CommunitySearchActivity.this.finish();
            }
        });

        etKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each keystroke issues a request; the trimmed keyword may
                // be empty.
                String keyword = s.toString().trim();
                autoComplete(keyword);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps on positions past the end of the data list.
                if (position < mapDataList.size()) {
                    ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_SECLECT_COMM_MATCH);
                    Map<String, String> map = mapDataList.get(position);
                    Intent intent = new Intent();
                    // Returns the tapped community's name and id as string extras; both keys are
                    // always filled by doInBackground.
                    intent.putExtra("name", "" + map.get("name"));
                    intent.putExtra("id", "" + map.get("id"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the keyboard; returning false lets scrolling and
                // item clicks proceed.
                hideSoftInput();
                return false;
            }
        });
    }

    private void openSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(etKeyword, 0);
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etKeyword.getWindowToken(), 0);
    }

    /**
     * The previous lookup is cancelled first, even when the network turns out to be down, so at
     * most one task in lastTask can still update the list.
     */
    protected void autoComplete(String keyword) {
        if (lastTask != null) {
            lastTask.cancel(true);
        }

        if (!AppCommonUtil.isNetworkAvailable(this)) {
            // Without a network only a dialog is shown and the current rows stay as they were.
            DialogBoxUtil.showDialog("网络不给力");
        } else {
            lastTask = new AutoCompleteTask();
            lastTask.execute(keyword);
        }
    }

    /**
     * Runs the autocomplete request off the UI thread and returns a list of row maps, or null to
     * mean the current list should be left untouched.
     */
    protected class AutoCompleteTask extends AsyncTask<String, Void, List<Map<String, String>>> {

        @Override
        protected List<Map<String, String>> doInBackground(String... params) {
            List<Map<String, String>> tMapDataList = new ArrayList<Map<String, String>>();

            HashMap<String, String> apiParams = new HashMap<String, String>();
            // Request parameters are the city id, the typed keyword, a limit of 16 results and a
            // fixed map_type value.
            apiParams.put("cityid", cityId);
            apiParams.put("keyword", params[0]);
            apiParams.put("limit", "16");
            apiParams.put("map_type", "b");

            String searchUrl = HaozuApiUtil.getHaozuApiHostNew() + "community.autocomplete";

            JSONObject json;
            try {
                // A non-ok status or any exception while requesting or parsing yields null, so a
                // failed lookup never clears the list.
                String resultJson = HttpUtil.getMethodUseSign(searchUrl, apiParams);
                ToolUtil.log("resultJson:" + resultJson);
                if (!RentafenJsonUtil.isStatusOk(resultJson)) {
                    return null;
                }

                json = new JSONObject(resultJson);
            } catch (Exception e) {
                return null;
            }

            // A missing or empty "communities" array yields an empty list, which clears the rows
            // and, for a non-blank keyword, shows the no-match message.
            JSONArray communities = json.optJSONArray("communities");
            if (communities != null && communities.length() != 0) {
                for (int i = 0; i < communities.length(); i++) {
                    JSONObject community = communities.optJSONObject(i);

                    if (community != null) {
                        String name = community.optString("name").trim();
                        int props = community.optInt("props");
                        String lat = community.optString("lat").trim();
                        String lng = community.optString("lng").trim();
                        String comm_id = community.optString("id").trim();
                        String address = community.optString("address");
                        // Entries lacking either coordinate are skipped, as are entries whose
                        // trimmed name is empty.
                        if (lat.equals("") || lng.equals("")) {
                            continue;
                        }

                        if (name.length() > 0) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("name", name);
                            map.put("lat", lat);
                            map.put("lng", lng);
                            // props defaults to 0 when absent; a value of 120 becomes "约 120 套".
                            map.put("props", String.format("约 %1$d 套", props));
                            map.put("type", "communities");

                            // The id comes from optString, so a missing id is stored as an empty
                            // string.
                            map.put("id", comm_id);
                            map.put("address", address);

                            tMapDataList.add(map);
                        }
                    }
                }
            }

            // A task cancelled while its request was in flight discards its rows so they cannot
            // replace the newer lookup's results.
            if (isCancelled()) {
                tMapDataList = null;
            }

            return tMapDataList;
        }

        @Override
        protected void onPostExecute(List<Map<String, String>> result) {
            // Skips the update if the activity is already finishing, for example after a row was
            // picked.
            if (CommunitySearchActivity.this == null || CommunitySearchActivity.this.isFinishing()) {
                return;
            }

            if (result != null) {
                // Refills the shared list in place and then tells the adapter to redraw.
                mapDataList.clear();
                mapDataList.addAll(result);
                publishCommunityAdapter.notifyDataSetChanged();

                // The message appears only for zero results with a non-blank keyword, so an empty
                // search box shows an empty list without it.
                if (mapDataList.size() == 0 && !("" + etKeyword.getText()).trim().equals("")) {
                    messageText.setVisibility(View.VISIBLE);
                } else {
                    messageText.setVisibility(View.GONE);
                }
            }
        }
    }
}
