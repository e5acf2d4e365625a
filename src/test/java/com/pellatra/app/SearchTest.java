/*
 * Checks the news screens reached from the first tab. Type 19 opens InformationActivity with its
 * scene-photo grid, type 20 opens the native InfoSearchActivity, and type 26 opens SearchActivity,
 * whose data names the source. Test data goes into NewsRoutes before a screen opens, because the
 * screens request it as they start. History is checked by building a fresh activity, which must
 * read back what the first one stored.
 */
package com.pellatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellatra.app.tagview.widget.TagListView;
import com.pellatra.app.view.PullToRefreshLayout;
import com.pellatra.stub.NewsRoutes;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** Scene photos, native search and page search, opened from a tab through the bridge. */
public class SearchTest extends AppTest {

	private <T extends Activity> T open(int type, String data) {
		// Each call starts the app anew and opens the screen from the tab it shows first.
		return open(currentTab(startApp()), type, data);
	}

	private static void search(Activity a, String keyword) {
		((EditText) a.findViewById(R.id.searchContent)).setText(keyword);
		a.findViewById(R.id.info_search).performClick();
		idle();
	}

	@Test
	public void scenePhotoOpensBrowserOnIt() {
		for (int i = 1; i <= 3; i++) {
			Map<String, Object> p = new HashMap<String, Object>();
			p.put("picPath", "/upload/p" + i + ".jpg");
			p.put("des", "照片" + i);
			p.put("userNick", "作者" + i);
			p.put("createTime", 1500000000000L);
			NewsRoutes.scenePhotos.add(p);
		}
		InformationActivity info = open(19, "");
		// Tab 3 of the news screen holds the scene photos.
		info.getTabHost().setCurrentTab(3);
		InfoSiteActivity site = currentTab(info);
		GridView grid = (GridView) site.findViewById(R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());
		// Position 0 shows the last photo added, so the pager's first remark and nick are those of
		// photo 3.
		grid.performItemClick(null, 0, 0);
		Intent pager = shadowOf(site).getNextStartedActivity();
		assertEquals(0, pager.getIntExtra("image_index", -1));
		assertEquals("照片3", pager.getStringArrayExtra("image_remarks")[0]);
		assertEquals("作者3", pager.getStringArrayExtra("user_nick")[0]);
		assertEquals("拍摄于2017/07/14", pager.getStringArrayExtra("times")[0]);

		// a pull down reloads the grid, and its head then reports the refresh done
		PullToRefreshLayout ptrl = (PullToRefreshLayout) site.findViewById(R.id.gridViewLayout);
		// The layout needs a size before touches can be measured against it.
		layout(site);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			// Down at y 100, then move and up at y 700: a 600 pixel pull down at x 300, with every
			// event at time 0.
			ptrl.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 300, action == MotionEvent.ACTION_DOWN ? 100 : 700, 0));
		}
		idle();
		assertEquals("刷新成功", ((TextView) ptrl.findViewById(R.id.state_tv)).getText().toString());
	}

	/** The native search, with the news 油画展 (id 3) to find. */
	private InfoSearchActivity openNativeSearchWithOneNews() {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("id", "3");
		item.put("type", "4");
		item.put("content", "油画展");
		NewsRoutes.searchItems.add(item);
		return open(20, "");
	}

	@Test
	public void nativeSearchLabelsOpensAndKeepsHistory() {
		InfoSearchActivity s = openNativeSearchWithOneNews();
		search(s, "油画");
		ListView results = (ListView) s.findViewById(R.id.searchResultList);
		// Items of type "4" are shown with a label before their content.
		assertEquals("[展讯] 油画展", ((Map<?, ?>) results.getItemAtPosition(0)).get("content"));
		results.performItemClick(null, 0, 0);
		assertEquals("http://app.pellatra.com/information/detail.htm?id=3",
				shadowOf(s).getNextStartedActivity().getStringExtra("SourceUrl"));
		// A search with no match shows the no-data view.
		search(s, "版画");
		assertEquals(View.VISIBLE, s.findViewById(R.id.info_no_data).getVisibility());
		NewsRoutes.searchWithoutList = true; // success with no list field
		search(s, "版画");
		assertEquals(View.VISIBLE, s.findViewById(R.id.info_no_data).getVisibility());
		InfoSearchActivity again = Robolectric.buildActivity(InfoSearchActivity.class).setup().get();
		// Three searches give two entries, because the repeated keyword is kept once.
		assertEquals(2, ((ListView) again.findViewById(R.id.searchHistory)).getAdapter().getCount());
	}

	/** The keyboard's done key after the field was emptied. */
	private static void searchByDoneKey(Activity a, String keyword) {
		EditText field = (EditText) a.findViewById(R.id.searchContent);
		field.setText("");
		field.setText(keyword);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
	}

	@Test
	public void doneKeyShowsResultsAndKeepsHistory() {
		InfoSearchActivity s = openNativeSearchWithOneNews();
		searchByDoneKey(s, "油画");
		ListView results = (ListView) s.findViewById(R.id.searchResultList);
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(1, results.getCount());
		InfoSearchActivity again = Robolectric.buildActivity(InfoSearchActivity.class).setup().get();
		assertEquals(1, ((ListView) again.findViewById(R.id.searchHistory)).getAdapter().getCount());

		// The page search for source "mall" keeps its own history, read back below with the same
		// sourceName extra.
		SearchActivity page = open(26, "mall");
		searchByDoneKey(page, "瓷器");
		assertEquals(View.VISIBLE, page.findViewById(R.id.mainWebViewId).getVisibility());
		SearchActivity pageAgain = Robolectric.buildActivity(SearchActivity.class,
				new Intent().putExtra("sourceName", "mall")).setup().get();
		assertEquals(1, ((TagListView) pageAgain.findViewById(R.id.searchHistory)).getChildCount());
	}

	@Test
	public void pageSearchLoadsAndKeepsTags() {
		SearchActivity s = open(26, "mall");
		search(s, "瓷器");
		// The same keyword twice still leaves a single tag.
		search(s, "瓷器");
		WebView web = (WebView) s.findViewById(R.id.wv_main);
		// The keyword goes into the name parameter as percent-encoded UTF-8.
		assertEquals("http://app.example/mall/list.htm?name=%E7%93%B7%E5%99%A8", shadowOf(web).getLastLoadedUrl());
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class,
				new Intent().putExtra("sourceName", "mall")).setup().get();
		TagListView tags = (TagListView) again.findViewById(R.id.searchHistory);
		assertEquals(1, tags.getChildCount());
		// Clicking a tag puts its keyword back into the field.
		tags.getChildAt(0).performClick();
		assertEquals("瓷器", ((EditText) again.findViewById(R.id.searchContent)).getText().toString());
		again.findViewById(R.id.btn_clear_history).performClick();
		assertEquals(View.GONE, tags.getVisibility());
	}

	@Test
	public void newsSearchButtonSearchesInfo() {
		InformationActivity info = open(19, "");
		// The news screen's search button opens SearchActivity, which searches the news list with
		// a keyword parameter.
		info.findViewById(R.id.caozuo_img).performClick();
		SearchActivity s = next(info);
		search(s, "展");
		assertEquals("http://app.example/search/searchList.htm?keyword=%E5%B1%95",
				shadowOf((WebView) s.findViewById(R.id.wv_main)).getLastLoadedUrl());
	}
}
