/*
 * Lets the user type a search keyword, lists stored history or server suggestions, and turns the
 * chosen entry into filter settings before opening the results host screen. Each text change runs
 * afterTextChanged. An empty box reloads history. Otherwise autoComplete cancels the previous
 * AutoCompleteTask and starts a new one, whose onPostExecute fills adapterData and commData in
 * matching order. A row tap, Enter or the OK button all lead through searchData (writes
 * filterViewModel), saveHistData (stores a CustomSearchData) and toListOrMapActivity (opens
 * AutoCompleteHostActivity and finishes). With no suggestions, OK geocodes the keyword through
 * haozuLocationService, and its onGetPoiResult callback completes the same path.
 */
package com.rentafen.android.haozu.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.FilterViewModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.CustomSearchData;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.service.HaozuLocationService;
import com.rentafen.android.haozu.util.RentafenJsonUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.HttpUtil;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.util.MapManager;
import com.rentafen.android.haozu.view.MyDialog;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKTransitRoutePlan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索关键字输入框
 */
public class AutoCompleteActivity extends BaseActivity {

    private Button btnOk;//确认按钮
    private ImageButton btnClear;//清除按钮
    private EditText etKeyword;//关键字输入框
    private ListView mListView;//自动完成的输出结果
    /**
     * Backs the list with adapterData, so every change to that list needs notifyDataSetChanged
     * before the rows update.
     */
    private ArrayAdapter<String> adapter;
    private final ArrayList<String> adapterData = new ArrayList<String>();//listview显示的数据

    private String cityId;//当前城市ID
    /**
     * Newest suggestion request. It is cancelled before a new one starts and when the box is
     * emptied. A cancelled AsyncTask skips onPostExecute, so an older reply cannot overwrite newer
     * rows.
     */
    protected AutoCompleteTask lastTask;
    /**
     * Holds one map per suggestion row, in row order, so a tapped position indexes it directly.
     * When it is empty, the OK button switches to a geocoding search instead of using the first
     * suggestion.
     */
    private List<Map<String, String>> commData;//搜索结果

    /**
     * Labels collected by the background task in the same order as its result maps; onPostExecute
     * copies them into adapterData.
     */
    private ArrayList<String> seacrhNameList;
    /**
     * Stored history entries as JSON text. A tapped history row's position is parsed from this
     * list into a CustomSearchData, while historyNameList supplies the visible labels.
     */
    private ArrayList<String> historyList;
    private ArrayList<String> historyNameList;
    private MyDialog alertDialog;
    /**
     * Used only for the keyword geocoding fallback; SearchBtnEvents requests its listener on each
     * search and onPause removes it.
     */
    private HaozuLocationService haozuLocationService = null;
    private LinearLayout loadingLayout;

    private TextView titleTv;

    private FilterViewModel filterViewModel;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // The views must be found before initValues sets the adapter on mListView and before
        // initListener attaches handlers, so these three calls stay in this order.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_comm_autocomp);
        findViewsById();
        initValues();
        initListener();
    }

    private void findViewsById() {
        etKeyword = (EditText) findViewById(R.id.comm_autocomp_et_keyword);
        btnClear = (ImageButton) findViewById(R.id.comm_autocomp_btn_clear);
        btnOk = (Button) findViewById(R.id.comm_autocomp_btn_ok);
        mListView = (ListView) findViewById(R.id.comm_autocomp_lv_list);
        titleTv = (TextView) findViewById(R.id.comm_autocomp_title);
        loadingLayout = (LinearLayout) findViewById(R.id.gg_loading_layout);
    }

    private void initValues() {
        filterViewModel = ModelManager.getFilterViewModel("SearchConditionModel.AutoComplete");

        alertDialog = new MyDialog(AutoCompleteActivity.this, "提示信息",
                "此处无房源，请重新输入！");
        // SearchBtnEvents disables btnOk before it may show this dialog, so dismissing the dialog
        // is what turns the button back on.
        alertDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                btnOk.setEnabled(true);
            }
        });
        cityId = ModelManager.getSearchModel().getCityId();
        commData = new ArrayList<Map<String, String>>();
        seacrhNameList = new ArrayList<String>();
        historyList = ModelManager.getSearchHistoryRecordModel().getHistoryList();
        historyNameList = ModelManager.getSearchHistoryRecordModel().getHistory();
        // History labels fill the list first; with no history the list starts empty.
        if (historyNameList != null) {
            adapterData.addAll(historyNameList);
        }
        adapter = new ArrayAdapter<String>(this, R.layout.autocomplete_list_item,
                adapterData);
        mListView.setAdapter(adapter);

    }

    private void initListener() {
        // 清除按钮事件
        btnClear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View arg0) {
                etKeyword.setText("");
            }
        });

        // 确认按钮事件
        btnOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View arg0) {
                hideSoftInput();
                SearchBtnEvents();
            }
        });

        // Enter on key down runs the same search as the OK button and returns true to consume the
        // event; key up and all other keys pass through.
        etKeyword.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    SearchBtnEvents();
                    return true;
                }
                return false;
            }
        });
        etKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void
                    afterTextChanged(final Editable s) {
                String keyword = s.toString().trim();

                // An empty or whitespace-only box (the text is trimmed) cancels any pending
                // lookup, drops suggestions and restores the history view. The history labels are
                // read again, so newly saved entries appear.
                if (keyword.length() == 0) {
                    btnClear.setVisibility(View.GONE);
                    if (lastTask != null) {
                        lastTask.cancel(true);
                    }
                    commData.clear();
                    titleTv.setVisibility(View.VISIBLE);
                    titleTv.setText("历史查询");
                    historyNameList = ModelManager.getSearchHistoryRecordModel().getHistory();
                    adapterData.clear();
                    if (historyNameList != null) {
                        adapterData.addAll(historyNameList);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    btnClear.setVisibility(View.VISIBLE);
                    autoComplete(keyword);
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                    final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                    final int count) {
            }
        });

        // Touching the list hides the keyboard; returning false lets scrolling and item clicks
        // proceed normally.
        mListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                hideSoftInput();
                return false;
            }
        });

        // 列表项点击事件
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view,
                    final int position, final long id) {
                // The title text acts as the mode flag. "历史查询" means rows are history entries and
                // "可能的地点" means rows are suggestions. Any other title leaves name empty and still
                // navigates.
                String title = "";
                if ((titleTv != null) && (titleTv.getText() != null)) {
                    title = titleTv.getText().toString();
                }

                String name = "";
                if ("历史查询".equals(title)) {
                    LogUtil.setEvent(AutoCompleteActivity.this, "click_history_search",
                            "search_index");
                    // The size check skips the parse when the position has no stored entry,
                    // leaving name empty.
                    if ((historyList != null) && (historyList.size() > position)) {

                        CustomSearchData data = JSON.parseObject(historyList.get(position),
                                CustomSearchData.class);

                        filterViewModel.setCustomSearchData(data);

                        if ((data != null) && (data.getText() != null)) {
                            name = data.getText();
                        }
                    }

                } else if ("可能的地点".equals(title)) {
                    LogUtil.setEvent(AutoCompleteActivity.this, "click_suggest",
                            "search_index");
                    // Returns without navigating if the position is outside commData.
                    if ((commData == null) || (commData.size() <= position)) {
                        return;
                    }
                    Map<String, String> map = commData.get(position); // 搜索结果对应的map
                    name = "";
                    String type = map.get("type"); // 区分3中搜索类型
                    String lat = map.get("lat");
                    String lng = map.get("lng");
                    // Only community maps carry an "id" key, so comm_id is null for area and metro
                    // rows, and setCurrentCommunity below runs only for communities.
                    String comm_id = map.get("id");
                    String metro_id = "";
                    String metro_station_id = "";

                    // Both types are reset to 0 first, then adjusted per suggestion type: metro
                    // sets list type 2 and map type 1, area sets map type 2, and communities sets
                    // list type 4.
                    filterViewModel.setSearchInListType((byte) 0);
                    filterViewModel.setSearchMapType((byte) 0);
                    if (type.equalsIgnoreCase("metro")) {
                        metro_id = map.get("metro_id");
                        // The metro label joins station name and line with two spaces, e.g.
                        // station "X" on line "2" becomes "X  2". Area labels join area and block
                        // names the same way.
                        name = map.get("name") + "  " + metro_id;
                        metro_station_id = map.get("metro_station_id");

                        filterViewModel.setSearchInListType((byte) 2);
                        filterViewModel.setSearchMapType((byte) 1);
                    } else if (type.equalsIgnoreCase("area")) {
                        name = map.get("area_name") + "  " + map.get("block_name");

                        filterViewModel.setSearchMapType((byte) 2);
                    } else if (type.equalsIgnoreCase("communities")) {
                        name = map.get("name");

                        filterViewModel.setSearchInListType((byte) 4);
                    }
                    // 搜索(根据点击结果的类型、名字、坐标、城市ID，社区ID、地铁ID、地铁站ID)
                    searchData(type, name, lat, lng, cityId, comm_id, metro_id, metro_station_id);
                    // 保存历史记录
                    saveHistData(type, name, lat, lng, comm_id, metro_id, metro_station_id);
                    if ((comm_id != null) && !comm_id.equals("")) {
                        filterViewModel.setCurrentCommunity(name);
                    }

                    if ((commData != null) && (commData.size() > 0)
                            && (commData.size() > position)) {
                        commData.get(position);

                    }
                }
                toListOrMapActivity(name);
            }
        });

        haozuLocationService = new HaozuLocationService(getApplicationContext());
        haozuLocationService
                .setOnLocationManagerListener(new HaozuLocationService.LocationManagerListener() {
                    @Override
                    public void onLocationGeoPoint(final double latitude,
                            final double longitude) {
                        // skip it.
                    }

                    @Override
                    public void onLocationAddress(final String city, final String district) {
                        // skip it.
                    }

                    @Override
                    public void onLocationPlan(final MKTransitRoutePlan routePlan) {
                        // skip it.
                    }

                    @Override
                    public void onGetPoiResult(final MKPoiResult result) {
                        // Only the first POI is used. A missing point, or a zero latitude or
                        // longitude, counts as no result and shows the no-listings dialog.
                        String lat;
                        String lng;
                        if (result != null) {
                            MKPoiInfo poiInfo = result.getPoi(0);
                            if ((poiInfo == null) || (poiInfo.pt == null)
                                    || (poiInfo.pt.getLatitudeE6() == 0)
                                    || (poiInfo.pt.getLongitudeE6() == 0)) {
                                if (alertDialog != null) {
                                    alertDialog.cancel();
                                    alertDialog.show();
                                    alertDialog.setMessage("此处无房源，请重新输入！");
                                    alertDialog.showDefaultOkBtn();
                                }

                            } else {
                                // Coordinates arrive in millionths of a degree and are rounded to
                                // three decimals: 31230416 / 1000.0 = 31230.416, which rounds to
                                // 31230, and / 1000.0 then gives 31.23.
                                lat = ""
                                        + Math.round(poiInfo.pt.getLatitudeE6() / 1000.0) / 1000.0;
                                lng = ""
                                        + Math.round(poiInfo.pt.getLongitudeE6() / 1000.0)
                                                / 1000.0;

                                // A geocoded keyword is searched as an area with no community or
                                // metro IDs, using the trimmed typed text as its name.
                                filterViewModel
                                        .setSearchInListType((byte) 0);
                                filterViewModel
                                        .setSearchMapType((byte) 0);

                                String keyWord = ("" + etKeyword.getText()).trim();
                                // 搜索
                                searchData("area", keyWord, lat, lng, cityId, "", "", "");
                                // 保存历史记录
                                saveHistData("area", keyWord, lat, lng, "", "", "");

                                toListOrMapActivity(keyWord);
                            }
                        } else {
                            if (alertDialog != null) {
                                alertDialog.cancel();
                                alertDialog.show();
                                alertDialog.setMessage("此处无房源，请重新输入！");
                                alertDialog.showDefaultOkBtn();
                            }
                        }
                        // Runs on every branch, closing the loading view shown by SearchBtnEvents
                        // and re-enabling the button it disabled.
                        loadingLayout.setVisibility(View.GONE);
                        btnOk.setEnabled(true);
                    }
                });

    }

    private void SearchBtnEvents() {
        // Stays disabled until the search ends. It is re-enabled by the dialog's dismiss listener
        // or at the end of onGetPoiResult; the suggestion branch finishes the activity instead.
        btnOk.setEnabled(false);
        LogUtil.setEvent(AutoCompleteActivity.this, "click_search_button",
                "search_index");
        String keyWord = ("" + etKeyword.getText()).trim();
        // An empty keyword shows a prompt and stops here; dismissing that prompt turns the button
        // back on.
        if ((keyWord == null) || keyWord.equals("")) {
            if (alertDialog != null) {
                alertDialog.cancel();
                alertDialog.show();
                alertDialog.setMessage("请输入关键词!");
                alertDialog.showDefaultOkBtn();
            }
            return;
        }
        // With no suggestions, the keyword is geocoded within the current city name. The reply
        // arrives later in onGetPoiResult, which finishes the search.
        if (commData.isEmpty()) {
            loadingLayout.setVisibility(View.VISIBLE); // 添加加载进度
            haozuLocationService.requestLocationListener();
            haozuLocationService.searchAdressByKeyword(ModelManager.getSearchModel()
                    .getCityName(), keyWord);

        } else {
            // Otherwise the first suggestion supplies the type and coordinates, but the typed
            // keyword, not the suggestion's name, is stored as the address and history text. For
            // metro, both list and map types stay 0 here, unlike a tapped metro row, and the area
            // label is written back into the map under "name".
            Map<String, String> map = commData.get(0); // 搜索结果对应的map
            String type = "";
            type = map.get("type"); // 区分3中搜索类型
            String name = "";
            String lat = map.get("lat");
            String lng = map.get("lng");
            String comm_id = "";
            String metro_id = "";
            String metro_station_id = "";

            filterViewModel.setSearchInListType((byte) 0);
            filterViewModel.setSearchMapType((byte) 0);
            if (type.equalsIgnoreCase("metro")) {
                name = map.get("name");
                metro_id = map.get("metro_id");
                comm_id = map.get("id");
                metro_station_id = map.get("metro_station_id");
            } else if (type.equalsIgnoreCase("area")) {
                name = map.get("area_name") + " " + map.get("block_name");
                map.put("name", name);
            } else if (type.equalsIgnoreCase("communities")) {
                name = map.get("name");
                comm_id = map.get("id");

                filterViewModel.setSearchInListType((byte) 4);
            }
            searchData(type, keyWord, lat, lng, cityId, comm_id, metro_id, metro_station_id);
            // 保存历史记录
            saveHistData(type, keyWord, lat, lng, comm_id, metro_id, metro_station_id);
            if ((comm_id != null) && !comm_id.equals("")) {
                filterViewModel.setCurrentCommunity(name);
            }
            toListOrMapActivity(keyWord);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MapManager.pause in onPause.
        MapManager.resume();
        // 获取焦点
        etKeyword.requestFocus();
        // 100毫秒后弹出键盘
        etKeyword.postDelayed(new Runnable() {
            @Override
            public void run() {
                openSoftInput();
            }
        }, 100);

    }

    @Override
    protected void onPause() {

        // 取消定位
        haozuLocationService.removeLocationListener();
        MapManager.pause();
        super.onPause();
    }

    /**
     * @描述：输入关键字自动完成搜索
     */
    protected void autoComplete(final String keyword) {
        if (lastTask != null) {
            lastTask.cancel(true);
        }

        // When offline, only a dialog is shown; the current rows and commData stay as they are.
        if (!AppCommonUtil.isNetworkAvailable(this)) {
            DialogBoxUtil.showDialog("网络不给力");
        } else {
            // Rows are cleared now, but the adapter is notified only in onPostExecute, which
            // appends the new labels to this emptied list.
            if (adapterData != null) {
                adapterData.clear();
            }
            lastTask = new AutoCompleteTask();
            lastTask.execute(keyword);
        }
    }

    /**
     * 修改当前选择的房源类型
     * 
     */
    private void searchData(final String type, final String name, final String lat,
            final String lng, final String cityId, final String comm_id, final String metroId,
            final String metro_station_id) {
        // Writes one selection into the shared filter model. Area and block IDs are always
        // blanked, whatever the type, and "" + name turns a null name into the text "null".
        filterViewModel.setCityId(cityId);
        filterViewModel.setHouseFromType(type);
        filterViewModel.setNearSearch(lat, lng);

        filterViewModel.setAddress("" + name);

        filterViewModel.setAreaId("");
        filterViewModel.setBlockId("");

        filterViewModel.setCommId(comm_id);
        filterViewModel.setMetroId(metroId);
        filterViewModel.setMetroStationId(metro_station_id);
    }

    private void saveHistData(final String type, final String name, final String lat,
            final String lng, final String comm_id, final String metroId,
            final String metro_station_id) {
        // Takes the activity's cityId field rather than a parameter, and passes historyList along
        // with the new entry to be saved.
        CustomSearchData searchData = new CustomSearchData(type, name, lat, lng, cityId, comm_id,
                metroId, metro_station_id);
        ModelManager.getSearchHistoryRecordModel().saveHistroy(historyList, searchData);
    }

    private void toListOrMapActivity(final String keyWord) {
        // Both result screens are flagged for refresh before the host opens. REORDER_TO_FRONT
        // brings an existing AutoCompleteHostActivity instance forward instead of starting a new
        // one, and finish removes this screen so Back does not return to it.
        RentafenApp.getInstance().setSearchListNeedRefresh(true);
        RentafenApp.getInstance().setSearchMapNeedRefresh(true);
        Intent i = new Intent(this, AutoCompleteHostActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.putExtra("keyword", "" + keyWord);
        startActivity(i);
        finish();
    }

    /**
     * @描述：自动补全任务
     */
    protected class AutoCompleteTask extends
            AsyncTask<String, Void, List<Map<String, String>>> {
        @Override
        protected List<Map<String, String>> doInBackground(final String... keywords) {

            // An empty list is returned on any request, status or parse failure; onPostExecute
            // then shows no new rows and hides the title.
            List<Map<String, String>> result = new ArrayList<Map<String, String>>();

            // The request carries the city, the keyword, a page size of 10 and the fixed map_type
            // value, and is sent through HttpUtil.getMethodUseSign.
            HashMap<String, String> pms = new HashMap<String, String>();
            pms.put("cityid", cityId); // 城市ID
            pms.put("kw", keywords[0]); // 关键字
            pms.put("page_size", "10");
            pms.put("map_type", "b");

            String url = HaozuApiUtil.getApiHostNew() + "community.autocomplete";

            String jsonRet = null;
            seacrhNameList.clear();
            try {
                jsonRet = HttpUtil.getMethodUseSign(url, pms);
                if (!RentafenJsonUtil.isStatusOk(jsonRet)) {
                    return result;
                }
            } catch (Exception e) {
                return result;
            }

            seacrhNameList.clear();
            JSONObject data;
            try {
                data = new JSONObject(jsonRet);
            } catch (Exception e) {
                return result;
            }
            // 小区数据过滤
            JSONArray communities = data.optJSONArray("communities");
            if ((communities != null) && (communities.length() != 0)) {
                for (int i = 0, len = communities.length(); i < len; i++) {
                    JSONObject communityItem = communities.optJSONObject(i);
                    if (communityItem != null) {
                        String name = communityItem.optString("name").trim();
                        int props = communityItem.optInt("props");
                        String lat = communityItem.optString("lat").trim();
                        String lng = communityItem.optString("lng").trim();
                        String comm_id = communityItem.optString("id").trim();
                        // Entries lacking coordinates or a name are dropped. props is formatted as
                        // "约 N 套", so 35 becomes "约 35 套".
                        if (!lat.equals("") && !lng.equals("") && (name.length() > 0)) {

                            // -------------------------添加联想出地址
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("name", name);
                            map.put("lat", lat);
                            map.put("lng", lng);
                            map.put("props", String.format("约 %1$d 套", props));
                            map.put("type", "communities");
                            map.put("id", comm_id);
                            result.add(map);
                            seacrhNameList.add(name);

                        }

                    }

                }
            }

            // 地区数据过滤
            JSONArray areaHouses = data.optJSONArray("area");
            if ((areaHouses != null) && (areaHouses.length() != 0)) {
                for (int i = 0, len = areaHouses.length(); i < len; i++) {
                    JSONObject areaHouseItem = areaHouses.optJSONObject(i);
                    if (areaHouseItem != null) {

                        String areaName = areaHouseItem.optString("area_name")
                                .trim();
                        String blockName = areaHouseItem.optString("block_name").trim();
                        String lat = areaHouseItem.optString("lat").trim();
                        String lng = areaHouseItem.optString("lng").trim();
                        // block_name may be empty; only the area name and coordinates are
                        // required.
                        if (!lat.equals("") && !lng.equals("") && (areaName.length() > 0)) {

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("area_name", areaName);
                            map.put("block_name", blockName);
                            map.put("lat", lat);
                            map.put("lng", lng);
                            map.put("type", "area");
                            result.add(map);
                            seacrhNameList.add(areaName + " " + blockName);

                        }

                    }

                }
            }

            // 地铁线路数据过滤
            JSONArray metroHouses = data.optJSONArray("metro");
            if ((metroHouses != null) && (metroHouses.length() != 0)) {
                for (int i = 0, len = metroHouses.length(); i < len; i++) {
                    JSONObject metroHouseItem = metroHouses.optJSONObject(i);
                    if (metroHouseItem != null) {

                        String name = metroHouseItem.optString("name").trim();
                        String line = metroHouseItem.optString("line").trim();
                        String lat = metroHouseItem.optString("lat").trim();
                        String lng = metroHouseItem.optString("lng").trim();
                        String id = metroHouseItem.optString("id").trim();

                        if (!lat.equals("") && !lng.equals("") && (name.length() > 0)) {

                            // The metro "line" is stored under metro_id and the station "id" under
                            // metro_station_id, the keys the click handlers read.
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("name", name);
                            map.put("metro_id", line);
                            map.put("lat", lat);
                            map.put("lng", lng);
                            map.put("type", "metro");
                            map.put("metro_station_id", id);
                            result.add(map);
                            seacrhNameList.add(name + " " + line);
                        }
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(final List<Map<String, String>> result) {
            if ((AutoCompleteActivity.this == null) || AutoCompleteActivity.this.isFinishing()) {
                return;
            }

            // adapterData was emptied in autoComplete before this task started, so the new labels
            // make up the rows.
            if (seacrhNameList != null) {
                adapterData.addAll(seacrhNameList);
            }

            adapter.notifyDataSetChanged();
            if ((result != null) && (result.size() > 0)) {
                // The title may have been hidden by an earlier empty result, so it is shown again.
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText("可能的地点");
            } else {
                titleTv.setVisibility(View.GONE);
            }
            // commData is replaced here, after the rows are refilled, so it holds the same entries
            // in the same order as the labels.
            commData.clear();
            commData.addAll(result);
        }
    }

    private void openSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 弹出键盘
        imm.showSoftInput(etKeyword, 0);
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏键盘
        imm.hideSoftInputFromWindow(etKeyword.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        LogUtil.setEvent(AutoCompleteActivity.this, "click_cancel",
                "search_index");

        finish();
    }

    @Override
    protected void onDestroy() {
        // The dialog null checks elsewhere make later callbacks skip the dialog once this is
        // cleared.
        alertDialog = null;
        super.onDestroy();
    }
}
