/*
 * Tests the verification screens opened from the "me" tab's page through the bridge: type 12 opens
 * personal and 14 organisation verification, 13 and 15 their edit screens. open logs a user in,
 * makes the page call the bridge, checks the request code of the started screen (210 to apply, 270
 * to edit) and builds that screen. The photo helpers keep the exact JPEG bytes they hand over, so
 * uploads are compared byte for byte, and they answer an image viewer with a deletion. Every
 * successful submit must leave exactly one application in AuthRoutes.AUTHS. Setting
 * AuthRoutes.reply to an HTML page makes a submit fail, so a resend can be checked.
 */
package com.pellatra.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.stub.AuthRoutes;
import com.pellatra.stub.Backend;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

/**
 * Personal and organisation verification, opened from the "me" tab's page. Conscrypt
 * is off: the JDK's TLS, which the https call to the stand-in uses, fails under it.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AuthTest extends AppTest {
	/**
	 * The "me" tab's page that calls the bridge; open sets it.
	 */
	private UserInfoActivity page;
	/**
	 * Id of the logged-in user; stored() writes it as the application's userId.
	 */
	private int user;

	/** Logs in, opens the "me" tab and makes its page call the bridge; returns the screen. */
	private <T extends Activity> T open(int type, Supplier<String> data, int request) {
		TabMainActivity main = startApp();
		user = loggedInUser(main);
		main.findViewById(R.id.radio_button3).performClick();
		page = currentTab(main);
		// data.get() runs only here, after loggedInUser has set user, so an application built by
		// stored() gets the real user id rather than 0.
		bridge(page, () -> page.goNativeControllerView(type, data.get()));
		// peek leaves the intent queued for next(), and its request code tells an apply screen
		// (210) from an edit screen (270).
		IntentForResult started = shadowOf(page).peekNextStartedActivityForResult();
		assertEquals(request, started.requestCode);
		return next(page);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the picture tile in the layout, takes a photo and returns the bytes "taken". */
	private static byte[] takePhoto(HeaderBar screen, int layout) throws Exception {
		// The layout's first child is the picture tile, and the tile's first child is the image
		// that is tapped.
		ViewGroup tile = (ViewGroup) ((ViewGroup) screen.findViewById(layout)).getChildAt(0);
		tile.getChildAt(0).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.takePhoto).performClick();
		IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		// The camera must be started for a result with HEADERBAR's REQUEST_CAMERA code, or the
		// screen will not take the answer.
		assertEquals(HeaderBar.REQUEST_CAMERA, camera.requestCode);
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The JPEG bytes are kept so the tests can demand that the backend stores exactly these
		// bytes.
		Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			f.write(jpeg.toByteArray());
		}
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		return jpeg.toByteArray();
	}

	/** Taps the photo in the layout; the image viewer it opens answers that the photo was deleted there. */
	private static void deleteInViewer(HeaderBar screen, int layout) {
		ViewGroup tile = (ViewGroup) ((ViewGroup) screen.findViewById(layout)).getChildAt(0);
		tile.getChildAt(0).performClick();
		IntentForResult viewer = shadowOf(screen).getNextStartedActivityForResult();
		String photo = viewer.intent.getStringArrayExtra("image_urls")[0].replace("file:///", "");
		shadowOf(screen).receiveResult(viewer.intent, Activity.RESULT_OK,
				new Intent().putExtra("optType", "delete").putExtra("deleteFileName", photo));
	}

	/** A reply the app cannot read: a page instead of JSON. */
	private static final String PAGE = "<html><body>系统维护中</body></html>";

	/** Submits and checks the screen ended with RESULT_OK; returns the one stored application. */
	private Map<String, String> submitted(Activity screen) {
		// Exactly one application must exist afterwards, so after a failed first attempt this also
		// shows the retry did not add a second.
		screen.findViewById(R.id.button_publish).performClick();
		idle();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(1, AuthRoutes.AUTHS.size());
		return AuthRoutes.AUTHS.values().iterator().next();
	}

	private static String alerted() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alertMsg))
				.getText().toString();
	}

	/**
	 * Valid personal values: an 11-digit mobile and an 18-character id number ending in X.
	 */
	private static void fillPerson(Activity a) {
		type(a, R.id.shopName_val, "山水画廊");
		type(a, R.id.name_val, "李白");
		type(a, R.id.mobile_v, "13912345678");
		type(a, R.id.idcard_val, "11010519491231002X");
	}

	@Test
	public void applyForPersonalVerification() throws Exception {
		PersonAuthInfoActivity screen = open(12, () -> "", 210);
		fillPerson(screen);
		byte[] photo = takePhoto(screen, R.id.idcard_pic1_imgs);
		Map<String, String> auth = submitted(screen);
		// A personal application is stored with type "3", and its fields are renamed to
		// connectName and connectMobile.
		assertEquals("3", auth.get("type"));
		assertEquals("山水画廊", auth.get("shopName"));
		assertEquals("李白", auth.get("connectName"));
		assertEquals("13912345678", auth.get("connectMobile"));
		assertEquals("11010519491231002X", auth.get("idcard"));
		// The uploaded photo must equal the bytes the camera step wrote.
		assertArrayEquals(photo, backend.getFile(auth.get("idcardPic1")));
	}

	@Test
	public void personalChecksAlertAndPostNothing() throws Exception {
		PersonAuthInfoActivity screen = open(12, () -> "", 210);
		fillPerson(screen);
		// A mobile starting with 129 is rejected first.
		type(screen, R.id.mobile_v, "12912345678");
		screen.findViewById(R.id.button_publish).performClick();
		assertEquals("手机号格式错误", alerted());
		type(screen, R.id.mobile_v, "13912345678");
		// A 16-digit id number is rejected, while the 15-digit one after it passes and the photo
		// check is reached.
		type(screen, R.id.idcard_val, "1101051949123100");
		screen.findViewById(R.id.button_publish).performClick();
		assertEquals("身份证号格式错误", alerted());
		type(screen, R.id.idcard_val, "110105491231002");
		screen.findViewById(R.id.button_publish).performClick();
		assertEquals("必须上传证件照", alerted());
		// The idle runs any posted work, so the empty AUTHS shows that none of the three alerts
		// sent anything.
		idle();
		assertFalse(screen.isFinishing());
		assertTrue(AuthRoutes.AUTHS.isEmpty());
	}

	@Test
	public void personalPhotoDeletedInTheViewerIsNotSent() throws Exception {
		PersonAuthInfoActivity screen = open(12, () -> "", 210);
		fillPerson(screen);
		takePhoto(screen, R.id.idcard_pic1_imgs);
		// After the viewer reports the deletion, the screen has no photo, so submit alerts as if
		// none had been taken.
		deleteInViewer(screen, R.id.idcard_pic1_imgs);
		screen.findViewById(R.id.button_publish).performClick();
		assertEquals("必须上传证件照", alerted());
		idle();
		assertTrue(AuthRoutes.AUTHS.isEmpty());
	}

	@Test
	public void applyForOrganisationVerification() throws Exception {
		OrgAuthInfoActivity screen = openOrg("墨香文化有限公司", "墨香");
		byte[] photo = takePhoto(screen, R.id.business_license_pic_imgs);
		Map<String, String> auth = submitted(screen);
		// The organisation screen posts to the https doInsert route, which serveHttps set up
		// before the screen opened.
		assertTrue(backend.requests.contains("POST app.shop.example/userAuthInfo/doInsert.htm"));
		// Organisation applications are stored with type "12".
		assertEquals("12", auth.get("type"));
		assertEquals("墨香文化有限公司", auth.get("orgName"));
		assertEquals("王维", auth.get("orgLegalName"));
		assertEquals("110105491231002", auth.get("idcard"));
		assertEquals("墨香", auth.get("shopName"));
		assertEquals("杜甫", auth.get("connectName"));
		assertEquals("15012345678", auth.get("connectMobile"));
		assertArrayEquals(photo, backend.getFile(auth.get("businessLicensePic")));
	}

	/** The organisation screen, filled in with the given organisation and shop names. */
	private OrgAuthInfoActivity openOrg(String orgName, String shopName) throws Exception {
		backend.serveHttps("app.shop.example");
		OrgAuthInfoActivity screen = open(14, () -> "", 210);
		type(screen, R.id.orgName_val, orgName);
		type(screen, R.id.orgLegalName_val, "王维");
		type(screen, R.id.idcard_val, "110105491231002");
		type(screen, R.id.shopName_val, shopName);
		type(screen, R.id.name_val, "杜甫");
		type(screen, R.id.mobile_v, "15012345678");
		return screen;
	}

	/**
	 * The & characters in both names check that a resend carries the full values.
	 */
	@Test
	public void organisationSentAgainAfterAReplyItCannotReadArrivesWhole() throws Exception {
		OrgAuthInfoActivity screen = openOrg("墨香文化&艺术有限公司", "墨香&书画");
		takePhoto(screen, R.id.business_license_pic_imgs);
		AuthRoutes.reply = PAGE;
		screen.findViewById(R.id.button_publish).performClick();
		idle();
		// When the reply cannot be read, no dialog is left showing and a failure toast appears
		// instead.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("机构认证发布失败 ", ShadowToast.getTextOfLatestToast());
		AuthRoutes.reply = null;
		// Once the reply is cleared, the same screen submits again and exactly one application
		// with the full names exists.
		Map<String, String> auth = submitted(screen);
		assertEquals("墨香文化&艺术有限公司", auth.get("orgName"));
		assertEquals("墨香&书画", auth.get("shopName"));
		assertEquals("杜甫", auth.get("connectName"));
	}

	@Test
	public void organisationPhotoDeletedInTheViewerIsNotSent() throws Exception {
		OrgAuthInfoActivity screen = openOrg("墨香文化&艺术有限公司", "墨香&书画");
		takePhoto(screen, R.id.business_license_pic_imgs);
		deleteInViewer(screen, R.id.business_license_pic_imgs);
		screen.findViewById(R.id.button_publish).performClick();
		assertEquals("必须上传证件照", alerted());
		idle();
		assertTrue(AuthRoutes.AUTHS.isEmpty());
	}

	/** An application already in the stand-in, with its picture stored at /upload/<name>.jpg. */
	private Map<String, String> stored(String type, String picField, String... fields) {
		// Each stored application gets the backend's next "auth" id. The fields are name and value
		// pairs, and the picture is a 60 x 40 PNG at /upload/stored<id>.jpg.
		int id = backend.nextId("auth");
		Map<String, String> auth = new LinkedHashMap<String, String>();
		auth.put("id", String.valueOf(id));
		auth.put("userId", String.valueOf(user));
		auth.put("type", type);
		for (int i = 0; i < fields.length; i += 2) {
			auth.put(fields[i], fields[i + 1]);
		}
		String path = "/upload/stored" + id + ".jpg";
		backend.putFile(path, Backend.png(60, 40, 0x3366CC));
		auth.put(picField, path);
		AuthRoutes.AUTHS.put(id, auth);
		return auth;
	}

	/** Opens an edit screen (bridge type) on an application stored for the logged-in user. */
	private <T extends Activity> T openEdit(int bridge, String type, String picField, String... fields) {
		// stored() runs inside the bridge call, after the login, and its id becomes the bridge
		// data that the edit screen loads.
		return open(bridge, () -> stored(type, picField, fields).get("id"), 270);
	}

	/** The picture the tile in the layout shows. */
	private static Bitmap shown(Activity screen, int layout) {
		// Same tile layout as takePhoto; a width of 60 shows the stored picture was loaded.
		ViewGroup tile = (ViewGroup) ((ViewGroup) screen.findViewById(layout)).getChildAt(0);
		return ((BitmapDrawable) ((ImageView) tile.getChildAt(0)).getDrawable()).getBitmap();
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	@Test
	public void editPersonalVerification() throws Exception {
		EditPersonAuthInfo screen = openEdit(13, "3", "idcardPic1",
				"shopName", "山水画廊", "connectName", "李白", "connectMobile", "13912345678",
				"idcard", "11010519491231002X");
		assertEquals("山水画廊", text(screen, R.id.shopName_val));
		assertEquals("李白", text(screen, R.id.name_val));
		assertEquals("13912345678", text(screen, R.id.mobile_v));
		assertEquals("11010519491231002X", text(screen, R.id.idcard_val));
		assertEquals(60, shown(screen, R.id.idcard_pic1_imgs).getWidth());
		ViewGroup tile = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.idcard_pic1_imgs)).getChildAt(0);
		// The tile's second child removes the picture after the okBtn confirmation, and only then
		// can a new photo be taken.
		tile.getChildAt(1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.okBtn).performClick();
		byte[] photo = takePhoto(screen, R.id.idcard_pic1_imgs);
		type(screen, R.id.shopName_val, "云山画廊");
		Map<String, String> auth = submitted(screen);
		assertEquals("云山画廊", auth.get("shopName"));
		assertEquals("3", auth.get("type"));
		// The edit keeps type "3" and uploads the new photo byte for byte.
		assertArrayEquals(photo, backend.getFile(auth.get("idcardPic1")));
	}

	@Test
	public void editSentAgainAfterAReplyItCannotReadArrivesWhole() throws Exception {
		EditPersonAuthInfo screen = openEdit(13, "3", "idcardPic1",
				"shopName", "山水画廊", "connectName", "李白", "connectMobile", "13912345678",
				"idcard", "11010519491231002X");
		// Edit screens resend as well: an unreadable reply leaves the screen open, and the second
		// submit stores the full & value.
		type(screen, R.id.shopName_val, "山水&云烟画廊");
		AuthRoutes.reply = PAGE;
		screen.findViewById(R.id.button_publish).performClick();
		idle();
		assertFalse(screen.isFinishing());
		AuthRoutes.reply = null;
		Map<String, String> auth = submitted(screen);
		assertEquals("山水&云烟画廊", auth.get("shopName"));
		assertEquals("李白", auth.get("connectName"));
	}

	@Test
	public void editPhotoDeletedInTheViewerIsNotSent() throws Exception {
		EditPersonAuthInfo screen = openEdit(13, "3", "idcardPic1",
				"shopName", "山水画廊", "connectName", "李白", "connectMobile", "13912345678",
				"idcard", "11010519491231002X");
		// Deleting the loaded picture in the viewer leaves none, so submit alerts.
		deleteInViewer(screen, R.id.idcard_pic1_imgs);
		screen.findViewById(R.id.button_publish).performClick();
		assertEquals("必须上传证件照", alerted());
	}

	@Test
	public void editOrganisationVerification() throws Exception {
		EditOrgAuthInfo screen = openEdit(15, "12", "businessLicensePic",
				"orgName", "墨香文化有限公司", "orgLegalName", "王维", "idcard", "110105491231002",
				"shopName", "墨香", "connectName", "杜甫", "connectMobile", "15012345678");
		assertEquals("墨香文化有限公司", text(screen, R.id.orgName_val));
		assertEquals("王维", text(screen, R.id.orgLegalName_val));
		assertEquals("墨香", text(screen, R.id.shopName_val));
		assertEquals(60, shown(screen, R.id.business_license_pic_imgs).getWidth());
		// The licence path is read before saving; an edit that changes no picture must keep the
		// same path.
		String licence = AuthRoutes.AUTHS.values().iterator().next().get("businessLicensePic");
		type(screen, R.id.orgLegalName_val, "王摩诘");
		Map<String, String> auth = submitted(screen);
		assertEquals("王摩诘", auth.get("orgLegalName"));
		assertEquals("12", auth.get("type"));
		assertEquals(licence, auth.get("businessLicensePic"));
	}
}
