package com.pellatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.app.interfaces.WebHeaderBar;
import com.pellatra.stub.Backend;
import com.pellatra.stub.RefundRoutes;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** After-sales: asking for a refund on an order or one item, and appealing a refund. */
public class RefundTest extends AppTest {

	/** The "me" tab, where the orders are, asks the bridge for a screen; the screen it started. */
	private <T extends Activity> T open(int type, String data) {
		TabMainActivity main = startApp();
		loggedInUser(main);
		main.findViewById(R.id.radio_button3).performClick();
		final WebHeaderBar tab = currentTab(main);
		final int t = type;
		final String d = data;
		bridge(tab, new Runnable() {
			public void run() {
				tab.goNativeControllerView(t, d);
			}
		});
		return next(tab);
	}

	/** Taps the add tile, takes a photo: the test writes the picture where the camera was asked to. */
	private void attachPhoto(HeaderBar screen) throws Exception {
		ViewGroup tiles = (ViewGroup) screen.findViewById(R.id.layout_publish_imgs);
		ViewGroup last = (ViewGroup) tiles.getChildAt(tiles.getChildCount() - 1);
		last.getChildAt(0).performClick();
		shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.takePhoto).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivity();
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(Paths.get(out.getPath()), Backend.png(40, 30, 0x3366AA));
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void submit(Activity screen) {
		screen.findViewById(R.id.button_publish).performClick();
		idle();
	}

	private static String alertText() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.alertMsg))
				.getText().toString();
	}

	@Test
	public void appealsARefundWithReasonAndPhoto() throws Exception {
		ProblemActivity problem = open(18, "7");
		type(problem, R.id.et_text, "卖家拒绝退款");
		attachPhoto(problem);
		submit(problem);

		assertEquals(1, RefundRoutes.problems.size());
		Map<String, String> appeal = RefundRoutes.problems.get(0);
		assertEquals("7", appeal.get("refundMainId"));
		assertEquals("卖家拒绝退款", appeal.get("applyReason"));
		assertTrue(appeal.get("imgUrl"), appeal.get("imgUrl").contains("/upload/"));
		assertEquals(Activity.RESULT_OK, shadowOf(problem).getResultCode());
		assertTrue(problem.isFinishing());
	}

	@Test
	public void appealNeedsAReasonAndAPhoto() throws Exception {
		ProblemActivity problem = open(18, "7");
		submit(problem);
		assertEquals("请输入申诉说明", alertText());
		type(problem, R.id.et_text, "卖家拒绝退款");
		submit(problem);
		assertEquals("请上传凭证图", alertText());
		assertTrue(RefundRoutes.problems.isEmpty());
	}
}
