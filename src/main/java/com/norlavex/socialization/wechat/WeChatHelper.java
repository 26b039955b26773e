/*
 * Wraps the WeChat open SDK for sign-in, sharing and the two OAuth web calls that follow sign-in.
 * checkState reads the app id and secret from manifest metadata, and every public request returns
 * silently until it has succeeded. requestLogin and requestShare call initWeChat, which creates
 * and registers the IWXAPI once, sets the thumbnail size and installs a default share callback
 * that reports to AGSHelper under platform code 1. WeChatEntryActivity later receives the SDK's
 * answer and reads the stored callbacks through the getters here. After a sign-in succeeds, the
 * auth code goes to requestAccessToken and the resulting token and openid go to requestUserInfo.
 * Both run their HTTP GET on AGSHelper's fixed executor and always answer through their callback
 * once the request has been issued.
 */
package com.norlavex.socialization.wechat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.norlavex.ags.R;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.ImageUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.NetUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * WeChat帮助类
 * */
public class WeChatHelper {

	private static WeChatHelper instance;

	/**
	 * Null until the first requestLogin or requestShare after a successful checkState;
	 * WeChatEntryActivity reads it through getIWXAPI to decode results.
	 */
	private IWXAPI mIWXAPI;

	/**
	 * Replaced on each requestLogin, and read by WeChatEntryActivity when the auth response
	 * arrives.
	 */
	private WeChatSignInCallback mWeChatSignInCallback;

	/**
	 * Either a caller's callback from the last requestShare overload or the default from
	 * initWeChat.
	 */
	private WeChatShareCallback mWeChatShareCallback;

	private String mWeChatAppId;

	private String mWeChatSecret;

	private boolean checkState;

	/**
	 * Side length in pixels of the square thumbnails; it is 0 until initWeChat sets it to 150.
	 */
	private int THUMB_SIZE;

	private WeChatHelper() {
		mWeChatSignInCallback = null;
		mWeChatShareCallback = null;
		mWeChatAppId = null;
		mWeChatSecret = null;
		checkState = false;
		THUMB_SIZE = 0;
	}

	/**
	 * Produces the prefix followed by the current time in milliseconds, for example "img" plus
	 * digits, or only the digits when the prefix is null.
	 */
	private String buildTransaction(String str) {
		return (str == null) ? String.valueOf(System.currentTimeMillis())
				: (str + System.currentTimeMillis());
	}

	/**
	 * False both when the API is not yet created and when the WeChat app is missing.
	 */
	private boolean checkInstallation() {
		return mIWXAPI != null && mIWXAPI.isWXAppInstalled();
	}

	public synchronized static WeChatHelper getInstance() {
		if (instance == null) {
			instance = new WeChatHelper();
		}
		return instance;
	}

	/**
	 * Does nothing while not ready, so mIWXAPI and THUMB_SIZE stay unset.
	 */
	private void initWeChat(final Activity mActivity) {
		if (!isReady()) {
			return;
		}

		// The API is created and registered only once per process; later calls reuse it even from
		// another activity.
		if (mIWXAPI == null) {
			mIWXAPI = WXAPIFactory.createWXAPI(mActivity, mWeChatAppId);
			mIWXAPI.registerApp(mWeChatAppId);
		}

		// On every call the size ends at 150.
		THUMB_SIZE = 0;
		if (THUMB_SIZE == 0) {
			THUMB_SIZE = 150;
		}

		// A callback given to requestShare is kept; otherwise the answer goes to AGSHelper.
		if (mWeChatShareCallback == null) {
			mWeChatShareCallback = new WeChatShareCallback() {
				@Override
				public void onCancel() {
					if (AGSHelper.onAGSShareCallback != null) {
						AGSHelper.onAGSShareCallback.onShare(1, 1, "");
					}
				}

				@Override
				public void onError(int errorCode, String errorMsg) {
					if (AGSHelper.onAGSShareCallback != null) {
						AGSHelper.onAGSShareCallback.onShare(1, 2, errorMsg);
					}
				}

				@Override
				public void onSuccess() {
					if (AGSHelper.onAGSShareCallback != null) {
						AGSHelper.onAGSShareCallback.onShare(1, 0, "");
					}
				}
			};
		}
	}

	/**
	 * requestShare always calls this with isLocalFile true, so the URL branch is reached only by
	 * other callers.
	 */
	private void shareImage(String imagePath, boolean isTimelineCb, boolean isLocalFile) {
		if (isLocalFile) {
			File mFile = new File(imagePath);
			// A path to a file that does not exist sends nothing and triggers no callback.
			if (mFile.exists()) {
				WXImageObject imageObject = new WXImageObject();
				imageObject.setImagePath(imagePath);

				WXMediaMessage mIWXMediaMessage = new WXMediaMessage();
				mIWXMediaMessage.mediaObject = imageObject;

				Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
				// createScaledBitmap may return the same bitmap when no scaling is needed, so the
				// source is recycled only when it is a separate object.
				if (thumbBmp != bitmap) {
					bitmap.recycle();
				}
				mIWXMediaMessage.thumbData = ImageUtil.bitmapToByteArray(thumbBmp, true);

				SendMessageToWX.Req mSendMessageToWXReq = new SendMessageToWX.Req();
				mSendMessageToWXReq.transaction = buildTransaction("img");
				mSendMessageToWXReq.message = mIWXMediaMessage;
				mSendMessageToWXReq.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline
						: SendMessageToWX.Req.WXSceneSession;

				mIWXAPI.sendReq(mSendMessageToWXReq);
			}
		} else {
			// Network or decoding failures are caught and printed, and no share callback is
			// called.
			try {
				WXImageObject imageObject = new WXImageObject();

				WXMediaMessage mIWXMediaMessage = new WXMediaMessage();
				mIWXMediaMessage.mediaObject = imageObject;

				URL url = new URL(imagePath);
				InputStream is = url.openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
				if (thumbBmp != bitmap) {
					bitmap.recycle();
				}
				mIWXMediaMessage.thumbData = ImageUtil.bitmapToByteArray(thumbBmp, true);

				SendMessageToWX.Req mSendMessageToWXReq = new SendMessageToWX.Req();
				mSendMessageToWXReq.transaction = buildTransaction("img");
				mSendMessageToWXReq.message = mIWXMediaMessage;
				mSendMessageToWXReq.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline
						: SendMessageToWX.Req.WXSceneSession;

				mIWXAPI.sendReq(mSendMessageToWXReq);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * isLowBand decides whether the URL goes into musicLowBandUrl or musicUrl; title, description,
	 * thumbnail and scene are set the same way in both branches.
	 */
	private void shareSound(String musicUrl, Bitmap thumbBmp, String shareTitle,
			String shareText, boolean isTimelineCb, boolean isLowBand) {
		if (isLowBand) {
			WXMusicObject mIWXMusicObject = new WXMusicObject();
			mIWXMusicObject.musicLowBandUrl = musicUrl;

			WXMediaMessage mIWXMediaMessage = new WXMediaMessage();
			mIWXMediaMessage.mediaObject = mIWXMusicObject;
			mIWXMediaMessage.title = shareTitle;
			mIWXMediaMessage.description = shareText;
			mIWXMediaMessage.thumbData = ImageUtil.bitmapToByteArray(thumbBmp, true);

			SendMessageToWX.Req mSendMessageToWXReq = new SendMessageToWX.Req();
			mSendMessageToWXReq.transaction = buildTransaction("music");
			mSendMessageToWXReq.message = mIWXMediaMessage;
			mSendMessageToWXReq.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;

			mIWXAPI.sendReq(mSendMessageToWXReq);
		} else {
			WXMusicObject mIWXMusicObject = new WXMusicObject();
			mIWXMusicObject.musicUrl = musicUrl;

			WXMediaMessage mIWXMediaMessage = new WXMediaMessage();
			mIWXMediaMessage.mediaObject = mIWXMusicObject;
			mIWXMediaMessage.title = shareTitle;
			mIWXMediaMessage.description = shareText;
			mIWXMediaMessage.thumbData = ImageUtil.bitmapToByteArray(thumbBmp, true);

			SendMessageToWX.Req mSendMessageToWXReq = new SendMessageToWX.Req();
			mSendMessageToWXReq.transaction = buildTransaction("music");
			mSendMessageToWXReq.message = mIWXMediaMessage;
			mSendMessageToWXReq.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;

			mIWXAPI.sendReq(mSendMessageToWXReq);
		}
	}

	/**
	 * Null or empty text returns without sending; the text is also used as the message
	 * description.
	 */
	private void shareText(String shareText, boolean isTimelineCb) {
		if (shareText == null || shareText.length() == 0) {
			return;
		}

		WXTextObject textObject = new WXTextObject();
		textObject.text = shareText;

		WXMediaMessage mIWXMediaMessage = new WXMediaMessage();
		mIWXMediaMessage.mediaObject = textObject;
		mIWXMediaMessage.description = shareText;

		SendMessageToWX.Req mSendMessageToWXReq = new SendMessageToWX.Req();
		mSendMessageToWXReq.transaction = buildTransaction("text");
		mSendMessageToWXReq.message = mIWXMediaMessage;
		mSendMessageToWXReq.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;

		mIWXAPI.sendReq(mSendMessageToWXReq);
	}

	/**
	 * isLowBand stores the URL as videoLowBandUrl, and otherwise as videoUrl together with a
	 * thumbnail.
	 */
	private void shareVideo(String videoUrl, Bitmap thumbBmp, String shareTitle, String shareText,
			boolean isTimelineCb, boolean isLowBand) {
		if (isLowBand) {
			WXVideoObject mMWXVideoObject = new WXVideoObject();
			mMWXVideoObject.videoLowBandUrl = videoUrl;

			WXMediaMessage mIWXMediaMessage = new WXMediaMessage(mMWXVideoObject);
			mIWXMediaMessage.title = shareTitle;
			mIWXMediaMessage.description = shareText;

			SendMessageToWX.Req mSendMessageToWXReq = new SendMessageToWX.Req();
			mSendMessageToWXReq.transaction = buildTransaction("video");
			mSendMessageToWXReq.message = mIWXMediaMessage;
			mSendMessageToWXReq.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;

			mIWXAPI.sendReq(mSendMessageToWXReq);
		} else {
			WXVideoObject mMWXVideoObject = new WXVideoObject();
			mMWXVideoObject.videoUrl = videoUrl;

			WXMediaMessage mIWXMediaMessage = new WXMediaMessage(mMWXVideoObject);
			mIWXMediaMessage.title = shareTitle;
			mIWXMediaMessage.description = shareText;
			mIWXMediaMessage.thumbData = ImageUtil.bitmapToByteArray(thumbBmp, true);

			SendMessageToWX.Req mSendMessageToWXReq = new SendMessageToWX.Req();
			mSendMessageToWXReq.transaction = buildTransaction("video");
			mSendMessageToWXReq.message = mIWXMediaMessage;
			mSendMessageToWXReq.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;

			mIWXAPI.sendReq(mSendMessageToWXReq);
		}
	}

	/**
	 * A null title or text becomes ""; a null link ends the call without sending and without a
	 * callback.
	 */
	private void shareWebPage(Activity mActivity, String shareTitle, String shareText,
			String shareImageFilePath, String shareLink, boolean isTimelineCb) {
		if (shareTitle == null) {
			shareTitle = "";
		}
		if (shareText == null) {
			shareText = "";
		}
		if (shareLink == null) {
			return;
		}

		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = shareLink;

		WXMediaMessage mIWXMediaMessage = new WXMediaMessage(webpageObject);
		mIWXMediaMessage.title = shareTitle;
		mIWXMediaMessage.description = shareText;

		// Without an image, or with one that cannot be decoded, the app icon is used as thumbnail
		Bitmap thumbBmp;
		if (FormatUtil.isEmpty(shareImageFilePath)) {
			thumbBmp = ImageUtil.drawableToBitmap(EglsBase.appIconDrawable);
		} else {
			thumbBmp = BitmapFactory.decodeFile(shareImageFilePath);
			if (thumbBmp == null) {
				thumbBmp = ImageUtil.drawableToBitmap(EglsBase.appIconDrawable);
			}
		}
		// The thumbnail is forced to a square, so an 800×600 image becomes 150×150 and its aspect
		// ratio is lost.
		Bitmap mBitmap = Bitmap.createScaledBitmap(thumbBmp, THUMB_SIZE, THUMB_SIZE, true);
		mIWXMediaMessage.thumbData = ImageUtil.bitmapToByteArray(mBitmap, true);

		SendMessageToWX.Req mSendMessageToWXReq = new SendMessageToWX.Req();
		mSendMessageToWXReq.transaction = buildTransaction("webpage");
		mSendMessageToWXReq.message = mIWXMediaMessage;
		mSendMessageToWXReq.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;

		mIWXAPI.sendReq(mSendMessageToWXReq);

		// The source bitmap is recycled only after sending, because thumbData already holds the
		// encoded bytes.
		thumbBmp.recycle();
	}

	/**
	 * Result code 1 means no app id and 2 means no secret, and either leaves the helper not ready;
	 * 0 means both are present.
	 */
	public void checkState(Activity mActivity) {
		int resultCode = 0;

		try {
			// If reading the metadata throws, the field keeps its earlier value and the emptiness
			// check below decides.
			mWeChatAppId = AppUtil.getAppMeta(mActivity).getString("wx_app_id", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(mWeChatAppId)) {
			resultCode = 1;

			AGSTester.printDebug("WeChatHelper -> checkState():resultCode = " + resultCode);

			checkState = false;
			return;
		}

		try {
			mWeChatSecret = AppUtil.getAppMeta(mActivity).getString("wx_secret", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(mWeChatSecret)) {
			resultCode = 2;

			AGSTester.printDebug("WeChatHelper -> checkState():resultCode = " + resultCode);

			checkState = false;
			return;
		}

		AGSTester.printDebug("WeChatHelper -> checkState():resultCode = " + resultCode);

		checkState = true;
	}

	public IWXAPI getIWXAPI() {
		return mIWXAPI;
	}

	public String getWeChatAppId() {
		return mWeChatAppId;
	}

	public WeChatShareCallback getWeChatShareCallback() {
		return mWeChatShareCallback;
	}

	public WeChatSignInCallback getWeChatSignInCallback() {
		return mWeChatSignInCallback;
	}

	public boolean isReady() {
		return checkState;
	}

	/**
	 * Returns without calling the callback while not ready; otherwise the GET runs on AGSHelper's
	 * fixed executor.
	 */
	public void requestAccessToken(final String code, final RequestAccessTokenCallback callback) {
		if (!isReady()) {
			return;
		}

		AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				// The app id, secret and auth code are placed into the query string as given,
				// without URL encoding.
				NetUtil.doGet(0, "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
						+ mWeChatAppId + "&secret=" + mWeChatSecret + "&code=" + code
						+ "&grant_type=authorization_code", new NetUtil.OnResponseCallback() {
					@Override
					public void onResponse(int requestCode, int responseCode, String responseMsgBody,
							String responseMsgTitle) {
						String openid = null;
						String access_token = null;
						// A non-200 status, unparsable JSON or a missing field leaves both values
						// null; if "openid" is found but "access_token" is not, openid is still
						// passed on.
						if (responseCode == HttpURLConnection.HTTP_OK) {
							try {
								JSONObject mJSONObject = new JSONObject(responseMsgBody);
								if (mJSONObject != null) {
									openid = mJSONObject.getString("openid").trim();
									access_token = mJSONObject.getString("access_token").trim();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Called after every response, so a failure shows up as null arguments
						// rather than as a missing call.
						if (callback != null) {
							callback.onResponse(access_token, openid);
						}
					}
				});
			}
		});
	}

	/**
	 * 登录请求
	 * */
	public void requestLogin(Activity mActivity, WeChatSignInCallback mWeChatSignInCallback) {
		// Not ready means no login attempt and no callback.
		if (!isReady()) {
			return;
		}

		initWeChat(mActivity);

		// The callback is stored before sending so WeChatEntryActivity can find it when the auth
		// response arrives.
		this.mWeChatSignInCallback = mWeChatSignInCallback;

		if (checkInstallation()) {
			if (mActivity != null) {
				SendAuth.Req req = new SendAuth.Req();
				// Asks for the user-info scope, which is what lets requestUserInfo read the
				// nickname, sex and head image later.
				req.scope = "snsapi_userinfo";
				req.state = "egls";
				mIWXAPI.sendReq(req);
			}
		} else {
			// Without the WeChat app the user sees a toast and the sign-in callback gets onCancel.
			LogUtil.toast(mActivity, mActivity.getString(R.string.egls_share_wx_uninstalled));
			if (this.mWeChatSignInCallback != null) {
				this.mWeChatSignInCallback.onCancel();
			}
		}
	}

	/**
	 * 分享请求
	 * */
	public void requestShare(Activity mActivity, String shareTitle, String shareText,
			String shareImageFilePath, String shareLink, boolean isTimelineCb) {
		// Shares are dropped silently, with no callback, while not ready.
		if (!isReady()) {
			return;
		}

		AGSTester.printDebug("WeChatHelper -> requestShare():shareTitle = " + shareTitle);
		AGSTester.printDebug("WeChatHelper -> requestShare():shareText = " + shareText);
		AGSTester.printDebug("WeChatHelper -> requestShare():shareImageFilePath = " + shareImageFilePath);
		AGSTester.printDebug("WeChatHelper -> requestShare():shareLink = " + shareLink);
		AGSTester.printDebug("WeChatHelper -> requestShare():isTimelineCb = " + isTimelineCb);

		initWeChat(mActivity);

		if (checkInstallation()) {
			// Routing example: text with no image or link sends text; an image path without a link
			// sends an image; any non-null link sends a web page, using the image as its
			// thumbnail.
			if (shareText != null && shareImageFilePath == null && shareLink == null) {
				shareText(shareText, isTimelineCb);
			} else if (shareImageFilePath != null && shareLink == null) {
				shareImage(shareImageFilePath, isTimelineCb, true);
			} else if (shareLink != null) {
				shareWebPage(mActivity, shareTitle, shareText, shareImageFilePath, shareLink,
						isTimelineCb);
			}
		} else {
			// Here only a toast is shown and the share callback is not called.
			LogUtil.toast(mActivity, mActivity.getString(R.string.egls_share_wx_uninstalled));
		}
	}

	/**
	 * 分享请求
	 * */
	public void requestShare(Activity mActivity, String shareTitle, String shareText,
			String shareImageFilePath, String shareLink, boolean isTimelineCb,
			WeChatShareCallback mWeChatShareCallback) {
		// Stored before delegating so initWeChat keeps it; passing null makes initWeChat reinstall
		// the default AGSHelper forwarder.
		this.mWeChatShareCallback = mWeChatShareCallback;

		requestShare(mActivity, shareTitle, shareText, shareImageFilePath, shareLink, isTimelineCb);
	}

	/**
	 * Returns without calling the callback while not ready.
	 */
	public void requestUserInfo(final String access_token, final String openid,
			final RequestUserInfoCallback callback) {
		if (!isReady()) {
			return;
		}

		AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				// An empty token or openid skips the request and answers at once with ("", -1,
				// "").
				if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(openid)) {
					NetUtil.doGet(0, "https://api.weixin.qq.com/sns/userinfo?access_token="
							+ access_token + "&openid=" + openid, new NetUtil.OnResponseCallback() {
						@Override
						public void onResponse(int requestCode, int responseCode,
								String responseMsgBody, String responseMsgTitle) {
							// Defaults apply to each field that is not parsed, so a body whose
							// "sex" cannot be read keeps the parsed nickname but reports sex -1
							// and an empty headimgurl.
							int sex = -1;
							String nickname = "", headimgurl = "";
							if (responseCode == HttpURLConnection.HTTP_OK) {
								try {
									JSONObject mJSONObject = new JSONObject(responseMsgBody);
									if (mJSONObject != null) {
										nickname = mJSONObject.getString("nickname");
										// Reading the value through toString accepts "sex" either
										// as a JSON number or as a string; 1 and "1" both give 1.
										sex = Integer.parseInt(mJSONObject.get("sex").toString());
										headimgurl = mJSONObject.getString("headimgurl");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (callback != null) {
								callback.onResponse(nickname, sex, headimgurl);
							}
						}
					});
				} else {
					if (callback != null) {
						callback.onResponse("", -1, "");
					}
				}
			}
		});
	}

	/**
	 * Both arguments are null when the token exchange failed.
	 */
	public interface RequestAccessTokenCallback {
		public void onResponse(String access_token, String openid);
	}

	/**
	 * Sex is -1 and the strings are empty when the lookup failed or was skipped.
	 */
	public interface RequestUserInfoCallback {
		public void onResponse(String nickname, int sex, String headimgurl);
	}

	/**
	 * Called by WeChatEntryActivity according to the share response's error code.
	 */
	public interface WeChatShareCallback {
		public void onCancel();

		public void onError(int errorCode, String errorMsg);

		public void onSuccess();
	}

	/**
	 * onSuccess gets the auth code that requestAccessToken exchanges for a token;
	 * WeChatEntryActivity calls onError for the listed failure codes.
	 */
	public interface WeChatSignInCallback {
		public void onCancel();

		public void onError(int errorCode, String errorMsg);

		public void onSuccess(String authCode);
	}
}
