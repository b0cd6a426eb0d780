/*
 * Tests PublishHousesActivity, the new-listing form, which @Before opens from MyHostActivity's
 * publish entry. The form is kept as an ActivityController so each picker screen can be shown on
 * its own and its result handed back with returnResult, and so receivePhotos can take the form
 * through pause, stop, restart and resume around a photo result. chooseCityAndCommunity and then
 * fillRestOfForm fill every field the validation asks for, in that order, because several pickers
 * need a city first. Photos are real PNG files made by photo(), since the form copies the picked
 * files and the waits check the size of the copies.
 */
package com.rentafen.android.haozu.activity.publishActivitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.AlbumActivity;
import com.rentafen.android.haozu.activity.BigPicViewActivity;
import com.rentafen.android.haozu.activity.MyHostActivity;
import com.rentafen.android.haozu.activity.publishingHouse.CommunitySearchActivity;
import com.rentafen.android.haozu.activity.publishingHouse.HouseConfigureAcitvity;
import com.rentafen.android.haozu.activity.publishingHouse.HouseDescribeAcitvity;
import com.rentafen.android.haozu.activity.publishingHouse.HouseFitmentAcitvity;
import com.rentafen.android.haozu.activity.publishingHouse.HouseOrientationsAcitvity;
import com.rentafen.android.haozu.activity.publishingHouse.HousePrivacyAcitvity;
import com.rentafen.android.haozu.activity.publishingHouse.HouseRentalAcitvity;
import com.rentafen.android.haozu.activity.publishingHouse.HouseTypeAcitvity;
import com.rentafen.android.haozu.activity.publishingHouse.PayForPopularizeAcitvity;
import com.rentafen.android.haozu.activity.publishingHouse.PublishSelectCityActivity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.UserStatesModel;
import com.rentafen.android.haozu.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

public class PublishHousesActivityTest extends PublishTestBase {
	/**
	 * A controller rather than only the activity, so that the tests can drive the form's
	 * lifecycle.
	 */
	private ActivityController<PublishHousesActivity> form;

	@Before
	public void openFormFromMyPage() {
		// Set before the form is built, so the form finds external storage mounted from its first
		// lifecycle call on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MyHostActivity my = show(MyHostActivity.class, new Intent());
		my.findViewById(R.id.individual_publish_container).performClick();
		form = build(PublishHousesActivity.class, nextStarted());
	}

	@Test
	public void filledFormUploadsAlbumPhotoThenPublishesAndClearsTheDraft() throws Exception {
		final PublishHousesActivity f = form.get();
		chooseCityAndCommunity();
		fillRestOfForm();

		// The camera button opens the photo choice; the album option starts AlbumActivity with
		// max_size 6, the limit of photos.
		f.findViewById(R.id.camera_button).performClick();
		f.findViewById(R.id.album_button).performClick();
		Intent album = nextStarted();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(6, album.getIntExtra("max_size", 0));
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(photo("picked.png").getPath());
		// Index 0 is the picked photo, so the wait ends once its copy has data.
		receivePhotos(album, new Intent().putExtra("dataList", picked), 0);
		// Two entries: the picked photo and the trailing add tile, whose url is "camera_default"
		// as the later tests show.
		assertEquals(2, f.dataList.size());

		// Publishing shows 发布成功, starts the pay screen with the trimmed title, finishes the form
		// and clears the stored draft to "".
		f.findViewById(R.id.publishing_btn).performClick();
		Intent pay = nextStarted();
		assertEquals(PayForPopularizeAcitvity.class.getName(), pay.getComponent().getClassName());
		assertEquals("发布成功", toast());
		assertEquals("精装两房南北通透", pay.getStringExtra("propTitle"));
		assertEquals(PublishHousesActivity.class.getName(), pay.getStringExtra("fromActivity"));
		assertTrue(f.isFinishing());
		assertEquals("", new SharedPreferencesUtil().getString("publishHouseData"));

		// The server's record holds the community, room count 2 from the 2室1厅 choice and one
		// uploaded image with a dfs_image value.
		JSONObject listing = myListing(pay.getStringExtra("propid"));
		assertEquals("滨江花园", listing.getString("commName"));
		assertEquals("2", listing.getString("roomnum"));
		assertEquals(1, listing.getJSONArray("images").size());
		assertTrue(listing.getJSONArray("images").getJSONObject(0).getString("dfs_image").length() > 0);

		// The next visit starts with an empty form.
		PublishHousesActivity again = show(PublishHousesActivity.class, new Intent());
		assertEquals("", text(again, R.id.publishing_choose_city_num));
	}

	@Test
	public void incompleteFormListsWhatIsMissingAndPickersWaitForACity() throws Exception {
		PublishHousesActivity f = form.get();
		f.findViewById(R.id.publishing_btn).performClick();
		// Each missing field is listed on its own line in form order, from city to phone number.
		assertEquals("请选择城市\n请选择小区\n请输入面积\n请输入租金\n请选择户型\n请选择楼层\n请选择装修\n请选择朝向"
				+ "\n请选择房屋类型\n请选择出租方式\n请选择配置\n请输入房源标题\n请选择隐私选项\n请输入房源描述\n请输入联系人\n请输入电话号码",
				dialogMessage());

		// The fitment and community pickers first ask for a city: each shows a dialog and starts
		// nothing.
		f.findViewById(R.id.publishing_fitment_layout).performClick();
		assertEquals("请先选择城市", dialogMessage());
		f.findViewById(R.id.village_choose).performClick();
		assertEquals("请先选择城市", dialogMessage());
		assertNothingStarted();

		((EditText) f.findViewById(R.id.publishing_rent_num)).setText("30");
		f.findViewById(R.id.publishing_storey_layout).performClick();
		f.myStoreyWheelDialog.setLeftCurrentItem("5");
		f.myStoreyWheelDialog.setRightCurrentItem("3");
		f.myStoreyWheelDialog.findViewById(R.id.buttonsure).performClick();
		f.findViewById(R.id.publishing_btn).performClick();
		assertTrue(dialogMessage(), dialogMessage().contains("\n租金最低额为50元\n请选择户型\n所在楼层数不可以大于总楼层数\n"));
		assertNothingStarted();
	}

	@Test
	public void backSavesTheDraftThatTheNextVisitRestores() throws Exception {
		chooseCityAndCommunity();
		((EditText) form.get().findViewById(R.id.publishing_area_num)).setText("85");
		// Back saves the draft and finishes the form; city id "11" stands for 上海 in the saved
		// values.
		form.get().onBackPressed();
		assertTrue(form.get().isFinishing());
		assertEquals("11", new SharedPreferencesUtil().getString("publishHouseCityid"));

		PublishHousesActivity again = show(PublishHousesActivity.class, new Intent());
		assertEquals("上海", text(again, R.id.publishing_choose_city_num));
		assertEquals("滨江花园", text(again, R.id.publishing_choose_village_num));
		assertEquals("85", text(again, R.id.publishing_area_num));
	}

	@Test
	public void cameraPhotoIsCopiedIntoTheGrid() throws Exception {
		final PublishHousesActivity f = form.get();
		f.findViewById(R.id.camera_button).performClick();
		// The capture intent carries the output file in EXTRA_OUTPUT; the test acts as the camera
		// by moving a PNG to that path.
		f.findViewById(R.id.camera_select_button).performClick();
		Intent camera = nextStarted();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// File.renameTo returns false when the folder is missing, so the parent folders are made
		// first.
		shot.getParentFile().mkdirs();
		photo("shot.png").renameTo(shot);
		receivePhotos(camera, new Intent(), 0);
		// After one camera photo, index 1 is the add tile, and the camera button is gone.
		assertEquals("camera_default", f.dataList.get(1).getUrl());
		assertEquals(View.GONE, f.findViewById(R.id.camera_button).getVisibility());
	}

	@Test
	public void sixPhotosLeaveNoAddTileUntilTheViewerRemovesOne() throws Exception {
		final PublishHousesActivity f = form.get();
		final ArrayList<String> picked = new ArrayList<String>();
		for (int i = 0; i < 6; i++) {
			picked.add(photo("picked" + i + ".png").getPath());
		}
		f.findViewById(R.id.album_button).performClick();
		Intent album = nextStarted();
		// With six photos the wait is on index 5, the last photo, and no add tile follows.
		receivePhotos(album, new Intent().putExtra("dataList", picked), 5);
		assertEquals(6, f.dataList.size());
		String third = f.dataList.get(2).getUrl();

		((GridView) f.findViewById(R.id.myGrid)).performItemClick(null, 2, 0);
		Intent view = nextStarted();
		assertEquals(BigPicViewActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(6, view.getStringArrayListExtra("DetailPics").size());
		BigPicViewActivity viewer = show(BigPicViewActivity.class, view);
		viewer.findViewById(R.id.delete_button).performClick();
		confirm();
		viewer.onBackPressed();
		returnResult(form, view, viewer);
		assertEquals(6, f.dataList.size());
		assertEquals("camera_default", f.dataList.get(5).getUrl());
		assertFalse(f.getIntentArrayList(f.dataList).contains(third));
	}

	@Test
	public void refusedTokenShowsTheServersMessageAndKeepsTheForm() throws Exception {
		chooseCityAndCommunity();
		fillRestOfForm();
		// The token expires before publishing, so the server refuses and the form stays with its
		// data and starts nothing.
		ModelManager.getUserStatesModel().setUserState(UserStatesModel.USER_STATE_TOKEN, "expired");
		final PublishHousesActivity f = form.get();
		f.findViewById(R.id.publishing_btn).performClick();
		waitFor("the error dialog", () -> f.myOkDialog != null && f.myOkDialog.isShowing());
		assertEquals("登录已失效，请重新登录", dialogMessage());
		assertFalse(f.isFinishing());
		assertNothingStarted();
	}

	private void chooseCityAndCommunity() throws Exception {
		PublishHousesActivity f = form.get();
		f.findViewById(R.id.city_choose).performClick();
		Intent request = nextStarted();
		final PublishSelectCityActivity cities = show(PublishSelectCityActivity.class, request);
		final ListView cityList = (ListView) cities.findViewById(R.id.activity_select_city2_lv);
		// The server has two open cities and position 0 is 上海.
		waitFor("open cities", () -> cityList.getCount() == 2);
		cityList.performItemClick(null, 0, 0);
		returnResult(form, request, cities);
		// p_dialog must exist and be hidden: the city's options load has started and ended, which
		// a check of isShowing alone would pass before it began.
		waitFor("the city's publish options", () -> f.p_dialog != null && !f.p_dialog.isShowing());
		assertEquals("上海", text(f, R.id.publishing_choose_city_num));

		f.findViewById(R.id.village_choose).performClick();
		request = nextStarted();
		// The community search receives the chosen city id "11".
		assertEquals("11", request.getStringExtra("cityid"));
		CommunitySearchActivity search = show(CommunitySearchActivity.class, request);
		((EditText) search.findViewById(R.id.comm_autocomp_et_keyword)).setText("滨江");
		final ListView rows = (ListView) search.findViewById(R.id.comm_autocomp_lv_list);
		waitFor("community rows", () -> rows.getCount() > 0);
		rows.performItemClick(null, 0, 0);
		returnResult(form, request, search);
		assertEquals("滨江花园", text(f, R.id.publishing_choose_village_num));
	}

	private void fillRestOfForm() throws Exception {
		PublishHousesActivity f = form.get();
		f.findViewById(R.id.publishing_house_apartment_layout).performClick();
		// The apartment wheel's 2 rooms and 1 hall show as 2室1厅, and the storey wheel's 5 of 18
		// shows as 5/18.
		f.myApartmentWheelDialog.setLeftCurrentItem("2");
		f.myApartmentWheelDialog.setRightCurrentItem("1");
		f.myApartmentWheelDialog.findViewById(R.id.buttonsure).performClick();
		f.findViewById(R.id.publishing_storey_layout).performClick();
		f.myStoreyWheelDialog.setLeftCurrentItem("5");
		f.myStoreyWheelDialog.setRightCurrentItem("18");
		f.myStoreyWheelDialog.findViewById(R.id.buttonsure).performClick();
		assertEquals("2室1厅", text(f, R.id.publishing_house_layout_num));
		assertEquals("5/18", text(f, R.id.publishing_storey_num));

		// Each of these four list pickers takes its first row.
		pickFirst(R.id.publishing_fitment_layout, HouseFitmentAcitvity.class, R.id.house_fitment_listview);
		pickFirst(R.id.publishing_orientations_layout, HouseOrientationsAcitvity.class, R.id.house_orientations_listview);
		pickFirst(R.id.publishing_house_type_layout, HouseTypeAcitvity.class, R.id.house_type_listview);
		pickFirst(R.id.publishing_rental_layout, HouseRentalAcitvity.class, R.id.house_rental_listview);

		f.findViewById(R.id.publishing_configure_layout).performClick();
		Intent request = nextStarted();
		HouseConfigureAcitvity configure = show(HouseConfigureAcitvity.class, request);
		ListView list = (ListView) configure.findViewById(R.id.house_configure_listview);
		// Two configuration rows are toggled, so the result holds two items.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 0);
		configure.findViewById(R.id.house_configure_save).performClick();
		returnResult(form, request, configure);
		assertEquals(2, shadowOf(configure).getResultIntent().getStringArrayListExtra("configure").size());

		f.findViewById(R.id.publishing_house_title_layout).performClick();
		request = nextStarted();
		HouseDescribeAcitvity describe = show(HouseDescribeAcitvity.class, request);
		EditText title = (EditText) describe.findViewById(R.id.house_title_edit);
		// The title field is given focus before typing; with this text the counter reads 15
		// characters left, and the form later shows the title without the outer spaces.
		shadowOf(describe).setCurrentFocus(title);
		title.setText(" 精装两房南北通透 ");
		assertEquals("还可输入15字", text(describe, R.id.house_title_text_num));
		((EditText) describe.findViewById(R.id.house_describe_edit)).setText("近地铁二号线，家电齐全，拎包入住");
		describe.findViewById(R.id.house_describe_save).performClick();
		returnResult(form, request, describe);
		assertEquals("精装两房南北通透", text(f, R.id.publishing_house_title_num));

		f.findViewById(R.id.publishing_privacy_layout).performClick();
		request = nextStarted();
		HousePrivacyAcitvity privacy = show(HousePrivacyAcitvity.class, request);
		// The close option turns off showing the phone number, which the form shows as 不公开手机号.
		privacy.findViewById(R.id.house_privacy_close_layout).performClick();
		returnResult(form, request, privacy);
		assertEquals("不公开手机号", text(f, R.id.publishing_privacy_num));

		((EditText) f.findViewById(R.id.publishing_area_num)).setText("85");
		((EditText) f.findViewById(R.id.publishing_rent_num)).setText("6500");
		((EditText) f.findViewById(R.id.publishing_lessor_num)).setText("王先生");
		((EditText) f.findViewById(R.id.publishing_mobile_num)).setText("13800000000");
		// An empty error message means every field is filled and the form's checks pass.
		assertEquals("", f.getErrorMessage());
	}

	/** The camera or album hands its photos back to the form, which copies them up to the given index. */
	private void receivePhotos(Intent request, Intent result, int last) {
		// The form is paused and stopped before the result and restarted and resumed after it, as
		// when the camera or album covers it; the wait ends once the entry at index last is a file
		// with data.
		form.pause().stop();
		shadowOf(form.get()).receiveResult(request, Activity.RESULT_OK, result);
		form.restart().resume();
		waitFor("the photo copies", () -> new File(form.get().dataList.get(last).getUrl()).length() > 0);
	}

	/**
	 * Taps the form row, checks that it started the given picker, takes the picker's first list
	 * row and hands the result back to the form.
	 */
	private void pickFirst(int row, Class<? extends Activity> picker, int listId) {
		form.get().findViewById(row).performClick();
		Intent request = nextStarted();
		assertEquals(picker.getName(), request.getComponent().getClassName());
		Activity screen = show(picker, request);
		((ListView) screen.findViewById(listId)).performItemClick(null, 0, 0);
		returnResult(form, request, screen);
	}

	static File photo(String name) throws Exception {
		// A 40x30 RGB PNG in the app's cache directory, written with the JVM's ImageIO; a file
		// with the same name is overwritten.
		File file = new File(app().getCacheDir(), name);
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}
}
