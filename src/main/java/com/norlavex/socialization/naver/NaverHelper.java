/*
 * Reads Naver cafe credentials from the app's manifest meta-data, sets up the Glink SDK once, and
 * then either opens a cafe screen or opens a post writer for a share. checkState() must run first,
 * because isReady() only reports the flag it sets and every public request returns early while
 * that flag is false. Both request paths call initNaver(), which registers one posted-article
 * listener and, if none was given, a default callback that forwards success to AGSHelper. The
 * isBeginShare flag links a share request to the next posted-article event, so each share request
 * reports success at most once.
 */
package com.norlavex.socialization.naver;

import android.app.Activity;
import android.net.Uri;

import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.naver.glink.android.sdk.Glink;

import java.io.File;

public class NaverHelper
{
	/**
	 * Receives the outcome of a share; only onSuccess is ever called here, from the posted-article
	 * listener.
	 */
	public interface NaverShareCallback
	{
		public void onSuccess();

		public void onCancel();

		public void onError(int code, String msg);
	}

	public static final int OPEN_FORUM_IN_HOME = 0;
	public static final int OPEN_FORUM_IN_NOTICE = 1;
	public static final int OPEN_FORUM_IN_EVENT = 2;
	public static final int OPEN_FORUM_IN_MENU = 3;
	public static final int OPEN_FORUM_IN_PROFILE = 4;

	/**
	 * Created lazily by getInstance(); requestShare also dispatches through it, so callers are
	 * expected to use the singleton.
	 */
	private static NaverHelper instance = null;
	private NaverShareCallback mNaverShareCallback = null;
	private String mNaverLoginClientId = null;
	private String mNaverLoginClientSecret = null;
	private String mNaverCafeId = null;

	private boolean isInitOK = false;
	/**
	 * Set to true just before a writer is opened for a share and reset when the listener reports a
	 * post, so posts made outside a share request report nothing.
	 */
	private boolean isBeginShare = false;

	/**
	 * Stays false until checkState() finds all three meta-data values; every public request is a
	 * no-op until then.
	 */
	private boolean checkState = false;

	private NaverHelper()
	{
	}

	public synchronized static NaverHelper getInstance()
	{
		if (instance == null)
		{
			instance = new NaverHelper();
		}
		return instance;
	}

	/**
	 * Runs its body at most once per instance: isInitOK is set only as the last step, so if
	 * Glink.init or the cafe id parse throws, the flag stays false and the next request tries
	 * again.
	 */
	private void initNaver(Activity activity, String clientId, String clientSecret, String cafeId)
	{
		if (!isReady() || isInitOK)
		{
			return;
		}
		isBeginShare = false;
		// A cafe id that is not a decimal integer throws NumberFormatException here; both callers
		// catch it and only print the stack trace.
		Glink.init(activity, clientId, clientSecret, Integer.parseInt(cafeId));
		Glink.setOnPostedArticleListener(new Glink.OnPostedArticleListener()
		{
			@Override
			public void onPostedArticle(int response, int statusCode, int resultCode)
			{
				// Both checks are needed: a callback may be absent, and without isBeginShare every
				// post from the cafe screens would count as a share.
				if (mNaverShareCallback != null && isBeginShare)
				{
					isBeginShare = false;
					mNaverShareCallback.onSuccess();
				}
			}
		});
		// The default is built only when no callback exists yet, so a callback passed to
		// requestShare before the first init replaces it for good.
		if (mNaverShareCallback == null)
		{
			mNaverShareCallback = new NaverShareCallback()
			{
				@Override
				public void onSuccess()
				{
					if (AGSHelper.onAGSShareCallback != null)
					{
						// 6 is the same number the share screen uses as the tag of its Naver
						// button.
						AGSHelper.onAGSShareCallback.onShare(6, 0, "");
					}
				}

				@Override
				public void onCancel()
				{
				}

				@Override
				public void onError(int code, String msg)
				{
				}
			};
		}
		isInitOK = true;
	}

	/**
	 * Opens the image writer only when the path names an existing regular file, passing it as a
	 * file URI string; a missing file or empty path opens nothing and leaves isBeginShare
	 * unchanged.
	 */
	private void shareImage(Activity activity, String shareTitle, String shareText, String shareImageFilePath)
	{
		if (shareTitle != null)
		{
			if (shareTitle.length() == 0)
			{
				shareTitle = "";
			}
		}

		if (shareText != null)
		{
			if (shareText.length() == 0)
			{
				shareText = "";
			}
		}

		if (shareImageFilePath != null)
		{
			if (shareImageFilePath.length() > 0)
			{
				File shareImageFile = new File(shareImageFilePath);
				if (shareImageFile != null && shareImageFile.exists() && shareImageFile.isFile())
				{
					isBeginShare = true;
					Glink.startImageWrite(activity, Uri.fromFile(shareImageFile).toString());
				}
			}
			else
			{
				shareImageFilePath = null;
			}
		}
	}

	/**
	 * A null or empty text returns without opening anything; otherwise the plain writer opens with
	 * no content passed in.
	 */
	private void shareText(Activity activity, String shareTitle, String shareText)
	{
		if (shareText == null || shareText.length() == 0)
		{
			return;
		}
		if (shareTitle != null)
		{
			if (shareTitle.length() == 0)
			{
				shareTitle = "";
			}
		}
		isBeginShare = true;
		Glink.startWrite(activity);
	}

	/**
	 * The image path becomes a file URI when the file exists and an empty string in every other
	 * case, so the writer still opens without an image. Only that URI reaches the writer; the link
	 * decides just whether it opens at all.
	 */
	private void shareWebPage(Activity activity, String shareTitle, String shareText, String shareImageFilePath, String shareLink)
	{
		if (shareTitle != null)
		{
			if (shareTitle.length() == 0)
			{
				shareTitle = "";
			}
		}

		if (shareText != null)
		{
			if (shareText.length() == 0)
			{
				shareText = "";
			}
		}

		if (shareImageFilePath != null)
		{
			if (shareImageFilePath.length() > 0)
			{
				File shareImageFile = new File(shareImageFilePath);
				if (shareImageFile != null && shareImageFile.exists() && shareImageFile.isFile())
				{
					shareImageFilePath = Uri.fromFile(shareImageFile).toString();
				}
				else
				{
					shareImageFilePath = "";
				}
			}
			else
			{
				shareImageFilePath = "";
			}
		}
		else
		{
			shareImageFilePath = "";
		}

		if (shareLink == null || shareLink.length() == 0)
		{
			return;
		}

		isBeginShare = true;
		Glink.startImageWrite(activity, shareImageFilePath);
	}

	/**
	 * Checks client id, client secret and cafe id in that order and stops at the first empty one,
	 * logging result code 1, 2 or 3; 0 is logged only when all three are present.
	 */
	public void checkState(Activity activity)
	{
		// 检查ClientId
		mNaverLoginClientId = AppUtil.getAppMeta(activity).getString("naver_login_client_id", null);
		if (FormatUtil.isEmpty(mNaverLoginClientId))
		{
			AGSTester.printDebug("NaverHelper -> checkState():resultCode = 1");
			checkState = false;
			return;
		}

		// 检查ClientSecret
		mNaverLoginClientSecret = AppUtil.getAppMeta(activity).getString("naver_login_client_secret", null);
		if (FormatUtil.isEmpty(mNaverLoginClientSecret))
		{
			AGSTester.printDebug("NaverHelper -> checkState():resultCode = 2");
			checkState = false;
			return;
		}

		// 检查CafeId
		mNaverCafeId = AppUtil.getAppMeta(activity).getString("naver_cafe_id", null);
		if (FormatUtil.isEmpty(mNaverCafeId))
		{
			AGSTester.printDebug("NaverHelper -> checkState():resultCode = 3");
			checkState = false;
			return;
		}
		AGSTester.printDebug("NaverHelper -> checkState():resultCode = 0");
		checkState = true;
	}

	public boolean isReady()
	{
		return checkState;
	}

	/**
	 * Initializes on demand, links the game user id only when one is given, applies the recording
	 * and screenshot options, then opens the screen chosen by the OPEN_FORUM_IN_* value.
	 */
	public void requestNaverCafe(Activity activity, int openCafeTo, String naverGameUserId, boolean useVideoRecord,
			boolean useScreenshot)
	{
		if (!isReady())
		{
			return;
		}
		try
		{
			initNaver(activity, mNaverLoginClientId, mNaverLoginClientSecret, mNaverCafeId);
			// A share writer closed without posting leaves no share to report for posts made here.
			isBeginShare = false;
			if (!FormatUtil.isEmpty(naverGameUserId))
			{
				Glink.syncGameUserId(activity, naverGameUserId);
			}
			Glink.setUseVideoRecord(activity, useVideoRecord);
			Glink.setUseScreenshot(activity, useScreenshot);
			// A value outside 0..4 matches no case, so the options are applied but no screen
			// opens.
			switch (openCafeTo)
			{
			case OPEN_FORUM_IN_HOME:
				Glink.startHome(activity);
				break;
			case OPEN_FORUM_IN_NOTICE:
				Glink.startNotice(activity);
				break;
			case OPEN_FORUM_IN_EVENT:
				Glink.startEvent(activity);
				break;
			case OPEN_FORUM_IN_MENU:
				Glink.startMenu(activity);
				break;
			case OPEN_FORUM_IN_PROFILE:
				Glink.startProfile(activity);
				break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Picks the share kind from which arguments are null: text only goes to shareText, an image
	 * without a link to shareImage, and any link to shareWebPage. For example text "hi" with null
	 * image and link opens the plain writer, while all three null opens nothing.
	 */
	public void requestShare(Activity activity, String shareTitle, String shareText, String shareImageFilePath, String shareLink)
	{
		if (!isReady())
		{
			return;
		}

		AGSTester.printDebug(String.format("NaverHelper -> requestShare():shareTitle = %s", shareTitle));
		AGSTester.printDebug(String.format("NaverHelper -> requestShare():shareText = %s", shareText));
		AGSTester.printDebug(String.format("NaverHelper -> requestShare():shareImageFilePath = %s", shareImageFilePath));
		AGSTester.printDebug(String.format("NaverHelper -> requestShare():shareLink = %s", shareLink));

		try
		{
			initNaver(activity, mNaverLoginClientId, mNaverLoginClientSecret, mNaverCafeId);
			if (shareText != null && shareImageFilePath == null && shareLink == null)
			{
				NaverHelper.getInstance().shareText(activity, shareTitle, shareText);
			}
			else if (shareImageFilePath != null && shareLink == null)
			{
				NaverHelper.getInstance().shareImage(activity, shareTitle, shareText, shareImageFilePath);
			}
			else if (shareLink != null)
			{
				NaverHelper.getInstance().shareWebPage(activity, shareTitle, shareText, shareImageFilePath, shareLink);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Stores the callback on the singleton before sharing; it stays in place for later shares,
	 * including those made without a callback.
	 */
	public void requestShare(Activity activity, String shareTitle, String shareText, String shareImageFilePath, String shareLink,
			NaverShareCallback callback)
	{
		this.mNaverShareCallback = callback;
		this.requestShare(activity, shareTitle, shareText, shareImageFilePath, shareLink);
	}
}
