package com.pellatra.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import com.pellatra.app.interfaces.WebHeaderBar;
import com.pellatra.app.utils.SharedPreferencesUtils;
import com.pellatra.stub.Backend;

import java.io.File;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Common start for the tests: the backend stand-in, AsyncTasks run at once, and the app
 * started from its launcher as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Backend backend;

	@Before
	public void startBackend() {
		backend = Backend.start();
		backend.reset();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Runs what the main looper has queued: onPostExecute, posted runnables. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher, TabMainActivity, started and resumed on a device whose storage is mounted, as a phone's. */
	protected TabMainActivity startApp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		idle();
		return main;
	}

	/** A start after an earlier one has stored the stand-in's advert. */
	protected TabMainActivity startAgainWithStoredAdvert() throws InterruptedException {
		startApp();
		File ad = new File(Environment.getExternalStorageDirectory(), "pellatra/ad/ad.txt");
		for (int i = 0; i < 100 && !ad.exists(); i++) {
			Thread.sleep(50);
		}
		Thread.sleep(200);
		return startApp();
	}

	/** Lays the screen out on a 720 x 1280 window; returns its root. */
	protected static View layout(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		return root;
	}

	/** The activity of the current tab (TabMainActivity's, InformationActivity's), built as Android's LocalActivityManager would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T currentTab(TabActivity screen) {
		TabHost host = screen.getTabHost();
		Intent intent = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		T tab = (T) Robolectric.buildActivity(activityClass(intent), intent).setup().get();
		idle();
		return tab;
	}

	/** The screen that {@code from} started last, built from its Intent and resumed. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity started by " + from);
		}
		T next = (T) Robolectric.buildActivity(activityClass(intent), intent).setup().get();
		idle();
		return next;
	}

	/** The screen that the page's bridge call {@code type} with {@code data} started, built. */
	protected <T extends Activity> T open(WebHeaderBar page, int type, String data) {
		bridge(page, () -> page.goNativeControllerView(type, data));
		return next(page);
	}

	/** Calls the page bridge as a page would, then lets the UI thread run it. */
	protected void bridge(WebHeaderBar page, Runnable call) {
		call.run();
		idle();
	}

	/** The back key, down and up, as the device sends it. */
	protected static void pressBack(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** A user of the stand-in, logged in on this device. */
	protected int loggedInUser(Activity any) {
		int id = backend.addUser("13800000000", "secret1");
		new SharedPreferencesUtils(any).setLoginedState(id);
		return id;
	}

	/** Taps the end of a publish screen's title field: the publishing tips open, 我知道了 closes them. */
	protected void tips(Activity screen) {
		View title = screen.findViewById(R.id.et_title);
		title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, title.getRight() - 1, 1, 0));
		PublishSkillActivity tips = next(screen);
		tips.findViewById(android.R.id.button1).performClick();
		assertTrue(tips.isFinishing());
	}

	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
