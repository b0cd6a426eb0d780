/*
 * Parses the "detailJson" extra twice: into the raw property object, which the screen reads field
 * by field, and into a Property entity, which gives the id for favourites, calls and history.
 * onCreate finds the views, fills them, wires the clicks, starts the recommendation request and
 * saves the browse record on a separate thread, in that order, and closes at once if either parse
 * fails. Clicks open other screens and hand them pieces of the same JSON: the community for the
 * map, the whole detail for messaging, and recommendParams for the full recommendation list.
 */
package com.rentafen.android.haozu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.activity.map.baidu.DetailMapActivity;
import com.rentafen.android.haozu.model.FavoriteHouseModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.DateUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.ImageManager2;
import com.rentafen.android.haozu.util.SharedPreferencesUtil;
import com.rentafen.android.haozu.view.GalleryPoint;
import com.rentafen.android.haozu.view.MyDialog;
import com.rentafen.android.haozu.view.MyGallery;
import com.rentafen.android.haozu.view.adapter.HouseListAdapter;
import com.rentafen.anjukelib.apinew.common.RentafenCommonApi;
import com.rentafen.anjukelib.apinew.common.entity.ShortUrl;
import com.rentafen.share.view.ShareDialog;
import com.rentafen.zufang.api.utils.ApiClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * One listing, read from the "detailJson" extra ({"property":{...}}). Photos, facts, community,
 * address map, description, the landlord's phone and message, share, favourite and the
 * "also viewed" recommendations.
 */
public class HouseDetailActivity extends BaseActivity {

	/**
	 * Collapsed height of the description; the expand toggle compares getMaxLines with this value.
	 */
	private static final int DES_LINES = 4;

	private String detailJson;
	private JSONObject propertyJson;
	private Property mProperty;
	/**
	 * Filled once in showProperty; gallery positions are mapped into it with a modulo.
	 */
	private ArrayList<String> photoUrls = new ArrayList<String>();

	private MyGallery mMyGallery;
	private GalleryPoint mGalleryPoint;
	private ImageButton btnFavorite;
	private TextView desText;
	private View loadingLayout;
	private FavoriteHouseModel favoriteHouseModel;
	private PopupWindow popupFavorite;
	private PopupWindow popupUnFavorite;
	private ShareDialog shareDialog;
	/**
	 * Holds city and property id, filled in loadRecommend and handed whole to
	 * RecommendListActivity; the limit goes only into a copy.
	 */
	private HashMap<String, String> recommendParams = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail_for_picture);

		detailJson = getIntent().getStringExtra("detailJson");
		try {
			// Throws when the extra is missing or not JSON, and the catch below treats that like a
			// missing property.
			propertyJson = JSONObject.parseObject(detailJson).getJSONObject("property");
			mProperty = JSON.parseObject(propertyJson.toJSONString(), Property.class);
		} catch (Exception e) {
			propertyJson = null;
		}
		// Stops here so none of the code below meets a null property.
		if (propertyJson == null || mProperty == null) {
			DialogBoxUtil.showDialog("数据加载异常，请稍后再试...");
			finish();
			return;
		}

		// The views must be found before showProperty fills them and before initListener attaches
		// to them.
		findViewsById();
		showProperty();
		initListener();
		loadRecommend();

		// 存贮浏览记录
		final String proId = mProperty.getId();
		new Thread() {
			public void run() {
				ModelManager.getMyModel().saveHouseHistory(proId, detailJson);
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the event in onPause to mark when viewing starts and ends.
		ActionLogUtil.setActionEvent_ot(ActionMap.UA_PROP_ONVIEW);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActionLogUtil.setActionEvent_dt(ActionMap.UA_PROP_OFFVIEW);
		// Stops pending image loads once the screen leaves the foreground.
		ImageManager2.from().stop();
	}

	@Override
	public void onBackPressed() {
		// The back button in the title bar also comes here, so both ways out log the same event.
		ActionLogUtil.setActionEvent(ActionMap.UA_PROP_RETURN);
		finish();
	}

	private void findViewsById() {
		mMyGallery = (MyGallery) findViewById(R.id.gallery);
		mGalleryPoint = (GalleryPoint) findViewById(R.id.gallery_point);
		btnFavorite = (ImageButton) findViewById(R.id.btfavorite);
		desText = (TextView) findViewById(R.id.prop_des);
		loadingLayout = findViewById(R.id.detail_loading);
	}

	private void showProperty() {
		// Either object may be absent; each use below checks for null.
		JSONObject community = propertyJson.getJSONObject("community");
		JSONObject landlord = propertyJson.getJSONObject("landlord");

		setText(R.id.prop_title, propertyJson.getString("title"));
		setText(R.id.prop_total_price, propertyJson.getString("price"));
		setText(R.id.prop_rent_type, propertyJson.getString("renttype"));
		// Missing parts become "-", e.g. roomnum 2, hallnum 1 and no toiletnum give "2室1厅-卫".
		setText(R.id.prop_type, notNull(propertyJson.getString("roomnum")) + "室"
				+ notNull(propertyJson.getString("hallnum")) + "厅"
				+ notNull(propertyJson.getString("toiletnum")) + "卫");
		setText(R.id.fitment, propertyJson.getString("fitment"));
		setText(R.id.prop_area, notNull(propertyJson.getString("area_num")) + "平米");
		// E.g. floor 5 of 18 gives "5/18层".
		setText(R.id.prop_floor, notNull(propertyJson.getString("floor")) + "/"
				+ notNull(propertyJson.getString("totalfloor")) + "层");
		setText(R.id.prop_toward, propertyJson.getString("toward"));
		setText(R.id.prop_des, propertyJson.getString("description"));
		if (community != null) {
			setText(R.id.prop_community, community.getString("name"));
			setText(R.id.prop_address_name1, propertyJson.getString("address"));
			// Without coordinates the map entry is hidden; the click handler repeats this check.
			if (community.getString("lat") == null || community.getString("lng") == null) {
				findViewById(R.id.prop_address_map).setVisibility(View.GONE);
			}
		}

		String phone = landlord == null ? null : landlord.getString("mobile");
		if (landlord != null) {
			setText(R.id.broker_name, landlord.getString("name"));
		}
		// A missing or empty number hides the call button and asks the user to leave a message.
		if (phone != null && phone.length() > 0) {
			setText(R.id.for_pic_broker_tel1, phone);
		} else {
			findViewById(R.id.calltel).setVisibility(View.GONE);
			setText(R.id.for_pic_broker_tel1, "房东未公开电话，请留言");
		}

		// 房源照片，没有照片列表时用列表图
		JSONArray photos = propertyJson.getJSONArray("photos");
		// The photos array wins over the single "photo" field; with neither, the gallery is
		// hidden.
		if (photos != null) {
			for (int i = 0; i < photos.size(); i++) {
				photoUrls.add(photos.getString(i));
			}
		} else if (propertyJson.getString("photo") != null) {
			photoUrls.add(propertyJson.getString("photo"));
		}
		if (photoUrls.size() > 0) {
			mMyGallery.setData(photoUrls);
			mGalleryPoint.setPointCount(photoUrls.size());
			// One photo starts at 0; with more, the start is size times 5, e.g. 20 for 4 photos,
			// which the listeners map by modulo to the first photo.
			mMyGallery.setSelection(photoUrls.size() == 1 ? 0 : photoUrls.size() * 5);
		} else {
			findViewById(R.id.rGallery).setVisibility(View.GONE);
		}

		favoriteHouseModel = new FavoriteHouseModel(this);
		// Sets the button's state from the stored favourites.
		favoriteHouseModel.isFavoriteHouse(mProperty.getId(), btnFavorite);
		// Both popups are built once and reused on every toggle.
		popupFavorite = createPopup(getString(R.string.add_favorite));
		popupUnFavorite = createPopup(getString(R.string.delete_favorite));
	}

	private PopupWindow createPopup(String text) {
		TextView view = (TextView) getLayoutInflater().inflate(R.layout.view_popup_favorite, null);
		view.setText(text);
		return new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text == null ? "-" : text);
	}

	private String notNull(String s) {
		return s == null ? "-" : s;
	}

	private void initListener() {
		findViewById(R.id.detail_back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mMyGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ActionLogUtil.setActionEvent(ActionMap.UA_PROP_SLIDE_IMAGE);
				Intent intent = new Intent(HouseDetailActivity.this, BigPicViewActivity.class);
				intent.putStringArrayListExtra("DetailPics", photoUrls);
				// E.g. position 22 with 4 photos opens photo index 2.
				intent.putExtra("selectIndex", position % photoUrls.size());
				startActivity(intent);
			}
		});
		mMyGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mGalleryPoint.setActivatePoint(position % photoUrls.size());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		btnFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked before the toggle, so a house already saved logs the unfavourite event.
				ActionLogUtil.setActionEvent(favoriteHouseModel.isFavoriteHouse(mProperty.getId())
						? ActionMap.UA_PROP_UNFAVORITE : ActionMap.UA_PROP_FAVORITE);
				favoriteHouseModel.favoriteHouse(HouseDetailActivity.this, mProperty,
						propertyJson.toJSONString(), btnFavorite, popupFavorite, popupUnFavorite);
			}
		});

		findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionLogUtil.setActionEvent(ActionMap.UA_PROP_SHARE_CLICK);
				share();
			}
		});

		findViewById(R.id.up_and_down).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView upAndDown = (TextView) v;
				// At DES_LINES the text expands without limit and the label becomes "收起";
				// otherwise it folds back to DES_LINES.
				if (desText.getMaxLines() == DES_LINES) {
					ActionLogUtil.setActionEvent(ActionMap.UA_PROP_UNFOLD);
					desText.setMaxLines(Integer.MAX_VALUE);
					upAndDown.setText("收起");
				} else {
					ActionLogUtil.setActionEvent(ActionMap.UA_PROP_RETRACT);
					desText.setMaxLines(DES_LINES);
					upAndDown.setText("展开");
				}
			}
		});

		findViewById(R.id.rl_community).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionLogUtil.setActionEvent(ActionMap.UA_PROP_COMMBTN);
				openCommunity();
			}
		});

		findViewById(R.id.prop_address_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject community = propertyJson.getJSONObject("community");
				// Read again on each click; without coordinates the tap does nothing.
				if (community == null || community.getString("lat") == null
						|| community.getString("lng") == null) {
					return;
				}
				ActionLogUtil.setActionEvent(ActionMap.UA_PROP_LOCATION);
				Intent intent = new Intent(HouseDetailActivity.this, DetailMapActivity.class);
				intent.putExtra("community", community.toJSONString());
				startActivity(intent);
			}
		});

		findViewById(R.id.calltel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionLogUtil.setActionEvent(ActionMap.UA_PROP_CLICK_CALL);
				callLandlord();
			}
		});

		findViewById(R.id.broker_info_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HouseDetailActivity.this, SendSmsActivity.class);
				// Passes the whole detail JSON unchanged.
				intent.putExtra("houseDetail", detailJson);
				startActivity(intent);
			}
		});

		findViewById(R.id.house_detail_rl_recommend_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HouseDetailActivity.this, RecommendListActivity.class);
				intent.putExtra("params", recommendParams);
				startActivity(intent);
			}
		});
	}

	/**
	 * 拨打房东电话：记录通话历史，并写下CallStatusReceive挂断后读取的值
	 */
	private void callLandlord() {
		// The call button is hidden in showProperty when the number is missing or empty, so a
		// click here comes only with a landlord and a number.
		final String phone = propertyJson.getJSONObject("landlord").getString("mobile");
		final MyDialog dialog = new MyDialog(this, getString(R.string.call_phone_dialog_title),
				getString(R.string.is_call_phone) + phone);
		dialog.setOkBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ActionLogUtil.setActionEvent(ActionMap.UA_PROP_SUBMIT_CALL);
				SharedPreferencesUtil sp = new SharedPreferencesUtil();
				// Written before the dialer opens, with "call_has_send_valid_log" reset to false
				// for this new call.
				sp.saveString("call_broker_datetime",
						new SimpleDateFormat(DateUtil.DATE_TIME_FORMAT).format(new Date()));
				sp.saveString("call_phone_number", phone);
				sp.saveString("call_property_id", mProperty.getId());
				sp.saveBoolean("call_has_send_valid_log", false);
				ModelManager.getMyModel().perpareForBrokerInfoStore(mProperty.getId(), detailJson);
				// Tells the call history screen its list is out of date.
				RentafenApp.getInstance().setMyCallHistoryNeedRefresh(true);
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
			}
		});
		dialog.setCancelBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionLogUtil.setActionEvent(ActionMap.UA_PROP_CANCEL_CALL);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void openCommunity() {
		JSONObject community = propertyJson.getJSONObject("community");
		// Without a community id the tap does nothing.
		if (community == null || community.getString("id") == null) {
			return;
		}
		final String commId = community.getString("id");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				loadingLayout.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(Void... params) {
				// Runs on the background thread; the result may be null.
				return ModelManager.getSearchModel().getCoummunityById(commId);
			}

			@Override
			protected void onPostExecute(String result) {
				loadingLayout.setVisibility(View.GONE);
				try {
					// A null or malformed reply throws inside the try and falls through to the
					// dialog below.
					if (JSONObject.parseObject(result).getJSONObject("community") != null) {
						Intent intent = new Intent(HouseDetailActivity.this, XiaoQuDetailActivity.class);
						intent.putExtra("detailJson", result);
						startActivity(intent);
						return;
					}
				} catch (Exception e) {
				}
				DialogBoxUtil.showDialog(getString(R.string.net_cannot_use));
			}
		}.execute();
	}

	private void share() {
		final String url = "http://m.housing.example/rent/view/" + mProperty.getId() + "?from=";
		final String title = notNull(propertyJson.getString("title"));
		final String description = notNull(propertyJson.getString("price")) + "元/月";
		shareDialog = ShareDialog.showShareDialog(this, "我在租房看到一套房源：" + title + " ", url,
				"YOUR_WX_APP_ID", null, new ShareDialog.ShareShortUrlInterface() {
					@Override
					public void prepareOnView() {
						loadingLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public ShareResult getShortUrl(String webPageUrl) {
						if (!AppCommonUtil.isNetworkAvailable(HouseDetailActivity.this)) {
							return new ShareResult(ShareState.NOCONNECT, null);
						}
						ShortUrl shortUrl = RentafenCommonApi.getInstance(HouseDetailActivity.this,
								"YOUR_API_KEY", "YOUR_API_SECRET").getShortUrl(webPageUrl);
						if (shortUrl == null || !shortUrl.isStatusOk()) {
							return new ShareResult(ShareState.STATENOTOK, null);
						}
						return new ShareResult(ShareState.STATEISOK, shortUrl.getShort_url());
					}

					@Override
					public void finishOnView(ShareResult result) {
						loadingLayout.setVisibility(View.GONE);
						// Every state other than STATEISOK ends in the failure toast.
						if (result == null || result.shareState != ShareState.STATEISOK) {
							Toast.makeText(HouseDetailActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
						}
					}
				}, new ShareDialog.ShareOnClickListener() {
					@Override
					public void onWxhyClick() {
						ActionLogUtil.setActionEvent(ActionMap.UA_PROP_SHARE_WEIXIN);
						// The three share buttons send the same title and price text and differ
						// only in share type; both chat targets log the same event.
						shareDialog.setShareParam(title, description, null, ShareDialog.ShareType.WXHY);
						shareDialog.goShare(url);
					}

					@Override
					public void onWxpyqClick() {
						ActionLogUtil.setActionEvent(ActionMap.UA_PROP_SHARE_WEIXIN);
						shareDialog.setShareParam(title, description, null, ShareDialog.ShareType.WXPYQ);
						shareDialog.goShare(url);
					}

					@Override
					public void onMsgClick() {
						ActionLogUtil.setActionEvent(ActionMap.UA_PROP_SHARE_SMS);
						shareDialog.setShareParam(title, description, null, ShareDialog.ShareType.MESSAGE);
						shareDialog.goShare(url);
					}

					@Override
					public void onCancleClick() {
					}
				});
	}

	/**
	 * 猜你喜欢：看过此房的人还看过的房源
	 */
	private void loadRecommend() {
		recommendParams.put("city_id", ModelManager.getSearchModel().getCityId());
		recommendParams.put("prop_id", mProperty.getId());
		final HashMap<String, String> params = new HashMap<String, String>(recommendParams);
		// The limit of 3 goes only into this copy, so the full list screen gets the params without
		// it.
		params.put("limit", "3");
		new AsyncTask<Void, Void, JSONArray>() {
			@Override
			protected JSONArray doInBackground(Void... arg) {
				try {
					JSONObject rsp = JSONObject.parseObject(ApiClient.getRestRentafenApiV5().getGuessLike(params));
					// Only status "ok" counts; any other status, a missing field or an exception
					// leaves null.
					if ("ok".equals(rsp.getString("status"))) {
						return rsp.getJSONObject("results").getJSONArray("properties");
					}
				} catch (Exception e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(JSONArray properties) {
				// The screen may have closed while the request ran; no results leaves the section
				// hidden.
				if (isFinishing() || properties == null || properties.size() == 0) {
					return;
				}
				LinearLayout recommendLayout = (LinearLayout) findViewById(R.id.house_detail_ll_recommend);
				List<Property> list = new ArrayList<Property>();
				for (int i = 0; i < properties.size(); i++) {
					// Parsed to Property only for the adapter; the raw strings are kept for the
					// click below.
					list.add(JSON.parseObject(properties.getString(i), Property.class));
				}
				HouseListAdapter adapter = new HouseListAdapter(HouseDetailActivity.this, list);
				for (int i = 0; i < list.size(); i++) {
					// Wrapped in {"property":...}, the shape onCreate reads from "detailJson".
					final String json = "{\"property\":" + properties.getString(i) + "}";
					// The adapter only builds row views here; they go into a plain LinearLayout,
					// so nothing is recycled.
					View row = adapter.getView(i, null, recommendLayout);
					row.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(HouseDetailActivity.this, HouseDetailActivity.class);
							intent.putExtra("detailJson", json);
							intent.putExtra("fromActivity", "Recommend");
							startActivity(intent);
						}
					});
					recommendLayout.addView(row);
				}
				// The divider, the rows and the "more" button appear only once at least one result
				// came back.
				findViewById(R.id.section1).setVisibility(View.VISIBLE);
				recommendLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.house_detail_rl_recommend_more).setVisibility(View.VISIBLE);
			}
		}.execute();
	}
}
