/*
 * Shows one residential community's details from the JSON string passed in the launching intent
 * under "detailJson". onCreate binds the views. parserCommunity then reads the JSON's "community"
 * object into a Community and feeds up to ten photo URLs to a gallery with position dots. It fills
 * the text sections through a map keyed by view id and loads a static map image when coordinates
 * are present. Three long text sections get a fixed height estimated from character count, and
 * taps on their toggle text, or on the content once it is known to overflow, expand or collapse
 * them. The field hasLatLng is shared state: textValueMap clears it, and the map steps read it
 * afterwards.
 */
package com.rentafen.android.haozu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.map.baidu.DetailMapActivity;
import com.rentafen.android.haozu.model.entity.Community;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.ImageManager2;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.view.GalleryPoint;
import com.rentafen.android.haozu.view.MyGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoQuDetailActivity extends BaseActivity {

	private MyGallery mMyGallery;
	private GalleryPoint mGalleryPoint;

	private RelativeLayout mapLayout;
	private LinearLayout linearLayout3;
	private LinearLayout linearLayout5;
	private LinearLayout linearLayout6;
	private TextView peitao_title;
	private TextView xiangqingTextView;
	private String jsonString;
	private ImageView mapImage;
	private TextView trac_content;
	private TextView peitao_content;
	private TextView zhoubian_content;
	private String c_name;
	private TextView xiangQ_tilte;
	private TextView zhouB_title;
	/**
	 * Starts true and is cleared by textValueMap when latitude or longitude is null, empty or "0";
	 * it must be set before the map steps in parserCommunity read it.
	 */
	private boolean hasLatLng = true;
	private int peiTaoNum;
	private int xiangQNum;
	private int zhouBianNum;
	/**
	 * Photo URLs the gallery shows; onResume uses its size to restore the selection after the
	 * full-screen viewer closes.
	 */
	private ArrayList<String> houseURLs;

	private TextView peitao_zhankai_text;
	private ImageView peitao_zhankai_image;
	private TextView xiangQ_zhankai_text;
	private ImageView xiangQ_zhankai_image;
	private TextView zhouB_zhankai_text;
	private ImageView zhouB_zhankai_image;
	/**
	 * Upper bound on photos taken from the community, applied in housePicList.
	 */
	private final int MAXSHOWPHOTONUMBERS = 10;
	/**
	 * Collects the same capped URLs that housePicList returns; it is appended to, never cleared,
	 * on each call.
	 */
	private ArrayList<String> bigHouseUrls = new ArrayList<String>();
	private ScrollView mScrollView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xiaoqu_datail_for_have_pic);

		mScrollView = (ScrollView) findViewById(R.id.activity_detail_scroll_view);
		mGalleryPoint = (GalleryPoint) findViewById(R.id.xiaoqu_gallery_point);
		mMyGallery = (MyGallery) findViewById(R.id.xiaoqu_gallery);
		mapImage = (ImageView) findViewById(R.id.xiaoqu_map_image);
		// init must run before parsing, since textViewValue hides sections through the layouts it
		// binds.
		init();
		jsonString = getIntent().getStringExtra("detailJson");
		parserCommunity(jsonString);
		// Binds the toggle-text listeners; initListener, reached during parsing, adds listeners on
		// the content views themselves.
		upOrDownListener();
		backListener();

	}

	/**
	 * 将detail字符串转换为Json，并且将主要内容显示在界面上
	 * 
	 * @param jsonString
	 *            展示小区详细的Json整字符串形式
	 */
	private void parserCommunity(final String jsonString) {
		// Any exception here, such as malformed JSON, a missing "community" key or a null photo
		// list, closes the screen through finish().
		try {
			String mCommunityJson = new JSONObject(jsonString)
					.getString("community");
			Community mCommunity = JSON.parseObject(mCommunityJson,
					Community.class);
			final ArrayList<String> mHousePhotosURLs = housePicList(mCommunity);
			// housePicList never returns null, so an empty list goes to the else branch, where
			// onPublishProgress hides the gallery container.
			if (mHousePhotosURLs != null && mHousePhotosURLs.size() != 0) {

				mGalleryPoint.setVisibility(View.VISIBLE);

				onPublishProgress(2, mHousePhotosURLs); // 加载图片
				mMyGallery
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								LogUtil.setEvent(XiaoQuDetailActivity.this,
										"click_img", "CommunityDetail");

								ActionLogUtil.setActionEvent(ActionMap.UA_COMM_IMAGE_TOP);

								if (mHousePhotosURLs != null
										&& mHousePhotosURLs.size() > 0) {
									Intent intent = new Intent(
											XiaoQuDetailActivity.this,
											BigPicViewActivity.class);

									intent.putStringArrayListExtra(
											"DetailPics", mHousePhotosURLs);
									// Gallery positions start at size*5 and can exceed the photo
									// count, so the remainder maps them back to a photo index;
									// with 4 photos, position 22 opens photo 2.
									intent.putExtra("selectIndex", position
											% mHousePhotosURLs.size());
									startActivity(intent);
								}

							}
						});

				mMyGallery
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(
									AdapterView<?> parent, View view,
									int position, long id) {
								mGalleryPoint.setActivatePoint(position);
								ActionLogUtil.setActionEvent(ActionMap.UA_COMM_SLIDE_IMAGE);

							}

							@Override
							public void onNothingSelected(
									AdapterView<?> parent) {
							}

						});
				if (mHousePhotosURLs != null && mHousePhotosURLs.size() > 0) {
					mGalleryPoint.setPointCount(mHousePhotosURLs.size());
				}
			} else {
				onPublishProgress(2, mHousePhotosURLs);
			}
			// Text must be built before the map step because textValueMap is what sets hasLatLng.
			onPublishProgress(1, textValueMap(mCommunity));

			if (hasLatLng) {
				// getMapImage calls toString on lat and lng, which is reached only while hasLatLng
				// is true, so both are non-null here.
				String url = getMapImage(mCommunity);
				if (url != null) {
					ImageManager2.from().displayImage(mapImage, url,
							R.drawable.c1_r12_c2);

					mapListener(mCommunityJson);
				} else {
					// A coordinate of a single space passes the hasLatLng test but makes
					// getMapImage return null, so the map block is hidden here instead.
					mapLayout.setVisibility(View.GONE);
					linearLayout6.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			finish();

		}
	}

	/**
	 * Routes parsed data to the views: eventId 1 takes the id-to-text map from textValueMap,
	 * eventId 2 the photo URL list; a null value is ignored.
	 */
	private void onPublishProgress(int eventId, Object value) {
		if (value != null) {
			if (eventId == 1) {// 小区的文字内容加载
				Map<Integer, String> textMap = (Map<Integer, String>) value;
				if (!hasLatLng) {
					findViewById(R.id.layout_map).setVisibility(View.GONE);
				}
				setValueInView(textMap);

			} else if (eventId == 2) {

				houseURLs = (ArrayList<String>) value;
				if (houseURLs != null && houseURLs.size() != 0) {
					findViewById(R.id.xiaoqu_rGallery)
							.setBackgroundResource(R.drawable.hz2_r156_c109);

					mMyGallery.setData(houseURLs);
					mGalleryPoint.setVisibility(View.VISIBLE);
					// Starting at size*5, a multiple of the count, selects the first photo; with 4
					// photos the selection is 20, and 20 % 4 = 0.
					if (houseURLs.size() == 1)
						mMyGallery.setSelection(0);
					else
						mMyGallery.setSelection(houseURLs.size() * 5);
				} else {
					// With no photos the whole gallery container is removed from the layout.
					findViewById(R.id.xiaoqu_rGallery).setVisibility(View.GONE);

				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// While a finger moves, the scroll view is asked not to take over the gesture; on release
		// it may intercept again.
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mScrollView.requestDisallowInterceptTouchEvent(true);
			break;

		case MotionEvent.ACTION_UP:
			mScrollView.requestDisallowInterceptTouchEvent(false);
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActionLogUtil.setActionEvent_ot(ActionMap.UA_COMM_ONVIEW);

		// BigPicViewActivity.lastIndex holds the photo index last shown in the viewer, or -1 when
		// there is nothing to restore.
		if (BigPicViewActivity.lastIndex != -1) {
			if (houseURLs != null && houseURLs.size() > 0) {
				if (houseURLs.size() == 1) {
					mMyGallery.setSelection(0);
				} else {
					// Adds the viewer's index to the same size*5 base used at start; with 4 photos
					// and lastIndex 3 the selection is 23, which is photo 3.
					mMyGallery.setSelection(houseURLs.size() * 5
							+ BigPicViewActivity.lastIndex);
				}

				// Resetting to -1 makes the restore happen once per return from the viewer.
				BigPicViewActivity.lastIndex = -1;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ImageManager2.from().stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mMyGallery != null) {

			mMyGallery = null;
		}

	}

	/**
	 * 获取所要展示的组件并赋值给变量，其中有些变量在后面设置回监听或设置点击间距时需要
	 */
	private void init() {
		linearLayout5 = (LinearLayout) findViewById(R.id.linear5);
		linearLayout6 = (LinearLayout) findViewById(R.id.linear6);
		linearLayout3 = (LinearLayout) findViewById(R.id.linear3);
		mapLayout = (RelativeLayout) findViewById(R.id.layout_map);
		trac_content = (TextView) findViewById(R.id.xiaoqu_zhoubian_content_traffic);
		peitao_content = (TextView) findViewById(R.id.xiaoqu_peitao_content);
		zhoubian_content = (TextView) findViewById(R.id.xiaoqu_zhoubian_content);
		peitao_content.setClickable(false);
		peitao_title = (TextView) findViewById(R.id.xiaoqu_peitao_name);
		xiangQ_tilte = (TextView) findViewById(R.id.xiaoqu_xiangqing_title);
		zhouB_title = (TextView) findViewById(R.id.xiaoqu_zhoubian_title);
		xiangqingTextView = (TextView) findViewById(R.id.xiaoqu_xiangqing_content);
	}

	/**
	 * 对需要展开收起的组件设置监听（实现收起和展开的事件）
	 */
	private void upOrDownListener() {
		// Each call uses the toggle text view as both the click target and the label; the last
		// argument is the collapsed line limit, matching the one used by showDetailDescribe and
		// initListener.
		upOrDown(R.id.xiaoqu_peitao_content, R.id.xiaoqu_peitao_zhankai_text,
				R.id.xiaoqu_peitao_zhankai_text, R.id.jiantou, 3);
		upOrDown(R.id.xiaoqu_xiangqing_content,
				R.id.xiaoqu_xq_zhankai_text, R.id.xiaoqu_xq_zhankai_text,
				R.id.xiaoqu_xq_jiantou, 10);
		upOrDown(R.id.xiaoqu_zhoubian_content,
				R.id.xiaoqu_zhoubian_zhankai_text,
				R.id.xiaoqu_zhoubian_zhankai_text, R.id.xiaoqu_zhoubian_jiantou,
				5);
	}

	/**
	 * 获取小区图片的URL，最多MAXSHOWPHOTONUMBERS张
	 * 
	 * @return 小区图片URL的集合
	 * 
	 * @throws JSONException
	 */
	private ArrayList<String> housePicList(Community mCommunity)
			throws JSONException {
		ArrayList<String> mHousePhotosURLs = new ArrayList<String>();
		List<String> list = mCommunity.getPhotos();
		// Takes at most the first MAXSHOWPHOTONUMBERS entries; with 14 photos only indexes 0 to 9
		// are kept.
		for (int i = 0; i < list.size() && i < MAXSHOWPHOTONUMBERS; i++) {
			String url = list.get(i);
			bigHouseUrls.add(url);
			mHousePhotosURLs.add(url);
		}
		// Also stored in the field, so later code sees the list even before onPublishProgress
		// runs.
		houseURLs = mHousePhotosURLs;
		return mHousePhotosURLs;
	}

	/**
	 * 调用方法给所有小区的内容赋值
	 * 
	 * @param textMap
	 *            包含所有内容的MAP
	 */
	private void setValueInView(Map<Integer, String> textMap) {
		textViewValue(textMap, R.id.xiaoqu_text, true);
		textViewValue(textMap, R.id.xiaoqu_address);
		textViewValue(textMap, R.id.xiaoqu_map_address);
		textViewValue(textMap, R.id.xiaoqu_wuye_type);
		textViewValue(textMap, R.id.xiaoqu_finish_time);
		textViewValue(textMap, R.id.xiaoqu_parking);
		textViewValue(textMap, R.id.xiaoqu_peitao_content);
		textViewValue(textMap, R.id.xiaoqu_xiangqing_content);
		textViewValue(textMap, R.id.xiaoqu_zhoubian_content);
		textViewValue(textMap, R.id.xiaoqu_zhoubian_content_traffic);

		// Heights are estimated only after the text is set above, because showDetailDescribe reads
		// each view's current text.
		showDetailDescribe(R.id.xiaoqu_peitao_content, 3);
		showDetailDescribe(R.id.xiaoqu_xiangqing_content, 10);
		showDetailDescribe(R.id.xiaoqu_zhoubian_content, 5);
		// initListener posts checks that run after layout, when real line counts are known.
		initListener();

	}

	/**
	 * 给小区的单个内容赋值
	 * 
	 * @param MapValue
	 *            包含所有内容的MAP
	 * @param textViewId
	 *            内容显示位置对应的资源id
	 * @param bold
	 *            显示内容是否加粗（未使用）
	 */
	private TextView textViewValue(Map<Integer, String> MapValue,
			int textViewId, boolean bold) {
		return textViewValue(MapValue, textViewId);
	}

	private TextView textViewValue(Map<Integer, String> MapValue, int textViewId) {
		// A key missing from the map yields null, which is not equal to "", so setText(null) runs
		// and the view stays visible.
		String textValue = MapValue.get(textViewId);
		TextView textView = (TextView) findViewById(textViewId);
		// Only an exact empty string hides a view; getNotNullValue turns empty fields into "-", so
		// address, property type, completion date and parking are never hidden this way.
		if (!"".equals(textValue)) {
			textView.setText(textValue);
		} else {
			if (textViewId == R.id.xiaoqu_peitao_content) {
				linearLayout3.setVisibility(View.GONE);
				peitao_title.setVisibility(View.GONE);
			} else if (textViewId == R.id.xiaoqu_xiangqing_content) {
				findViewById(R.id.linear4).setVisibility(View.GONE);
				xiangQ_tilte.setVisibility(View.GONE);
			} else if (textViewId == R.id.xiaoqu_zhoubian_content) {
				linearLayout5.setVisibility(View.GONE);
				findViewById(R.id.xiaoqu_zhoubian_content).setVisibility(
						View.GONE);
				zhouB_title.setVisibility(View.GONE);
				trac_content.setVisibility(View.GONE);
			}
			textView.setVisibility(View.GONE);

		}
		return textView;
	}

	/**
	 * 获取所有文字并用Map来存储
	 * 
	 * @param mC
	 *            小区实体
	 * @return 包含所有文字的Map
	 */
	private Map<Integer, String> textValueMap(Community mC) {
		Map<Integer, String> MapValue = new HashMap<Integer, String>();

		// Coordinates count as missing when null, empty or exactly "0"; a value like "0.0" still
		// counts as present.
		if (mC.getLat() == null || mC.getLng() == null
				|| mC.getLat().toString().equals("")
				|| mC.getLat().toString().equals("0")
				|| mC.getLng().toString().equals("")
				|| mC.getLng().toString().equals("0")) {
			hasLatLng = false;
		}
		// The name is stored without getNotNullValue, so a null name goes into the map as null.
		c_name = mC.getName();
		MapValue.put(R.id.xiaoqu_text, c_name);
		String value = getNotNullValue(mC.getAddress());
		MapValue.put(R.id.xiaoqu_address, value);
		MapValue.put(R.id.xiaoqu_map_address, value);
		value = getNotNullValue(mC.getHousetype());
		// The prefixes are added after getNotNullValue, so an empty property type shows as
		// "物业类型：-".
		MapValue.put(R.id.xiaoqu_wuye_type, "物业类型：" + value);
		value = getNotNullValue(mC.getCompletion());
		MapValue.put(R.id.xiaoqu_finish_time, "竣工日期：" + value);
		value = getNotNullValue(mC.getParking());
		MapValue.put(R.id.xiaoqu_parking, "停车位：" + value);
		// A null in any of these four fields is treated as empty, so textViewValue hides that
		// section.
		value = mC.getIntro() == null ? "" : mC.getIntro();
		xiangQNum = value.trim().length();
		MapValue.put(R.id.xiaoqu_xiangqing_content, value);
		value = mC.getFacilities() == null ? "" : mC.getFacilities();
		peiTaoNum = value.trim().length();
		MapValue.put(R.id.xiaoqu_peitao_content, value);
		value = mC.getSideother() == null ? "" : mC.getSideother();
		// HTML line breaks in either spelling become newlines, which calculateBlankLines then
		// counts when estimating the section height.
		if (value.contains("<br />") || value.contains("<br/>")) {
			value = value.replaceAll("<br />", "\n").replaceAll("<br/>", "\n");
		}

		zhouBianNum = value.trim().length();
		MapValue.put(R.id.xiaoqu_zhoubian_content, value);
		value = mC.getCommtraffic() == null ? "" : mC.getCommtraffic();
		if (value.contains("<br />") || value.contains("<br/>")) {
			value = value.replaceAll("<br />", "\n").replaceAll("<br/>", "\n");
		}

		// Spacing around separators: "、" gets a space before it, and each "." becomes " . ", so
		// "A.B" is stored as "A . B".
		if (value.contains("、")) {
			value = value.replaceAll("、", " 、");
		}
		if (value.contains(".")) {
			value = value.replace(".", " . ");
		}

		MapValue.put(R.id.xiaoqu_zhoubian_content_traffic, value);

		return MapValue;
	}

	/**
	 * 对某内容为空的处理
	 * 
	 * @param o
	 *            字段值
	 * @return 为空或null时返回"-"，否则返回字段值的字符串
	 */
	private String getNotNullValue(Object o) {
		// Both the empty string and null become "-"; any other object, including whitespace, is
		// returned through toString.
		if ("".equals(o))
			o = "-";
		o = o == null ? "-" : o;
		return o.toString();
	}

	/**
	 * 处理展开和收起
	 * 
	 * @param ContentViewid
	 *            对应内容组件id
	 * @param contentViewListenerid
	 *            监听器绑定组件id
	 * @param zhangKTextViewid
	 *            显示“展开”或“收起”文字组件id
	 * @param xiangQJianTouImgeViewid
	 *            显示箭头图片组件id
	 * @param lineNum
	 *            预设展开的行数
	 */

	private void upOrDown(final int ContentViewid,
			int contentViewListenerid, int zhangKTextViewid,
			int xiangQJianTouImgeViewid, final int lineNum) {
		// Can be called several times for the same section; each call replaces the click listener
		// on the given view, and all calls share the same toggle rule.
		final TextView xiangQContentView = (TextView) findViewById(ContentViewid);
		final TextView zhangKTextView = (TextView) findViewById(zhangKTextViewid);
		final ImageView xiangQJianTouImgeView = (ImageView) findViewById(xiangQJianTouImgeViewid);
		findViewById(contentViewListenerid).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int wvHeight = xiangQContentView.getHeight();
						// A fixed height equal to the measured height means the section is
						// collapsed, so it expands to WRAP_CONTENT; after expansion the params
						// hold WRAP_CONTENT, which never equals a pixel height, so the next tap
						// collapses.
						if (xiangQContentView.getLayoutParams().height == wvHeight) {
							xiangQContentView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
							xiangQContentView.requestLayout();
							xiangQJianTouImgeView.setImageDrawable(getResources()
									.getDrawable(R.drawable.a_s1_61_));
							zhangKTextView.setText("收起");
						} else {
							xiangQContentView.getText().toString();

							int txHight;
							int lines = xiangQContentView.getLineCount();

							// Collapsed height is the smaller of the real line count and the
							// limit, times the line height; with a limit of 3 and 40 px lines, 8
							// lines give 120 px and 2 lines give 80 px.
							if (lines > lineNum) {
								int len = xiangQContentView.getLineHeight();
								txHight = lineNum * len;
							} else {
								int len = xiangQContentView.getLineHeight();
								txHight = lines * len;
							}
							xiangQContentView.getLayoutParams().height = txHight;
							xiangQContentView.requestLayout();
							xiangQJianTouImgeView.setImageDrawable(getResources()
									.getDrawable(R.drawable.a_s1_58_));
							zhangKTextView.setText("展开");
						}
					}
				});
	}

	/**
	 * 展示所有需要展开和收起的控件展开的高度
	 * 
	 * @param id
	 *            控件ID
	 * @param LineNum
	 *            最多展开的行数
	 */
	private void showDetailDescribe(int id, int LineNum) {
		TextView wv = (TextView) findViewById(id);
		String text = wv.getText().toString();
		int txHight;
		// Estimates lines before layout at 20 characters per line, plus one per run of line
		// breaks; 50 characters with one break give 50/20+1+1 = 4 lines.
		int lines = text.length() / 20 + 1;
		int blankLines = calculateBlankLines(text);
		 lines += blankLines;
		
		// Above the limit the height is the limit times the line height; otherwise one extra line
		// is added, so the 4-line example gets 5 line heights with limit 5 and 3 with limit 3.
		if (lines > LineNum) {
			txHight = LineNum * wv.getLineHeight();
		} else {
			txHight = (lines + 1) * wv.getLineHeight();
		}
		wv.getLayoutParams().height = txHight;
		wv.requestLayout();
	}

	private int calculateBlankLines(String text) {
		int numbers = 0;
		// The + makes a run such as "\r\n\n" count as one break.
		Pattern p = Pattern.compile("[\r\n]+");// 正则匹配"\r\n"
		Matcher m = p.matcher(text);
		while (m.find()) {
			numbers++;
		}
		return numbers;
	}

	private void initListener() {
		this.peitao_zhankai_text = (TextView) findViewById(R.id.xiaoqu_peitao_zhankai_text);
		this.peitao_zhankai_image = (ImageView) findViewById(R.id.jiantou);

		this.xiangQ_zhankai_text = (TextView) findViewById(R.id.xiaoqu_xq_zhankai_text);
		this.xiangQ_zhankai_image = (ImageView) findViewById(R.id.xiaoqu_xq_jiantou);

		this.zhouB_zhankai_text = (TextView) findViewById(R.id.xiaoqu_zhoubian_zhankai_text);
		this.zhouB_zhankai_image = (ImageView) findViewById(R.id.xiaoqu_zhoubian_jiantou);

		// post defers the check until the view has been laid out, when getLineCount reflects the
		// real wrapping.
		this.peitao_content.post(new Runnable() {
			@Override
			public void run() {
				if (peitao_content.getLineCount() > 3) {
					peitao_zhankai_image.setVisibility(View.VISIBLE);
					peitao_zhankai_text.setVisibility(View.VISIBLE);
					// init made this content non-clickable; it is enabled only once the text runs
					// past three lines.
					peitao_content.setClickable(true);

					// Registers the content view itself as a second tap target for the same
					// toggle.
					upOrDown(R.id.xiaoqu_peitao_content,
							R.id.xiaoqu_peitao_content,
							R.id.xiaoqu_peitao_zhankai_text, R.id.jiantou, 3);
				}
			}
		});

		this.xiangqingTextView.post(new Runnable() {
			@Override
			public void run() {
				if (xiangqingTextView.getLineCount() > 10) {
					xiangQ_zhankai_image.setVisibility(View.VISIBLE);
					xiangQ_zhankai_text.setVisibility(View.VISIBLE);

					upOrDown(R.id.xiaoqu_xiangqing_content,
							R.id.xiaoqu_xiangqing_content,
							R.id.xiaoqu_xq_zhankai_text, R.id.xiaoqu_xq_jiantou,
							10);
				}
			}
		});

		this.zhoubian_content.post(new Runnable() {
			@Override
			public void run() {
				if (zhoubian_content.getLineCount() > 5) {
					zhouB_zhankai_image.setVisibility(View.VISIBLE);
					zhouB_zhankai_text.setVisibility(View.VISIBLE);

					upOrDown(R.id.xiaoqu_zhoubian_content,
							R.id.xiaoqu_zhoubian_content,
							R.id.xiaoqu_zhoubian_zhankai_text,
							R.id.xiaoqu_zhoubian_jiantou, 5);
				}
			}
		});

	}

	/**
	 * 据经纬度拼接URL来下载地图图片
	 * 
	 * 
	 * @return 拼接好的URL或NULL
	 */
	private String getMapImage(Community c) {
		String lat = c.getLat().toString();
		String lng = c.getLng().toString();
		// Rejects an empty string, a single space or "0" for either coordinate and returns null,
		// so the caller hides the map block.
		if (lat.equals("") || lat.equals(" ") || lat.equals("0")
				|| "0".equals(lat) || lng.equals("") || lng.equals(" ")
				|| lng.equals("0") || "0".equals(lng)) {
			return null;
		} else {

			// Builds a static map image request with the marker at longitude,latitude, zoom 16,
			// and a size of 320 by 130 dp converted to pixels.
			String url = "http://api.map.baidu.com/staticimage?markers=" + lng
					+ "," + lat + "&zoom=16&" + "width="
					+ AppCommonUtil.dip2px(this, 320.0F)
					+ "&height="
					+ AppCommonUtil.dip2px(this, 130.0F)
					+ "&markerStyles=-1,http://static.example/material/get/c62e4c8de21683a9251d7e51107f2891.png,-1";
			return url;
		}

	}

	/**
	 * 点击小区地图图片跳转到该小区地图
	 */
	private void mapListener(final String mCommunityJson) {
		mapLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(XiaoQuDetailActivity.this,
						DetailMapActivity.class);
				// Passes the raw community JSON on, not the parsed object.
				intent.putExtra("community", mCommunityJson);
				XiaoQuDetailActivity.this.startActivity(intent);
			}
		});
	}

	private void backListener() {
		findViewById(R.id.to_xiaoqu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// On low memory the screen closes itself.
		this.finish();
	}

	@Override
	public void onBackPressed() {
		// Logs the return action before closing; the header back button routes here too.
		ActionLogUtil.setActionEvent(ActionMap.UA_COMM_RETURN);
		finish();
	}

}
