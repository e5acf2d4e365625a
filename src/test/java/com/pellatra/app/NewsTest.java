/*
 * Checks the news screen opened with bridge type 19: its tabs filter the stub's info items by
 * search type and city, the city picker reloads the list, a pull-up fetches a second page, and an
 * empty list shows a message. Each test first registers items through info(), which adds them to
 * NewsRoutes.infos. It then opens the screen, switches tabs with tab() and waits for rows with
 * rows() before reading row views.
 */
package com.pellatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellatra.adapter.MoreTypeListAdapter;
import com.pellatra.app.tagview.widget.TagListView;
import com.pellatra.app.view.PullToRefreshLayout;
import com.pellatra.stub.NewsRoutes;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.Map;

/** News, scene photos and search, each opened from a tab through the page bridge. */
public class NewsTest extends AppTest {

	/**
	 * Runs before each test, so every test starts from the same city and first tab in
	 * InformationActivity's static fields, which would otherwise keep the values an earlier test
	 * left there.
	 */
	@Before
	public void globalCity() {
		InformationActivity.countryType = "2";
		InformationActivity.cityCode = "-1";
		InformationActivity.cityName = "全球";
		InformationActivity.selectTab = 0;
		// A task started off the main thread waits there until the main thread has taken its
		// result, as it may on a phone.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			r.run();
			try {
				// Waits only when the task ran off the main thread, and stops early once the main
				// looper is idle; at most 100 rounds of 20 ms, about 2 s.
				for (int i = 0; i < 100 && Looper.myLooper() != Looper.getMainLooper()
						&& !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
					Thread.sleep(20);
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the caller can still see the interruption.
				Thread.currentThread().interrupt();
			}
		});
	}

	/** The screen the bridge call {@code type} with {@code data} opens from the first tab. */
	private <T extends Activity> T open(int type, String data) {
		return open(currentTab(startApp()), type, data);
	}

	/**
	 * Builds one info item, adds it to the stub's list and returns it. The address is derived from
	 * the id, so id 1 gives 展馆1, and every item shares the same times, visit count and country
	 * type.
	 */
	private static Map<String, Object> info(int id, String title, String cityCode, String searchType) {
		Map<String, Object> i = new HashMap<String, Object>();
		i.put("id", id);
		i.put("title", title);
		i.put("address", "展馆" + id);
		i.put("startTime", 1500000000000L);
		i.put("endTime", 1600000000000L);
		i.put("visitCount", 7);
		i.put("appImages", "[]");
		i.put("countryType", "2");
		i.put("cityCode", cityCode);
		i.put("appSearchType", searchType);
		NewsRoutes.infos.add(i);
		return i;
	}

	/** The tab's screen of InformationActivity, built as LocalActivityManager would. */
	private EachInfoActivity tab(InformationActivity info, int index) {
		info.getTabHost().setCurrentTab(index);
		return currentTab(info);
	}

	/** Lets the list's row-building thread and image tasks finish, then the main looper. */
	private static ListAdapter rows(Activity a) throws InterruptedException {
		ListView list = (ListView) a.findViewById(R.id.info_list);
		// Polls up to 100 times, 20 ms apart, until the list carries a MoreTypeListAdapter,
		// running the main looper each round; after about 2 s it returns whatever adapter is
		// there.
		for (int i = 0; i < 100 && !(list.getAdapter() instanceof MoreTypeListAdapter); i++) {
			Thread.sleep(20);
			idle();
		}
		return list.getAdapter();
	}

	private static String rowText(ListAdapter adapter, int position, int id) {
		View row = adapter.getView(position, null, null);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void newsTabsFilterByTypeAndCity() throws Exception {
		info(1, "北京正在", "110", "1");
		info(2, "上海即将", "310", "2");
		InformationActivity info = open(19, "");
		// Tab 1 lists only item 1, the one with search type 1, while tab 0 lists the items of both
		// cities under the starting city set in globalCity.
		ListAdapter ongoing = rows(tab(info, 1));
		assertEquals(1, ongoing.getCount());
		assertEquals("北京正在", rowText(ongoing, 0, R.id.info_title));
		assertEquals(2, rows(tab(info, 0)).getCount());

		info.findViewById(R.id.title).performClick();
		// The title click starts the city page for a result, and the test answers in that page's
		// place.
		Intent city = shadowOf(info).getNextStartedActivityForResult().intent;
		assertTrue(city.getStringExtra("SourceUrl").contains("information/city.htm"));
		// With retData 2#310#上海 the title shows the last part, and tab 0 keeps only the item whose
		// cityCode is 310.
		shadowOf(info).receiveResult(city, Activity.RESULT_OK, new Intent().putExtra("retData", "2#310#上海"));
		assertEquals("上海", ((TextView) info.findViewById(R.id.title)).getText().toString());
		ListAdapter shanghai = rows(tab(info, 0));
		assertEquals(1, shanghai.getCount());
		assertEquals("上海即将", rowText(shanghai, 0, R.id.info_title));
	}

	@Test
	public void newsListPagesAndOpensDetail() throws Exception {
		// Twelve items against a first page of ten leave two for the second page.
		for (int i = 1; i <= 12; i++) info(i, "展讯" + i, "110", "1");
		InformationActivity info = open(19, "");
		EachInfoActivity each = tab(info, 0);
		ListAdapter first = rows(each);
		assertEquals(10, first.getCount());
		assertEquals("展馆1", rowText(first, 0, R.id.info_address));
		assertEquals("2017/07/14 — 2020/09/13", rowText(first, 0, R.id.info_date));

		PullToRefreshLayout ptrl = (PullToRefreshLayout) each.findViewById(R.id.refresh_view);
		ListView list = (ListView) each.findViewById(R.id.info_list);
		// The listener is private, so reflection calls its onLoadMore directly in place of a drag
		// gesture.
		java.lang.reflect.Field f = EachInfoActivity.class.getDeclaredField("myListener");
		f.setAccessible(true);
		((com.pellatra.app.view.MyListener) f.get(each)).onLoadMore(ptrl); // a pull up
		// Waits, as rows does, until the two second-page rows have been appended.
		for (int i = 0; i < 100 && list.getAdapter().getCount() < 12; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(12, list.getAdapter().getCount());
		assertTrue(backend.requests.toString().contains("page=2"));

		// Position 11 is the twelfth item, id 12, which the detail link carries.
		list.getAdapter().getView(11, null, list).findViewById(R.id.info_title).performClick();
		Intent detail = shadowOf(each).getNextStartedActivity();
		assertEquals("http://app.artshop.example/information/detail.htm?id=12", detail.getStringExtra("SourceUrl"));
	}

	@Test
	public void emptyNewsShowsItsMessage() throws Exception {
		// No items are registered in this test, so the only row is the empty-list message.
		InformationActivity info = open(19, "");
		EachInfoActivity each = tab(info, 0);
		idle();
		ListAdapter a = ((ListView) each.findViewById(R.id.info_list)).getAdapter();
		assertEquals("抱歉，暂时没有展讯信息...", ((TextView) a.getView(0, null, null).findViewById(R.id.loading_text)).getText().toString());
	}
}
