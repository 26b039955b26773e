package com.norlavex.socialization.line;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.norlavex.ags.R;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.utils.LogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * LINE分享Helper类
 */
public class LINEHelper {
	// -------------------------------------------------------------------------
	// 全局变量
	// -------------------------------------------------------------------------
	private static LINEHelper instance = null;
	/**
	 * Kept across calls: the six-argument requestShare overwrites it, even with null, and the
	 * five-argument form installs a default only while it is null.
	 */
	private LINEShareCallback mLINEShareCallback = null;
	/**
	 * Set to true by checkState and read through isReady; it gates requestShare.
	 */
	private boolean checkState = false;

	// -------------------------------------------------------------------------
	// 私有方法
	// -------------------------------------------------------------------------
	private LINEHelper() {
	}

	/**
	 * Asks PackageManager for LINE's package info; NameNotFoundException means not installed and
	 * leaves the result false.
	 */
	private boolean checkInstallation(Activity mActivity) {
		boolean installed = false;
		PackageManager pm = mActivity.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo("jp.naver.line.android", 0);
			if (pi != null) {
				installed = true;
			}
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return installed;
	}

	/**
	 * Acts only when the path names an existing regular file; a null path becomes empty, fails the
	 * exists check, and so nothing is launched and no callback fires.
	 */
	private void shareImage(Activity mActivity, String shareImageFilePath) {
		if (shareImageFilePath == null) {
			shareImageFilePath = "";
		}
		File shareImageFile = new File(shareImageFilePath);
		if (shareImageFile.exists() && shareImageFile.isFile()) {
			try {
				Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/image/" + shareImageFilePath));
				// If startActivity throws, the exception is printed and onSuccess is skipped,
				// because it comes after the launch.
				mActivity.startActivity(mIntent);
				if (mLINEShareCallback != null) {
					mLINEShareCallback.onSuccess();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void shareText(Activity mActivity, String shareText) {
		try {
			if (shareText == null) {
				shareText = "";
			}
			Intent mIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("line://msg/text/" + URLEncoder.encode(shareText, "utf-8")));
			mActivity.startActivity(mIntent);
			// Fires right after the intent is launched, so it reports the hand-off to LINE, not a
			// confirmed send.
			if (mLINEShareCallback != null) {
				mLINEShareCallback.onSuccess();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// -------------------------------------------------------------------------
	// 公共方法
	// -------------------------------------------------------------------------
	public static synchronized LINEHelper getInstance() {
		if (instance == null) {
			instance = new LINEHelper();
		}
		return instance;
	}

	/**
	 * 检测组件状态
	 * 
	 * @param mActivity
	 *            当前Activity
	 */
	public void checkState(Activity mActivity) {
		AGSTester.printDebug("LINEHelper -> checkState():resultCode = 0");
		// No check is made; the component always reports ready once this runs.
		checkState = true;
	}

	/**
	 * 获取组件状态信息
	 * 
	 * @return 组件状态信息
	 */
	public boolean isReady() {
		return checkState;
	}

	/**
	 * LINE分享
	 * 
	 * @param mActivity
	 *            当前Activity
	 * @param shareTitle
	 *            分享标题
	 * @param shareText
	 *            分享文本
	 * @param shareImageFilePath
	 *            图片文件路径
	 * @param shareLink
	 *            分享超链接
	 */
	public void requestShare(Activity mActivity, String shareTitle, String shareText, String shareImageFilePath, String shareLink) {
		// Calls made before checkState return silently.
		if (isReady()) {
			AGSTester.printDebug("LINEHelper -> requestShare():shareTitle = " + shareTitle);
			AGSTester.printDebug("LINEHelper -> requestShare():shareText = " + shareText);
			AGSTester.printDebug("LINEHelper -> requestShare():shareImageFilePath = " + shareImageFilePath);
			AGSTester.printDebug("LINEHelper -> requestShare():shareLink = " + shareLink);
			
			// The default callback reports only success, through AGSHelper's share callback when
			// one is registered; error and cancel do nothing.
			if (mLINEShareCallback == null) {
				mLINEShareCallback = new LINEShareCallback() {
					@Override
					public void onSuccess() {
						if (AGSHelper.onAGSShareCallback != null) {
							AGSHelper.onAGSShareCallback.onShare(5, 0, "");
						}
					}

					@Override
					public void onError(int errorCode, String errorDesc) {
					}

					@Override
					public void onCancel() {
					}
				};
			}
			if (checkInstallation(mActivity)) {
				// Text alone is sent only when neither an image nor a link is given; any image
				// path wins over text and link, and shareTitle is only logged.
				if (shareText != null && shareImageFilePath == null && shareLink == null) {
					shareText(mActivity, shareText);
				} else if (shareImageFilePath != null) {
					shareImage(mActivity, shareImageFilePath);
				} else if (shareLink != null) {
					// With no image, LINE sends one message: the link goes with the text, and LINE shows its page.
					shareText(mActivity, (shareText == null ? "" : shareText + " ") + shareLink);
				}
			} else {
				LogUtil.toast(mActivity, mActivity.getString(R.string.egls_share_ln_uninstalled));
			}
		}
	}

	/**
	 * LINE分享
	 * 
	 * @param mActivity
	 *            当前Activity
	 * @param shareTitle
	 *            分享标题
	 * @param shareText
	 *            分享文本
	 * @param shareImageFilePath
	 *            图片文件路径
	 * @param shareLink
	 *            分享超链接
	 */
	public void requestShare(Activity mActivity, String shareTitle, String shareText, String shareImageFilePath, String shareLink, LINEShareCallback mLINEShareCallback) {
		// Stored before delegating, so it stays in use for later calls of the five-argument form
		// too.
		this.mLINEShareCallback = mLINEShareCallback;
		requestShare(mActivity, shareTitle, shareText, shareImageFilePath, shareLink);
	}

	/**
	 * This class calls only onSuccess.
	 */
	public interface LINEShareCallback {
		/**
		 * 分享成功时的回调方法
		 */
		public void onSuccess();

		/**
		 * 分享失败时的回调方法
		 * 
		 * @param errorCode
		 *            错误代码
		 * @param errorDesc
		 *            错误描述
		 */
		public void onError(int errorCode, String errorDesc);

		/**
		 * 分享取消时的回调方法
		 */
		public void onCancel();
	}
}
