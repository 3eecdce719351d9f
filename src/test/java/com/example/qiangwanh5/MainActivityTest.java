/*
 * Robolectric tests that drive MainActivity from outside its WebView. setUp fixes the device model
 * and device id, builds the activity, and takes the WebView and the JavaScript interface
 * registered as "contact". Each test then calls the WebView's client callbacks or the interface
 * methods directly and checks the shadow's record of loaded URLs, started intents, toasts, log
 * entries and dialogs. The saveScreen tests register the nested Gallery provider under the "media"
 * authority first, and its static image field decides whether saving succeeds, so each of those
 * tests sets the field before running.
 */
package com.example.qiangwanh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.wowan.yzxy.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView webView;
	private MainActivity.ContactPlugin contact;

	@Before
	public void setUp() {
		// A model with spaces lets the start-URL test see URLEncoder turn each space into '+'.
		ShadowBuild.setModel("Pixel 9 Pro");
		// This id is expected as the imei parameter and by the IMEI test.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
				.setDeviceId("860001");
		// setup() runs create, start and resume, so the portal URL is already loaded when each
		// test begins.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		webView = activity.findViewById(R.id.webView);
		// Tests call this object's methods the way page script would.
		contact = (MainActivity.ContactPlugin) shadowOf(webView).getJavascriptInterface("contact");
	}

	/**
	 * The shadow records calls to loadUrl but performs no real navigation, so this is simply the
	 * last address or script passed in.
	 */
	private String loaded() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	/**
	 * Removes and returns the next intent queued by startActivity; each call consumes one, and
	 * null means none is left.
	 */
	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startLoadsPortalWithChannelAndPhoneInfo() {
		String url = loaded();
		// Robolectric's default active network is a mobile one, hence network=mobile, and the imei
		// value is the id set in setUp.
		assertTrue(url, url.startsWith(
				"https://www.game-portal.example/game2/gate?promote=agent88&imei=860001&network=mobile&"));
		// "Pixel 9 Pro" arrives as "Pixel+9+Pro"; the version value is left open because it
		// depends on the emulated SDK.
		assertTrue(url, url.contains("&model=Pixel+9+Pro&version="));
		assertTrue(url, url.contains("&id=512&package_name=com.wowan.yzxy&android_id="));
		assertTrue(url, url.endsWith("&client=1"));
		assertTrue(contact != null);
	}

	@Test
	public void errorTitlesReloadFromBackupAddress() {
		// An ordinary title must leave the primary address in place.
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		chrome.onReceivedTitle(webView, "Game");
		assertTrue(loaded().startsWith("https://www.game-portal.example/game2/gate?promote=agent88"));
		// Each of the three error titles must reload from the backup host; loading about:blank
		// first resets the record, so the later check proves a fresh load.
		for (String title : new String[] { "404 Error", "网页无法打开", "服务器错误" }) {
			webView.loadUrl("about:blank");
			chrome.onReceivedTitle(webView, title);
			assertTrue(title, loaded().startsWith("https://api.game-portal.example/game2/gate?promote=agent88"));
		}
	}

	@Test
	public void loadErrorShowsErrorPageAndReconnectDialog() {
		WebViewClient client = shadowOf(webView).getWebViewClient();
		String portal = loaded();
		// A failed load of the portal swaps in the bundled error page.
		client.onReceivedError(webView, -2, "net::ERR", portal);
		assertEquals("file:///android_asset/error.html", loaded());
		// Finishing the error page hides the WebView and raises the reconnect dialog.
		client.onPageFinished(webView, loaded());
		assertEquals(View.INVISIBLE, webView.getVisibility());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("网络错误!请检查网络!", shadowOf(dialog).getMessage());
		// The negative button triggers the reload, and idling the main looper lets any queued work
		// run before the portal URL is checked.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(portal, loaded());
	}

	@Test
	public void payLinksOpenTheirAppOnlyWhenInstalled() {
		WebViewClient client = shadowOf(webView).getWebViewClient();
		String alipay = "alipays://platformapi/startapp?appId=1";
		String weixin = "weixin://wap/pay?prepayid=1";
		// With neither payment package installed, both scheme links are consumed with a toast and
		// start nothing.
		assertTrue(client.shouldOverrideUrlLoading(webView, alipay));
		assertEquals("您还未安装支付宝", ShadowToast.getTextOfLatestToast());
		client.shouldOverrideUrlLoading(webView, weixin);
		assertEquals("您还未安装微信", ShadowToast.getTextOfLatestToast());
		assertNull(started());
		// Installing both packages changes the outcome: the same links now start a view intent
		// that carries the link.
		for (String app : new String[] { "com.eg.android.AlipayGphone", "com.tencent.mm" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = app;
			shadowOf(activity.getPackageManager()).installPackage(info);
		}
		client.shouldOverrideUrlLoading(webView, alipay);
		assertEquals(alipay, started().getDataString());
		client.shouldOverrideUrlLoading(webView, weixin);
		Intent pay = started();
		assertEquals(Intent.ACTION_VIEW, pay.getAction());
		assertEquals(weixin, pay.getDataString());
		// Links on the portal's own host load in the WebView. Other hosts go out as a view intent
		// and leave the last load unchanged.
		client.shouldOverrideUrlLoading(webView, "https://www.game-portal.example/pay");
		assertEquals("https://www.game-portal.example/pay", loaded());
		client.shouldOverrideUrlLoading(webView, "https://other.example/page");
		assertEquals("https://other.example/page", started().getDataString());
		assertEquals("https://www.game-portal.example/pay", loaded());
	}

	@Test
	public void addGroupOpensQqWithKeyOrToasts() {
		contact.AddGroup("k42");
		// Robolectric resolves any intent by default, so the first call starts the mqqopensdkapi
		// intent.
		assertTrue(started().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
		// With activity checking on, an intent that nothing resolves throws on start, and that
		// drives the toast branch.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		contact.AddGroup("k42");
		assertEquals("未安装手Q或安装的版本不支持!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paydoneClosesActivity() {
		contact.paydone();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downLoadViewsLink() {
		// The link goes out as a view intent and is not loaded in the WebView.
		contact.downLoad("https://dl.game-portal.example/game.apk");
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://dl.game-portal.example/game.apk", intent.getDataString());
	}

	@Test
	public void showAlertOpensPageInHfiveWebActivity() {
		// The notice address must reach HfiveWebActivity through its "html" extra, so building
		// that activity from the started intent checks the round trip.
		contact.ShowAlert("https://www.game-portal.example/notice");
		Intent intent = started();
		assertEquals(HfiveWebActivity.class.getName(), intent.getComponent().getClassName());
		HfiveWebActivity page = Robolectric.buildActivity(HfiveWebActivity.class, intent).setup().get();
		// HfiveWebActivity sets its WebView as the content view, so the WebView is the first child
		// of the content frame.
		View view = ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://www.game-portal.example/notice", shadowOf((WebView) view).getLastLoadedUrl());
	}

	@Test
	public void trackingIdsAreLoggedAndPassedOn() {
		contact.trackingIOWithRegister("u1");
		contact.trackingIOWithLogin("u2");
		// Each call logs its id under its own tag with a "--->" prefix.
		assertEquals("--->u1", ShadowLog.getLogsForTag("trackingIOWithRegister").get(0).msg);
		assertEquals("--->u2", ShadowLog.getLogsForTag("trackingIOWithLogin").get(0).msg);
		// Entry 0 under Tracking is the register entry because register is called first.
		assertEquals("register u1", ShadowLog.getLogsForTag("Tracking").get(0).msg);
	}

	@Test
	public void wxShareOpensChooserThenTellsPage() {
		// wx_share returns "false" to the page at once, and the chooser wraps a plain SEND whose
		// text holds both the message and the link.
		assertEquals("false", contact.wx_share("https://s.example/l", "https://s.example/i.png", "来玩"));
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("来玩") && text.contains("https://s.example/l"));
		// The get_share_result script is loaded only after the main looper runs its queued work.
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:get_share_result()", loaded());
	}

	@Test
	public void jumpToappletSendsMiniProgramRequest() throws Exception {
		final BaseReq[] sent = new BaseReq[1];
		// Replaces the activity's private api field with a proxy that captures the request and
		// reports success, so no real SDK call is made.
		Field api = MainActivity.class.getDeclaredField("api");
		api.setAccessible(true);
		api.set(activity, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
				new Class<?>[] { IWXAPI.class }, (proxy, method, args) -> {
					sent[0] = (BaseReq) args[0];
					return true;
				}));
		contact.jumpToapplet("wxA", "6.00", "demo", "ord1");
		WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) sent[0];
		// The arguments (wxA, 6.00, demo, ord1) come out reordered: the second becomes p, the
		// first appid, the third g_name and the fourth other_or.
		assertEquals("pages/pay/pay?p=6.00&appid=wxA&g_name=demo&other_or=ord1", req.path);
	}

	@Test
	public void saveScreenPutsAccountCardInGallery() throws Exception {
		// A real temp file lets Gallery accept the insert and serve a writable descriptor for the
		// saved image.
		Gallery.image = File.createTempFile("gallery", ".jpg");
		Robolectric.setupContentProvider(Gallery.class, "media");
		contact.saveScreen("player1", "pw1");
		// The save fires 1500 ms after the call: at 1499 ms no toast exists yet, and one more
		// millisecond brings the success toast.
		ShadowLooper.idleMainLooper(1499, TimeUnit.MILLISECONDS);
		assertNull(ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals("截图成功请到图库查看", ShadowToast.getTextOfLatestToast());
		// The saved image must have the youke drawable's size and contain at least one strongly
		// blue and one strongly red pixel (one channel above 200, the other below 80).
		Bitmap youke = BitmapFactory.decodeResource(activity.getResources(), R.drawable.youke);
		Bitmap saved = BitmapFactory.decodeFile(Gallery.image.getPath());
		assertEquals(youke.getWidth(), saved.getWidth());
		assertEquals(youke.getHeight(), saved.getHeight());
		int[] pixels = new int[saved.getWidth() * saved.getHeight()];
		saved.getPixels(pixels, 0, saved.getWidth(), 0, 0, saved.getWidth(), saved.getHeight());
		boolean blue = false, red = false;
		for (int p : pixels) {
			blue |= Color.blue(p) > 200 && Color.red(p) < 80;
			red |= Color.red(p) > 200 && Color.blue(p) < 80;
		}
		assertTrue(blue && red);
		// No file may appear under wwgame on external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "wwgame/player1.png").exists());
	}

	@Test
	public void saveScreenToastsWhenGalleryRefuses() {
		// A null image makes Gallery.insert return null, and the failure toast reports that
		// refusal.
		Gallery.image = null;
		Robolectric.setupContentProvider(Gallery.class, "media");
		contact.saveScreen("player2", "pw2");
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals("未能截取到图片信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstBackPressOnlyWarnsForTwoSeconds() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The looper idles two seconds after each press, so the exit window has passed before the
		// second press and that press only warns again.
		for (int press = 0; press < 2; press++) {
			ShadowToast.reset();
			assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertFalse(activity.isFinishing());
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		}
	}

	@Test
	public void screenStaysOnUntilDestroyed() {
		int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// The keep-screen-on flag is set after setup and is cleared once the activity is
		// destroyed.
		assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
		controller.pause().stop().destroy();
		assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
	}

	@Test
	public void imeiIsDeviceIdOrEmpty() {
		assertEquals("860001", MobileInfoUtil.getIMEI(activity));
		// A null device id is reported as an empty string.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId(null);
		assertEquals("", MobileInfoUtil.getIMEI(activity));
	}

	/** The gallery: Robolectric has none. Without an image file it refuses the insert. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static and shared across tests. Null makes inserts fail; otherwise inserts succeed and
		 * openFile serves this file.
		 */
		static File image;

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// A successful insert returns the given uri with id 1 appended.
			return image == null ? null : Uri.withAppendedPath(uri, "1");
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The caller's mode string, such as "w", is parsed into open flags for the temp file.
			return ParcelFileDescriptor.open(image, ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
