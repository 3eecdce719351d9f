// Stand-in for ShareSDK's OnekeyShare (not served by any registry): show() hands the title, text
// and link (url, the field a web-page share to WeChat takes) to Android's share chooser; the other
// fields have no place in a system share.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {
	private String title;
	private String url;
	private String text;
	private PlatformActionListener callback;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
	}

	public void setImagePath(String imagePath) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
		Platform platform = new Platform();
		try {
			context.startActivity(Intent.createChooser(send, title));
		} catch (RuntimeException e) {
			if (callback != null) {
				callback.onError(platform, 0, e);
			}
			return;
		}
		if (callback != null) {
			callback.onComplete(platform, 0, new HashMap<String, Object>());
		}
	}
}
