// Stand-in for ShareSDK 2.x Platform: the client counts as installed and share() reports onComplete, as after a share went through.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	private static final int ACTION_SHARE = 9;
	private PlatformActionListener listener;

	public static class ShareParams {

		/**
		 * These setters drop their values. ShareSDK's ShareParams keeps them for the share.
		 */
		public void setTitle(String title) {
		}

		public void setText(String text) {
		}

		public void setUrl(String url) {
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setSiteUrl(String siteUrl) {
		}

		public void setImagePath(String imagePath) {
		}

		public void setImageUrl(String imageUrl) {
		}

		public void setShareType(int shareType) {
		}
	}

	public boolean isClientValid() {
		return true;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
	}

	public void removeAccount() {
	}

	public void SSOSetting(boolean disable) {
	}
}
