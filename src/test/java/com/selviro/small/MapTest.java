/*
 * Robolectric tests of the gatherings map tab and its place search, checked through the markers on
 * the map. Each test publishes gatherings on the stub server with publish, signs in as another
 * member and opens the tab at a location. It then compares the set of gathering ids the markers
 * carry, read by shown, with the ids it expects. The helpers go, map and search reach the tab's
 * views and the search screen. reset clears the location, geocode and suggestion test hooks after
 * every test, because those hooks are static and would otherwise leak into the next test.
 */
package com.selviro.small;

import static com.selviro.small.GatheringTest.returnTo;
import static com.selviro.small.GatheringTest.root;
import static com.selviro.small.GatheringTest.signIn;
import static com.selviro.small.GatheringTest.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selviro.small.activity.MainActivity;
import com.selviro.small.activity.SreachActivityActivity;
import com.selviro.small.dto.UserDTO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/** Job 17: nearby gatherings on the map, and the place search. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	static {
		// Runs once when the class loads, before any test, so the stub environment is ready for
		// the first test.
		Stub.init();
	}

	/**
	 * The L makes HOUR a long, so products such as 30 * 24 * HOUR (2,592,000,000 ms) stay in long
	 * arithmetic and do not overflow int.
	 */
	static final long HOUR = 3600 * 1000L;

	@After
	public void after() {
		// Also called at the start of noLocatingWhilePaused, so a test can begin with no fix
		// whatever ran before it.
		reset();
	}

	static void reset() {
		LocationClient.setTestLocation(null);
		GeoCoder.setTestGeoCodeResult(null);
		GeoCoder.setTestReverseGeoCodeResult(null);
		// The suggestions hook gets an empty list, not null, so the search has a list to serve
		// even when a test sets none.
		SuggestionSearch.setTestSuggestions(new ArrayList<SuggestionResult.SuggestionInfo>());
	}

	/** A gathering published on the server, which keeps its place for the map: its id. */
	static int publish(UserDTO host, String subject, double lat, double lng, String amount, String type, long start) {
		// Both dates use the local time zone, the same one the card's time text is checked
		// against.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Every gathering runs exactly three hours. The geo field is longitude first: lat 30.271,
		// lng 120.151 is sent as "120.151,30.271".
		String reply = Stub.post("/activity/publish", "token", host.getToken(), "subject", subject, "content", subject,
				"startDate", f.format(start), "stopDate", f.format(start + 3 * HOUR), "addr", "西湖区", "detailAddr", "一号",
				"gender", "ALL", "actType", type, "amount", amount, "geo", lng + "," + lat);
		// The reply's "data" field holds the new gathering's id.
		return new Gson().fromJson(reply, JsonObject.class).get("data").getAsInt();
	}

	/** The gatherings tab's view (the other tabs have title buttons of the same ids). */
	static View go(MainActivity main) {
		// Title buttons share ids across tabs, so this climbs from the map view to the child of
		// fl_main_content. Later clicks are then scoped to this tab alone. It requires ll_map_view
		// to sit below fl_main_content.
		View v = main.findViewById(R.id.ll_map_view);
		while (((View) v.getParent()).getId() != R.id.fl_main_content) {
			v = (View) v.getParent();
		}
		return v;
	}

	static BaiduMap map(MainActivity main) {
		// Assumes the MapView is the first child of ll_map_view.
		return ((MapView) ((ViewGroup) main.findViewById(R.id.ll_map_view)).getChildAt(0)).getMap();
	}

	/** The gatherings the markers stand for. */
	static Set<Integer> shown(MainActivity main) {
		Set<Integer> ids = new HashSet<Integer>();
		for (Marker m : map(main).getMarkers()) {
			// Each marker's extra info carries its gathering under "actid". The set ignores order
			// and duplicates.
			ids.add(m.getExtraInfo().getInt("actid"));
		}
		return ids;
	}

	/**
	 * With no arguments it gives the empty set, used to assert that no marker is shown.
	 */
	static Set<Integer> set(Integer... ids) {
		return new HashSet<Integer>(Arrays.asList(ids));
	}

	static SuggestionResult.SuggestionInfo place(String key, double lat, double lng) {
		SuggestionResult.SuggestionInfo s = new SuggestionResult.SuggestionInfo();
		s.key = key;
		s.pt = new LatLng(lat, lng);
		return s;
	}

	/** The search screen from the title button: a day picked (days from today, or none), then a city. */
	static void search(MainActivity main, Integer days, int city) {
		// The title button opens the search screen. A non-null days is picked in the date dialog
		// as today plus that many days, so -1 is yesterday.
		Stub.click(go(main), R.id.ll_title_right);
		SreachActivityActivity s = Stub.next(main, SreachActivityActivity.class);
		if (days != null) {
			Stub.click(root(s), R.id.search_date_rl);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, days);
			((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Stub.idleFor(100);
		}
		GridView cities = (GridView) s.findViewById(R.id.nsgv_address);
		// Waits until the grid holds more than city items, so for city 3 at least four must be
		// laid out before the click.
		Stub.until(() -> cities.getChildCount() > city);
		cities.performItemClick(cities.getChildAt(city), city, city);
		// Returns to the main screen and idles so the map can reload with the chosen day and
		// place.
		returnTo(main, s);
		Stub.idleFor(1000);
	}

	@Test
	public void nearbyGatheringsAndPlaceSearch() {
		UserDTO host = signIn("13900091701");
		long start = System.currentTimeMillis() + 2 * HOUR;
		// Four gatherings: near is paid (amount 50), party is free, far is in Beijing, and
		// cancelled is withdrawn right after publishing. Only near and party should show around
		// 30.27, 120.15.
		int near = publish(host, "湖边小酌", 30.271, 120.151, "50", "NORMAL", start);
		int party = publish(host, "酒会派对", 30.275, 120.155, "0", "PARTY", start);
		int far = publish(host, "京城夜饮", 39.905, 116.41, "0", "NORMAL", start);
		int cancelled = publish(host, "取消的局", 30.272, 120.152, "0", "NORMAL", start);
		Stub.post("/activity/cancel", "token", host.getToken(), "actids", "" + cancelled);
		signIn("13900091702");
		MainActivity main = GatheringTest.goTab(30.27, 120.15);
		assertEquals(set(near, party), shown(main));
		for (Marker m : map(main).getMarkers()) {
			// The paid gathering gets ico_mack_no and the free ones get ico_mack_yes.
			boolean paid = m.getExtraInfo().getInt("actid") == near;
			assertEquals(paid ? R.mipmap.ico_mack_no : R.mipmap.ico_mack_yes, m.getIcon().getResourceId());
		}

		// a marker tapped: the gathering's card, then its details
		Marker marker = map(main).getMarkers().get(0);
		int id = marker.getExtraInfo().getInt("actid");
		map(main).clickMarker(marker);
		Stub.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		View card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(host.getNickName(), ((TextView) card.findViewById(R.id.tv_nickName)).getText().toString());
		// The card shows the start as "yyyy.MM.dd HH:mm:ss——" and only the clock of the stop. A
		// start at 20:00:00 gives "…20:00:00——23:00:00".
		assertEquals("时间:" + new SimpleDateFormat("yyyy.MM.dd HH:mm:ss——").format(start) + new SimpleDateFormat("HH:mm:ss")
				.format(start + 3 * HOUR), ((TextView) card.findViewById(R.id.tv_time)).getText().toString());
		assertEquals("地址:西湖区", ((TextView) card.findViewById(R.id.tv_address)).getText().toString());
		Stub.click(card, R.id.btn_find_activity);
		// The details screen is asked for with the gathering id in the "data" extra; -1 stands for
		// a missing extra.
		assertEquals(id, shadowOf(main).getNextStartedActivity().getIntExtra("data", -1));

		// a place typed: its suggestions, one chosen moves the map there
		SuggestionSearch.setTestSuggestions(Arrays.asList(place("北京国贸", 39.908, 116.40), place("西湖", 30.25, 120.14)));
		Stub.type(go(main), R.id.et_address, "国贸");
		ListView lenovo = (ListView) main.findViewById(R.id.lv_lenovo);
		// Of the two suggestions, only one stays for "国贸". The item click below shows only far, so
		// that one is 北京国贸.
		assertEquals(1, lenovo.getAdapter().getCount());
		Stub.until(() -> lenovo.getChildCount() == 1);
		// typed on to a place the service doesn't know: the list empties
		Stub.type(go(main), R.id.et_address, "国贸大厦");
		Stub.until(() -> lenovo.getChildCount() == 0);
		Stub.type(go(main), R.id.et_address, "国贸");
		Stub.until(() -> lenovo.getChildCount() == 1);
		// Choosing the suggestion centres the map near 39.908, 116.40. Only far is shown there,
		// and the suggestion list is emptied.
		lenovo.performItemClick(lenovo.getChildAt(0), 0, 0);
		assertEquals(set(far), shown(main));
		assertEquals(0, lenovo.getAdapter().getCount());

		// a city the geocoder can't place, then one it can
		GeoCoder.setTestGeoCodeResult(null);
		search(main, null, 0);
		assertEquals("抱歉，未能找到结果", toast());
		GeoCoder.setTestGeoCodeResult(new GeoCodeResult(new LatLng(30.27, 120.15)));
		search(main, null, 3);
		assertEquals(set(near, party), shown(main));

		// back to where I am
		map(main).clear();
		Stub.click(go(main), R.id.iv_locate);
		assertEquals(set(near, party), shown(main));
	}

	@Test
	public void noLocatingWhilePaused() {
		UserDTO host = signIn("13900091721");
		int near = publish(host, "江边小聚", 22.541, 113.951, "0", "NORMAL", System.currentTimeMillis() + 2 * HOUR);
		signIn("13900091722");
		// no fix yet when the tab opens (whatever an earlier test left); one comes once the screen is behind another
		reset();
		// The fix is set only after the screen is paused and stopped. Thirty idle seconds must
		// bring no markers, and the member's gathering shows only after the restart and resume.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		Stub.click(root(main), R.id.tv_tab_go);
		Stub.idleFor(3000);
		c.pause().stop();
		BDLocation here = new BDLocation();
		here.setLatitude(22.54);
		here.setLongitude(113.95);
		LocationClient.setTestLocation(here);
		Stub.idleFor(30000);
		assertEquals(set(), shown(main));
		// back in front, the map finds the member
		c.restart().resume();
		Stub.idleFor(10000);
		assertEquals(set(near), shown(main));
	}

	@Test
	public void markersFollowTheTypeAndTheDay() {
		UserDTO host = signIn("13900091711");
		long now = System.currentTimeMillis();
		int soon = publish(host, "今晚小酌", 31.231, 121.471, "0", "NORMAL", now + 2 * HOUR);
		int party = publish(host, "周末派对", 31.235, 121.475, "0", "PARTY", now + 2 * HOUR);
		// later starts 30 days ahead, removed is deleted on the server, and the geocoder answers
		// with the same Shanghai spot so city searches land there.
		int later = publish(host, "下月品鉴", 31.232, 121.472, "0", "NORMAL", now + 30 * 24 * HOUR);
		int removed = publish(host, "删掉的局", 31.233, 121.473, "0", "NORMAL", now + 2 * HOUR);
		Stub.post("/activity/del", "token", host.getToken(), "id", "" + removed);
		signIn("13900091712");
		GeoCoder.setTestGeoCodeResult(new GeoCodeResult(new LatLng(31.23, 121.47)));
		MainActivity main = GatheringTest.goTab(31.23, 121.47);
		// without a day picked, those starting more than a week ahead are left out
		assertEquals(set(soon, party), shown(main));
		// Each type button filters the markers: ll_exhibition keeps only the party, ll_hall
		// matches none, and ll_go_wine brings back both near ones.
		Stub.click(go(main), R.id.ll_exhibition);
		assertEquals(set(party), shown(main));
		Stub.click(go(main), R.id.ll_hall);
		assertEquals(set(), shown(main));
		Stub.click(go(main), R.id.ll_go_wine);
		assertEquals(set(soon, party), shown(main));

		// a past day is refused and today stays; a day picked shows what runs then
		search(main, -1, 3);
		assertEquals("搜索时间不能小于当前时间", toast());
		assertEquals(set(soon, party), shown(main));
		search(main, 30, 3);
		assertEquals(set(later), shown(main));
		Stub.click(go(main), R.id.iv_locate);
		assertEquals(set(soon, party), shown(main));
	}
}
