package com.pellatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.SharedPreferencesUtils;
import com.pellatra.app.utils.WebUtils;
import com.pellatra.stub.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The request rules every screen rests on: WebUtils against the backend stand-in. */
public class WebUtilsTest extends AppTest {

	/** A screen that records what reaches its callback. */
	public static class Receiver extends Activity implements HttpRequestCallBack {
		/**
		 * Both stay null until the callback runs, which the error test relies on.
		 */
		String result;
		String name;

		@Override
		public void httpCallBack(String result, String whichRequest) {
			this.result = result;
			this.name = whichRequest;
		}
	}

	private Receiver request(String name, String url) {
		Receiver screen = Robolectric.buildActivity(Receiver.class).setup().get();
		// The request completes later; idle lets it finish and call back before the screen is
		// returned.
		new WebUtils(screen, name).execute(url, "GET");
		idle();
		return screen;
	}

	@Test
	public void answerReachesCallbackWithItsRequestName() {
		backend.route("/echo.htm", c -> Backend.okMessage("hello"));
		Receiver screen = request("echo", "http://app.gallery.example/echo.htm");
		assertEquals("echo", screen.name);
		assertTrue(screen.result.contains("hello"));
	}

	@Test
	public void sessionCookieIsKeptAndSentBackWithTheLoginId() {
		backend.route("/cookie.htm", c -> Backend.okMessage(c.header("Cookie")));
		Receiver screen = request("first", "http://app.gallery.example/cookie.htm");
		// The first answer's JSESSIONID cookie is stored under "sessionid".
		String session = new SharedPreferencesUtils(screen).get("sessionid");
		assertTrue(session, session.startsWith("JSESSIONID="));

		new SharedPreferencesUtils(screen).setLoginedState(42);
		new WebUtils(screen, "second").execute("http://app.gallery.example/cookie.htm", "GET");
		idle();
		// The next request sends that cookie, then the login id and the platform, in exactly this
		// form.
		assertTrue(screen.result, screen.result.contains(session + ";cookie_login_id_app=42; ostype=android"));
	}

	@Test
	public void errorStatusAndBody500DoNotReachTheCallback() {
		backend.route("/missing.htm", c -> Backend.Response.text(404, "gone"));
		// A 200 answer whose body is "500" counts as a server error, like the 404.
		backend.route("/broken.htm", c -> "500");
		assertNull(request("missing", "http://app.gallery.example/missing.htm").name);
		assertNull(request("broken", "http://app.gallery.example/broken.htm").name);
		assertEquals("系统错误,请联系管理员", ShadowToast.getTextOfLatestToast());
	}
}
