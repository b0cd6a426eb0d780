/*
 * Places community markers on the nearby map and reloads them as the user pans. A pan updates the
 * shared center and starts isOutOfCity on a worker thread. That thread reverse-geocodes the center
 * and posts a message code to _handler. On the main thread, _handler shows an out-of-city or
 * no-network toast, or calls loadData. loadData removes old markers, queries communities around
 * the map center in an AsyncTask, and community2MapPoint adds one clickable view per community
 * that opens ListInMapActivity. Pan and zoom counters are reset in onResume and reported in
 * onPause, both driven by NearByMapActivity.
 */
package com.rentafen.android.haozu.activity.map.baidu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.ListInMapActivity;
import com.rentafen.android.haozu.activity.NearByHostActivity;
import com.rentafen.android.haozu.activity.NearByListActivity;
import com.rentafen.android.haozu.model.FilterViewModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Community;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.RentafenJsonUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.util.MapViewUtilsBaidu;
import com.rentafen.android.haozu.view.EnhancedMapView;
import com.rentafen.android.haozu.view.MyToastView;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NearByMapOverlay {

    private EnhancedMapView mMapView;

    private NearByMapActivity mContext;

    private ImageView meImageView;
    /**
     * Created in the constructor, which runs on the main thread from initMapView. Messages sent
     * from the geocoding thread are therefore handled on the UI thread.
     */
    private Handler _handler;
    private ZoomControls zoomControls;
    private int zoomInCount;
    private int zoomOutCount;
    private int moveMapCount;

    /**
     * Message codes shared by isOutOfCity, which sends them, and _handler, which acts on them.
     */
    private final int REFRESHDATA = 1;
    private final int OUTCITY = 2;
    private final int NONETWORK = 3;

    /**
     * Every marker view currently on the map. removeViewBelowThePoint uses it to take them all off
     * again.
     */
    private ArrayList<View> bottomViewList = new ArrayList<View>();
    /**
     * Stays true until the first batch that has coordinates. Only that batch re-centers and zooms
     * the map to fit the markers.
     */
    private boolean isCreate = true;
    /**
     * Filter state stored under the nearby host's key. toCommunityList and isOutOfCity write to
     * it, so the list screens see the community id and address set here.
     */
    private FilterViewModel filterViewModel = ModelManager.getFilterViewModel(NearByHostActivity.SearchConditionModel_key);

    public NearByMapOverlay(Drawable defaultMarker, Context context, MapView mapView, ImageView meImageView) {

        _handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REFRESHDATA:
                        // 地图位置变化，刷新数据
                        RentafenApp.getInstance().setNearbyListNeedRefresh(true);
                        myToastView.setText(mContext.getString(R.string.refreshing));
                        myToastView.show(3000);
                        // The list screen is flagged for reload first, because the communities
                        // around the new center are about to replace the current ones.
                        loadData();
                        break;
                    case OUTCITY:
                        if (msg.obj != null) {
                            myToastView.setText(msg.obj.toString());
                            myToastView.show(3000);
                        }
                        break;
                    case NONETWORK:
                        myToastView.setText(mContext.getString(R.string.no_network));
                        myToastView.show(3000);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        this.meImageView = meImageView;
        // The context must be a NearByMapActivity, or this cast throws.
        mContext = (NearByMapActivity) context;
        // Borrows the activity's toast, so the activity must create myToastView before the
        // overlay. onCreate does this before initMapView.
        myToastView = mContext.myToastView;

        mMapView = (EnhancedMapView) mapView;

        zoomControls = (ZoomControls) mMapView.getZoomControls();
        mMapView.setOnPanChangeListener(new EnhancedMapView.OnPanChangeListener() {
            @Override
            public void onPanChange(MapView view, GeoPoint newCenter, GeoPoint oldCenter) {
                moveMapCount++;
                NearByListActivity.showDistance = false;
                // While any toast is on screen, a pan neither updates tGeoPoint nor starts a
                // lookup. This keeps the refreshing toast from letting repeated pans start more
                // loads.
                if (!mContext.myToastView.isShown()) {
                    if (!AppCommonUtil.isNetworkAvailable(mContext)) {
                        myToastView.setText(mContext.getString(R.string.no_network));
                        myToastView.show(3000);
                    }

                    // Replaces the static reference itself, so the activity's tGeoPoint becomes
                    // the map's own center object.
                    NearByMapActivity.tGeoPoint = newCenter;
                    GeoPoint currentScreanCenter = newCenter;
                    // E6 integers are scaled back to degrees, for example 31230400 becomes
                    // 31.2304.
                    final Double currentLat = currentScreanCenter.getLatitudeE6() / 1E6;
                    final Double currentLng = currentScreanCenter.getLongitudeE6() / 1E6;

                    isOutOfCity(currentLat, currentLng);
                }

            }
        });

        mMapView.setOnZoomChangeListener(new EnhancedMapView.OnZoomChangeListener() {
            @Override
            public void onZoomChange(MapView view, int newZoom, int oldZoom) {
                if (newZoom > oldZoom) {
                    zoomInCount++;
                } else {
                    zoomOutCount++;
                }

                // Zoom-out is disabled at level 11 or below. For example, going from 12 to 11
                // disables it, and going from 11 to 12 enables it again.
                if (mMapView.getZoomLevel() <= 11) {
                    zoomControls.setIsZoomOutEnabled(false);
                } else {
                    zoomControls.setIsZoomOutEnabled(true);
                }
            }
        });
    }

    /**
     * 恢复，记录地图拖动次数和缩放次数
     */
    public void onResume() {
        moveMapCount = 0;
        zoomInCount = 0;
        zoomOutCount = 0;
    }

    /**
     * 停止，记录地图拖动次数和缩放次数
     */
    public void onPause(Context context) {
        // Each counter is logged only if it is above zero, then reset to zero. This way one visit
        // is reported once.
        if (moveMapCount > 0) {
            LogUtil.setEvent(context, "move_map", "nearby_map", moveMapCount);
            moveMapCount = 0;
        }
        if (zoomInCount > 0) {
            LogUtil.setEvent(context, "click_zoom_in", "nearby_map", zoomInCount);
            zoomInCount = 0;
        }
        if (zoomOutCount > 0) {
            LogUtil.setEvent(context, "click_zoom_out", "nearby_map", zoomOutCount);
            zoomOutCount = 0;
        }
    }

    public String getCommidId(JSONObject object) {
        return RentafenJsonUtil.getCommidId(object);
    }

    private View focusView;

    /**
     * The address lookup runs on a plain thread. All UI work is handed to _handler because views
     * must only be touched on the main thread.
     */
    public void isOutOfCity(final Double currentLat, final Double currentLng) {
        if (currentLat != null && currentLng != null) {

            new Thread() {
                public void run() {
                    HashMap<String, String> result = MapViewUtilsBaidu.getAdressFormBaiduApi(currentLat.toString(), currentLng.toString());
                    if (result != null) {
                        // A missing result or an empty address sends no message, so the pan causes
                        // no toast and no reload.
                        String address = result.get("formatted_address");
                        if (address != null && !address.equals("")) {
                            String currentCityName = ModelManager.getSearchFilterModel().getCityNameById(
                                    filterViewModel.getCityId());
                            // 更新当前显示的地址
                            filterViewModel.setAddress(address);
                            // The center counts as inside the city only if the address contains
                            // the city name followed by "市". A null city name always counts as
                            // outside.
                            Message message = new Message();
                            // 判断当前地址里面是否包含当前城市的名字
                            if (currentCityName == null || !address.contains(currentCityName + "市")) {
                                // 显示出城市范围Toast

                                message.what = OUTCITY;
                                message.obj = "已超出" + currentCityName + "范围" + "  ";
                                _handler.sendMessage(message);
                            } else {
                                // 判断是否有网络，没有则显示断网提示
                                if (!AppCommonUtil.isNetworkAvailable(mContext)) {
                                    message.what = NONETWORK;
                                    _handler.sendMessage(message);
                                } else {
                                    message.what = REFRESHDATA;
                                    message.obj = "地图所示位置";
                                    _handler.sendMessage(message);
                                }
                            }
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Markers are removed both before the query and again in onPostExecute. If another load
     * finished in between, only this result's markers remain.
     */
    public void loadData() {
        // 移除之前显示的bottomView
        removeViewBelowThePoint();
        new AsyncTask<Void, Void, List<Community>>() {

            @Override
            protected List<Community> doInBackground(Void... params) {
                GeoPoint center = mMapView.getMapCenter();
                List<Community> communityList = null;
                try {
                    // Coordinates are rounded to three decimals. For example, 31230400 / 1000 =
                    // 31230.4, which rounds to 31230, then / 1000 gives "31.23".
                    String lat = "" + Math.round(center.getLatitudeE6() / 1000.) / 1000.;
                    String lng = "" + Math.round(center.getLongitudeE6() / 1000.) / 1000.;

                    /**
                     * 设置地图上搜索的类型
                     */
                    filterViewModel.setSearchInListType((byte) 0);

                    // The search type 0 set just above applies to this query.
                    communityList = filterViewModel.searchInMap(lat, lng);

                } catch (Exception e) {
                    // Any failure leaves the list null, and onPostExecute reports that as a
                    // network problem.
                    e.printStackTrace();
                }

                return communityList;
            }

            @Override
            protected void onPostExecute(List<Community> communityList) {
                // Results are dropped when the activity is finishing or the network has gone, and
                // the old markers stay removed.
                if (mContext != null && !mContext.isFinishing() && AppCommonUtil.isNetworkAvailable(mContext)) {
                    removeViewBelowThePoint();
                    if (communityList == null) {
                        myToastView.setText(mContext.getString(R.string.net_cannot_use));
                        myToastView.show(3000);
                    } else if (communityList != null) {
                        if (communityList.size() > 0) {
                            // 拉取数据成功，数据残留标记设为否
                            RentafenApp.getInstance().setNearbyMapNeedRefresh(false);
                            community2MapPoint(communityList);
                        } else {
                            // 提示无数据
                            AppCommonUtil.LoadNoDataInMap();
                        }
                        myToastView.dismiss();

                        // 始终保持自己在最前方
                        meImageView.bringToFront();
                    }
                }
            }
        }.execute();
    }

    private void community2MapPoint(List<Community> communityList) {
        if (communityList == null || communityList.size() == 0) {
            return;
        }
        GeoPoint minGeoPoint = null;
        GeoPoint maxGeoPoint = null;
        // Walks the list backwards, so the list's first community is added to the map last.
        for (int i = communityList.size() - 1; i >= 0; i--) {
            final Community community = communityList.get(i);
            Double lat = community.getLat();
            Double lng = community.getLng();
            Integer props = community.getProps();
            // Communities without coordinates get no marker and play no part in the fitted bounds.
            if (lat == null || lng == null) {
                continue;
            }
            GeoPoint geoPoint = new GeoPoint((int) (lat * 1000000), (int) (lng * 1000000));
            // The bounding points are picked by longitude alone. Their latitudes are whatever
            // those two points have, not the true latitude extremes.
            if (isCreate) {

                if (minGeoPoint == null) {
                    minGeoPoint = geoPoint;
                }

                if (maxGeoPoint == null) {
                    maxGeoPoint = geoPoint;
                }

                if (geoPoint.getLongitudeE6() < minGeoPoint.getLongitudeE6()) {
                    minGeoPoint = geoPoint;
                }
                if (geoPoint.getLongitudeE6() > maxGeoPoint.getLongitudeE6()) {
                    maxGeoPoint = geoPoint;
                }
            }

            MyOverlayItem overlayitem = new MyOverlayItem(geoPoint, String.valueOf(props), 0);

            View pointButtomView = View.inflate(mContext, R.layout.view_activity_map_point_buttom, null);
            pointButtomView.findViewById(R.id.text);
            MapView.LayoutParams pointButtomLayoutParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, geoPoint, 0, 0,
                    MapView.LayoutParams.BOTTOM_CENTER);

            TextView tv = (TextView) pointButtomView.findViewById(R.id.text);
            tv.getPaint().setFakeBoldText(true);

            int textSize = 12;
            // Counts above 99 show as "99+" in 11-point text, and the rest show the number at 12.
            if (props > 99) {
                textSize = 11;
            } else {
                textSize = 12;
            }
            tv.setTextSize(textSize);
            tv.setText(props > 99 ? "99+" : "" + props);
            mMapView.addView(pointButtomView, pointButtomLayoutParams);
            pointButtomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All markers are raised first and then the tapped one, so the tapped marker
                    // ends up above the others.
                    for (View view : bottomViewList) {
                        view.bringToFront();
                    }
                    ActionLogUtil.setActionEvent(ActionMap.UA_MAP_NEARBY_ANNOTATION);
                    // Only one marker stays selected: the previously focused one is deselected
                    // before the new one is marked.
                    if (focusView != null) {
                        TextView preTv = (TextView) focusView.findViewById(R.id.text);
                        preTv.setSelected(false);
                    }
                    TextView tv = (TextView) v.findViewById(R.id.text);
                    tv.setSelected(true);
                    v.bringToFront();// 点击此覆盖物，显示在最前面
                    if (zoomControls != null) {
                        zoomControls.bringToFront();
                    }
                    focusView = v;
                    LogUtil.setEvent(v.getContext(), "click_annotation", "nearby_map");
                    toCommunityList(community);
                }
            });

            pointButtomView.setTag(overlayitem);

            bottomViewList.add(pointButtomView);
        }

        // 将缩放控件添加到最前面
        if (zoomControls != null) {
            zoomControls.bringToFront();
        }

        if (isCreate && (minGeoPoint != null && maxGeoPoint != null)) {
            isCreate = false;
            GeoPoint geoPoint = new GeoPoint((minGeoPoint.getLatitudeE6() + maxGeoPoint.getLatitudeE6()) / 2,
                    (minGeoPoint.getLongitudeE6() + maxGeoPoint.getLongitudeE6()) / 2);
            // 根据中心位置调整地图
            mMapView.getController().animateTo(geoPoint);
            // replace map span
            int distanceLat = Math.abs(maxGeoPoint.getLatitudeE6() - minGeoPoint.getLatitudeE6());
            int distanceLng = Math.abs(maxGeoPoint.getLongitudeE6() - minGeoPoint.getLongitudeE6());
            // Adds a 20% margin to each span. For example, a latitude span of 10000 becomes
            // 10000/5 + 10000 = 12000.
            mMapView.getController().zoomToSpan(distanceLat / 5 + distanceLat, distanceLng / 5 + distanceLng);
        }
    }

    private void removeViewBelowThePoint() {
        for (int i = 0; i < bottomViewList.size(); i++) {
            mMapView.removeView(bottomViewList.get(i));
        }
        // Clearing after removal keeps the list matched to what is on the map, so the next load
        // does not remove stale views twice.
        bottomViewList.clear();
    }

    /**
     * Stored as each marker view's tag. title holds the house count as text, and id is always 0
     * here.
     */
    class MyOverlayItem {
        public GeoPoint point;
        public String title;
        public int id;
        public int index;

        public MyOverlayItem(GeoPoint point, String title, int id) {
            this.point = point;
            this.title = title;
            this.id = id;
        }
    }

    /**
     * Assigned in the constructor from the activity, so it is the same toast that
     * NearByMapActivity shows.
     */
    private MyToastView myToastView;

    /**
     * Sets the community id on the nearby host's filter model before opening the list for that community.
     */
    private void toCommunityList(Community data) {
        String commName = data.getName();
        String totalNumber = "" + data.getProps();
        Integer comm_id = data.getId();
        // 这个地方的comm发生了变更
        filterViewModel.setCommId("" + comm_id);

        // The intent carries only the name and count as strings. The community id reaches the list
        // through filterViewModel, set just above.
        Intent intent = new Intent(mContext, ListInMapActivity.class);
        intent.putExtra("mCommName", commName);
        intent.putExtra("totalNumber", totalNumber);

        intent.putExtra("bp", ActionMap.NEARBY_MAP_HOUSE);

        intent.putExtra("fromActivity", NearByMapActivity.class.getName());
        mContext.startActivity(intent);

    }
}
