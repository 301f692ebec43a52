// Stand-in for the ShareSDK 2.x OnekeyShare module (the share menu): show() opens nothing, there are no share apps here.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
	}

	public void setUrl(String url) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
	}

	public void show(Context context) {
	}
}
