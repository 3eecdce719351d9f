/*
 * Hosts a web front end in a full-screen WebView and bridges it to native features. onCreate
 * builds the gate URL from FileUtil values or built-in defaults plus device identifiers, registers
 * with the WeChat SDK and loads the page. The client callbacks switch to the backup host when a
 * page title reads as an error, show a bundled error page and a reconnect dialog when a load
 * fails, and send payment and off-site links to other apps. Pages call native code through
 * ContactPlugin, exposed as "contact". The error, useMainAddress, isResume and isSharing flags tie
 * these callbacks to the lifecycle methods.
 */
package com.example.qiangwanh5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.reyun.tracking.sdk.Tracking;
import com.ss.android.common.applog.TeaAgent;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wowan.yzxy.R;

import java.util.HashMap;

public class MainActivity extends Activity {
	FileUtil fileUtil;
	private WebView mwv;
	private String mainurl;
	private String promote_id;
	private String promote_account;
	private String game_id;
	private String game_name;
	private String gameAppid;
	private String para;
	private String package_name;
	private String imei = "";
	private TelephonyManager tmManager;
	/**
	 * Selects the main host in init(); the title callback sets it to false, and nothing in this
	 * class sets it back to true.
	 */
	private Boolean useMainAddress = true;
	/**
	 * Set by onReceivedError and read by onPageFinished, which then hides the WebView and shows
	 * the reconnect dialog; the title callback and the reconnect button clear it.
	 */
	private Boolean error = false;
	/**
	 * Set by the first back press and cleared by mHandler 2000 ms later; a second press inside
	 * that window exits.
	 */
	private static boolean isExit = false;
	private String para2;
	private IWXAPI api;
	private static final String APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
	private Bitmap saveBitmap;
	private boolean isResume;
	private boolean isSharing=false;
	private BroadcastReceiver wxReceiver;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// init() must run before initView because it builds mainurl.
		init();
		initReyun();
		regToWx();
		MCLog.i("getPhoneInfo", "--->"+NetUtil.getInfo(this));
		Log.d("lyw", mainurl);
		initView(mainurl);

	}

	void regToWx() {
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);

		// 将应用的appId注册到微信
		registerReceiver(wxReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				api.registerApp(APP_ID);
			}
		}, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
	}

	private void initReyun() {

	}

	private void init() {
		package_name = getPackageName();
		imei = getIMEI();

		// 设置用户唯一id
		TeaAgent.setUserUniqueID(imei);

		fileUtil = new FileUtil();
		// The built-in defaults apply only when all five values are empty; if even one is present,
		// all five come from FileUtil, including any empty ones.
		if (TextUtils.isEmpty(fileUtil.getPromoteId())
				&& TextUtils.isEmpty(fileUtil.getPromoteAccount())
				&& TextUtils.isEmpty(fileUtil.getGameId())
				&& TextUtils.isEmpty(fileUtil.getGameName())
				&& TextUtils.isEmpty(fileUtil.getGameAppid())) {
			promote_id = "6751";
			promote_account = "";
			game_id = "306";
			game_name = "test";
			gameAppid = "test";
		} else {
			promote_id = fileUtil.getPromoteId();
			promote_account = fileUtil.getPromoteAccount();
			game_id = fileUtil.getGameId();
			game_name = fileUtil.getGameName();
			gameAppid = fileUtil.getGameAppid();
		}
		// With the defaults this ends in
		// "&id=306&package_name=<package>&android_id=<id>&client=1", and the promote parameter is
		// empty.
		para = "promote=" + promote_account + "&imei=" + imei + NetUtil.getInfo(this)
				+ "&id=" + game_id + "&package_name=" + package_name
				+ "&android_id="+getAndroidId()+"&client=1";

		if (useMainAddress)
			mainurl = "https://www.game-portal.example/game2/gate?" + para;
		else
			mainurl = "https://api.game-portal.example/game2/gate?" + para;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initView(String url) {
		mwv = findViewById(R.id.webView);
		mwv.getSettings().setJavaScriptEnabled(true);
		mwv.setWebViewClient(new MyWebViewClient());
		mwv.setWebChromeClient(new WebChromeClient() {

			public void onReceivedTitle(WebView view, String title) {
				// The match is case-insensitive; calling init() again rebuilds mainurl on the
				// backup host before the reload.
				if (!TextUtils.isEmpty(title)) {
					// 主地址出错时切换到备用地址重新加载
					if (title.toLowerCase().contains("error")
							|| title.toLowerCase().contains("网页无法打开")
							|| title.toLowerCase().contains("错误")) {
						Log.i("My", "--onReceivedTitle2>" + title);
						useMainAddress = false;
						// Cleared so that onPageFinished shows the WebView for the reloaded page.
						error = false;
						init();
						Log.d("lyw", mainurl);
						mwv.loadUrl(mainurl);

					} else {
						error = false;
					}

				}
			}
		});

		mwv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Lets page media start without a tap; this setting exists only from API 17.
			mwv.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(mwv, true);
		}
		mwv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mwv.getSettings().setAllowFileAccess(true);
		mwv.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		mwv.getSettings().setSupportZoom(true);
		mwv.getSettings().setBuiltInZoomControls(true);
		mwv.getSettings().setUseWideViewPort(true);
		mwv.getSettings().setSupportMultipleWindows(true);
		mwv.getSettings().setAppCacheEnabled(true);
		mwv.getSettings().setDomStorageEnabled(true);
		mwv.getSettings().setGeolocationEnabled(true);
		mwv.getSettings().setAppCacheMaxSize(Long.MAX_VALUE);
		mwv.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		// This later call replaces the LOAD_DEFAULT set above, so pages load without the cache.
		mwv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mwv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Exposes ContactPlugin to page scripts as window.contact; only methods marked
		// @JavascriptInterface are callable.
		mwv.addJavascriptInterface(new ContactPlugin(), "contact");
		MCLog.i("html", "-->" + url);
		mwv.loadUrl(url);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses go to exit() instead of super.onKeyDown, so the WebView's history is never
		// stepped back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void toXieyi(String url) {
		Intent intent = new Intent(MainActivity.this, HfiveWebActivity.class);
		intent.putExtra("html", url);
		startActivity(intent);

	}

	/**
	 * 退出应用
	 */
	private void exit() {
		// First press: show a hint and schedule the reset. Second press within 2 s: stop tracking,
		// finish and end the process.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			Tracking.exitSdk();
			finish();
			System.exit(0);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in regToWx.
		unregisterReceiver(wxReceiver);
		Tracking.exitSdk();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//退出清空id
		TeaAgent.setUserUniqueID(null);
		super.onDestroy();
	}

	public String getIMEI() {

		tmManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);

		// Concatenation turns a null device id into the string "null" instead of throwing.
		return "" + tmManager.getDeviceId();
	}
	public String getAndroidId() {
		return MobileInfoUtil.getAndroidId(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Read by the delayed task in onRestart, which skips the share callback unless the
		// activity has resumed again.
		isResume=false;
	 	TeaAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		isResume=true;
	 	TeaAgent.onResume(this);
	}

	// ***********微信分享************//

	public void shareWeixin(final String linkurl, String iconurl,
			final String text) {
		// Consumed by onRestart, so returning from the share app triggers one delayed
		// get_share_result call.
		isSharing =true;
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle("分享送豪礼");
		// titleUrl是标题的网络链接
		oks.setTitleUrl(linkurl);
		// text是分享文本
		oks.setText(text);
		oks.setImageUrl(iconurl);
		oks.setUrl(linkurl);
		// comment是我对这条分享的评论
		oks.setComment(text);
		oks.setImagePath("/sdcard/test.jpg");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(linkurl);

		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				// Posting to the WebView keeps loadUrl on its UI thread, whatever thread delivers
				// this callback.
				mwv.post(new Runnable() {

					@Override
					public void run() {
						mwv.loadUrl("javascript:get_share_result()");

					}
				});
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Log.i("Share1", "shareWeixin--->onCancel");
			}
		});
		// 启动分享GUI
		oks.show(MainActivity.this);
	}

	@Override
	protected void onRestart() {
		// The flag is reset first, so only the first restart after a share runs the callback. The
		// 500 ms delay gives onResume time to set isResume.
		if (isSharing) {
			isSharing =false;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(isResume){
						// evaluateJavascript exists only from API 19; older versions use a
						// javascript: URL. In both cases the return value is ignored.
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
							mwv.loadUrl("javascript:get_share_result()");
						} else {
							mwv.evaluateJavascript("get_share_result()", new ValueCallback<String>() {
								@Override
								public void onReceiveValue(final String value) {}
							});
						}
						
						Log.i("Share1", "shareWeixin--->分享成功");
					}
				}
			}, 500L);

		}

		super.onRestart();
	}

	// ***********QQ群************//
	/****************
	 *
	 * 发起手Q客户端申请加群流程
	 *
	 * @param key
	 *            由官网生成的key
	 * @return 返回true表示呼起手Q成功，返回false表示呼起失败
	 ******************/
	public boolean joinQQGroup(String key) {
		// The key is appended to an already-encoded query. If no installed app handles the scheme,
		// startActivity throws and the catch returns false.
		Intent intent = new Intent();
		intent.setData(Uri
				.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
						+ key));
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			Toast.makeText(this, "未安装手Q或安装的版本不支持!", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	private void tips() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("网络错误!请检查网络!");
		builder.setTitle("提示");

		builder.setNegativeButton("重连", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Cleared before the reload so that a successful load makes the WebView visible
				// again; mainurl may point at the backup host by then.
				error = false;
				mwv.loadUrl(mainurl);
			}
		});
		builder.create().show();
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
		}

		@SuppressLint("NewApi")
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			MCLog.i("onReceivedError", "-------->" + failingUrl);
			
			// The flag is set after the async load starts but before that page finishes, so
			// onPageFinished for error.html hides the WebView and opens the dialog.
			mwv.loadUrl("file:///android_asset/error.html");
			error = true;

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling aborts any page with a certificate error instead of proceeding.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			MCLog.i("shouldOverrideUrlLoading", "-------->" + url);
			// Payment schemes open only when the matching app is installed; otherwise a toast is
			// shown.
			if (url.contains("alipays://")) {
				if (!PaykeyUtil.isAvilible(MainActivity.this,
						"com.eg.android.AlipayGphone")) {
					Toast.makeText(MainActivity.this, "您还未安装支付宝",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intentAlipay = new Intent();
					intentAlipay.setAction(Intent.ACTION_VIEW);

					Uri content_url = Uri.parse(url);
					intentAlipay.setData(content_url);
					startActivity(intentAlipay);
				}
			} else if (url.contains("weixin://wap/pay?")) {
				if (PaykeyUtil.isAvilible(MainActivity.this,
						"com.tencent.mm")) {
					Intent intentWeixin = new Intent();
					intentWeixin.setAction(Intent.ACTION_VIEW);

					Uri content_url = Uri.parse(url);
					intentWeixin.setData(content_url);
					startActivity(intentWeixin);
				} else {
					Toast.makeText(MainActivity.this, "您还未安装微信",
							Toast.LENGTH_SHORT).show();
				}
			} else if (("." + Uri.parse(url).getHost()).endsWith(".game-portal.example")) {
				view.loadUrl(url);
			} else {
				// 站外链接交给系统打开，不在带 contact 接口的 WebView 中加载
				try {
					// An off-site link with no handling app is dropped silently.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					// 没有能打开此链接的应用
				}
			}
			// Returning true stops the WebView from loading on its own, so only URLs passed to
			// view.loadUrl above load here.
			return true;

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (error) {
				mwv.setVisibility(View.INVISIBLE);
				tips();
			} else {
				mwv.setVisibility(View.VISIBLE);
			}
			super.onPageFinished(view, url);
		}

	}

	public final class ContactPlugin {

		@JavascriptInterface
		public void AddGroup(String key) {
			joinQQGroup(key);

		}

		@JavascriptInterface
		public void paydone() {
			// Closes this activity once the page reports payment done.
			finish();

		}

		@JavascriptInterface
		public void trackingIOWithRegister(String id) {
			MCLog.i("trackingIOWithRegister", "--->" + id);
			Tracking.setRegisterWithAccountID(id);
		}

		@JavascriptInterface
		public void trackingIOWithLogin(String id) {
			MCLog.i("trackingIOWithLogin", "--->" + id);
			Tracking.setLoginSuccessBusiness(id);
		}

		@JavascriptInterface
		public void saveScreen(final String id, final String pwd) {
			// Waits 1500 ms, then draws and saves the credentials image with the id as its file
			// name.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					CreateBitMap.createBitmap(MainActivity.this, id, pwd);
				}
			}, 1500);

		}

		@JavascriptInterface
		public void downLoad(String linkurl) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(linkurl));
			startActivity(intent);
		}
		@JavascriptInterface
		public void ShowAlert(String url) {
			toXieyi(url);

		}

		@JavascriptInterface
		public String wx_share(String linkurl,String iconurl, String text) {
			shareWeixin(linkurl,iconurl, text);
			// Returns "false" whatever happens; the share result reaches the page later through
			// get_share_result.
			return "false";
		}

		@JavascriptInterface
		public void jumpToapplet(String appid, String price,
				String game_name, String otherorder) {
			WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
			// userName是微信小程序原始ID
			req.userName = "MINI_PROGRAM_ID_PLACEHOLDER";
			// The arguments go into the path as given; price "6" and appid "a" produce
			// "pages/pay/pay?p=6&appid=a&g_name=…&other_or=…".
			req.path = "pages/pay/pay?p=" + price + "&appid=" + appid
					+ "&g_name=" + game_name + "&other_or=" + otherorder;
			// 如果微信小程序处于开发状态，则需要把req.miniprogramType 设置为测试的。否则就是正式的。
			req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
			api.sendReq(req);

		}
	}

}
