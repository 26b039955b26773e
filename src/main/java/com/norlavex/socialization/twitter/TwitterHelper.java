/*
 * Publishes text, image or link posts to Twitter through TwitterSDK, using credentials read from
 * the app's manifest metadata. A caller first runs checkState once, and each requestShare is then
 * refused unless that check passed. requestShare re-initialises the SDK with the stored
 * credentials and the current listener, then picks text, image or web-page posting from which
 * arguments are null. Post results come back through the listener, which by default forwards them
 * to AGSHelper.onAGSShareCallback with platform code 7.
 */
package com.norlavex.socialization.twitter;

import android.app.Activity;
import android.text.TextUtils;

import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.utils.AppUtil;
import com.twitter.OnTwitterPostListener;
import com.twitter.TwitterSDK;

/**
 * Twitter帮助类
 * */
public class TwitterHelper {

	/**
	 * Created lazily by the synchronized getInstance, so every caller shares the credentials,
	 * ready flag and listener held below.
	 */
	private static TwitterHelper instance;

	/**
	 * Either the listener handed to the second requestShare overload or the default built in
	 * initTwitter; it stays in place until another overload call replaces it.
	 */
	private OnTwitterPostListener mOnTwitterPostListener;

	private String mTwitterAppKey;

	private String mTwitterAppSecret;

	private String mTwitterCallbackUrl;

	/**
	 * True only after checkState found both a key and a secret; requestShare does nothing while it
	 * is false.
	 */
	private boolean checkState;

	private TwitterHelper() {
		mOnTwitterPostListener = null;
		mTwitterAppKey = null;
		mTwitterAppSecret = null;
		mTwitterCallbackUrl = null;
		checkState = false;
	}

	public synchronized static TwitterHelper getInstance() {
		if (instance == null) {
			instance = new TwitterHelper();
		}
		return instance;
	}

	/**
	 * The default listener is built only when none is stored, so a caller-supplied one is never
	 * overwritten here.
	 */
	private void initTwitter(final Activity mActivity, String mTwitterAppKey, String mTwitterAppSecret,
			String mTwitterCallbackUrl) {
		if (mOnTwitterPostListener == null) {
			mOnTwitterPostListener = new OnTwitterPostListener() {
				// State 0 is reported as 0 and every other state is passed on unchanged, always
				// under platform code 7 with the SDK's error text.
				public void onPost(int state, String error) {
					if (AGSHelper.onAGSShareCallback != null) {
						switch (state) {
						case 0:
							AGSHelper.onAGSShareCallback.onShare(7, 0, error);
							break;
						default:
							AGSHelper.onAGSShareCallback.onShare(7, state, error);
							break;
						}
					}
				}
			};
		}
		// Run on every share, so a listener given to requestShare is the one that gets the answer.
		TwitterSDK.sdkInitialize(mActivity, mTwitterAppKey, mTwitterAppSecret, mTwitterCallbackUrl,
				mOnTwitterPostListener);
	}

	/**
	 * An empty image path ends the call without posting and without any listener call; empty text
	 * is sent as "".
	 */
	private void shareImage(Activity mActivity, String shareTitle, String shareText, String shareImageFilePath) {
		if (shareText == null || shareText.length() == 0) {
			shareText = "";
		}
		if (shareImageFilePath == null || shareImageFilePath.length() == 0) {
			return;
		}
		TwitterSDK.post(shareTitle, shareText, shareImageFilePath, null);
	}

	/**
	 * Title and text are never null when posted, so an empty-text request still reaches
	 * TwitterSDK.post with two empty strings.
	 */
	private void shareText(Activity mActivity, String shareTitle, String shareText) {
		if (shareTitle == null || shareTitle.length() == 0) {
			shareTitle = "";
		}
		if (shareText == null || shareText.length() == 0) {
			shareText = "";
		}
		TwitterSDK.post(shareTitle, shareText, null, null);
	}

	/**
	 * Both an image path and a link are required; if either is empty nothing is posted and no
	 * listener is told.
	 */
	private void shareWebPage(Activity mActivity, String shareTitle, String shareText, String shareImageFilePath,
			String shareLink) {
		if (shareText == null || shareText.length() == 0) {
			shareText = "";
		}
		if (shareImageFilePath == null || shareImageFilePath.length() == 0) {
			return;
		}
		if (shareLink == null || shareLink.length() == 0) {
			return;
		}
		TwitterSDK.post(shareTitle, shareText, shareImageFilePath, shareLink);
	}

	/**
	 * Result code 1 means no app key and 2 means no app secret, and either leaves the helper not
	 * ready; 0 means both were found. A missing callback URL is not an error and becomes "".
	 */
	public void checkState(Activity mActivity) {
		int resultCode = 0;

		mTwitterAppKey = AppUtil.getAppMeta(mActivity).getString("twitter_app_key", null);
		if (TextUtils.isEmpty(mTwitterAppKey)) {
			resultCode = 1;

			AGSTester.printDebug("TwitterHelper -> checkState():resultCode = " + resultCode);

			checkState = false;
			return;
		}

		mTwitterAppSecret = AppUtil.getAppMeta(mActivity).getString("twitter_app_secret", null);
		if (TextUtils.isEmpty(mTwitterAppSecret)) {
			resultCode = 2;

			AGSTester.printDebug("TwitterHelper -> checkState():resultCode = " + resultCode);

			checkState = false;
			return;
		}

		mTwitterCallbackUrl = AppUtil.getAppMeta(mActivity).getString("twitter_callback_url", "");

		AGSTester.printDebug("TwitterHelper -> checkState():resultCode = " + resultCode);

		checkState = true;
	}

	public boolean isReady() {
		return checkState;
	}

	/**
	 * 分享请求
	 * */
	public void requestShare(Activity mActivity, String shareTitle, String shareText, String shareImageFilePath,
			String shareLink) {
		// Before a successful checkState, shares are dropped silently with no listener call.
		if (!isReady()) {
			return;
		}

		AGSTester.printDebug("TwitterHelper -> requestShare():shareTitle = " + shareTitle);
		AGSTester.printDebug("TwitterHelper -> requestShare():shareText = " + shareText);
		AGSTester.printDebug("TwitterHelper -> requestShare():shareImageFilePath = " + shareImageFilePath);
		AGSTester.printDebug("TwitterHelper -> requestShare():shareLink = " + shareLink);

		try {
			// Routing example: text "hi" with no image or link posts text; image "/a.png" without
			// a link posts an image; any non-null link goes to web-page posting. All three null
			// posts nothing.
			initTwitter(mActivity, mTwitterAppKey, mTwitterAppSecret, mTwitterCallbackUrl);

			if (shareText != null && shareImageFilePath == null && shareLink == null) {
				shareText(mActivity, shareTitle, shareText);
			} else if (shareImageFilePath != null && shareLink == null) {
				shareImage(mActivity, shareTitle, shareText, shareImageFilePath);
			} else if (shareLink != null) {
				shareWebPage(mActivity, shareTitle, shareText, shareImageFilePath, shareLink);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Failures from initialisation or posting are reported as state 2 with the exception
			// message, which the default listener forwards as platform 7, state 2.
			if (mOnTwitterPostListener != null) {
				mOnTwitterPostListener.onPost(2, e.getMessage());
			}
		}
	}

	/**
	 * 分享请求
	 * */
	public void requestShare(Activity mActivity, String shareTitle, String shareText, String shareImageFilePath,
			String shareLink, OnTwitterPostListener mOnTwitterPostListener) {
		// Stored before delegating, so initTwitter's null check keeps it; passing null makes the
		// next share rebuild the default listener.
		this.mOnTwitterPostListener = mOnTwitterPostListener;

		requestShare(mActivity, shareTitle, shareText, shareImageFilePath, shareLink);
	}
}
