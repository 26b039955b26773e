/*
 * Watches the external image store and, while the game is marked active, reports to a Handler the
 * newest image that looks like a camera shot or a screenshot. onResume() records the current image
 * count as a baseline, and onStop() stops the reactions. onChange() acts only when the count has
 * grown: it scans rows newest first, keeps the first DCIM match and the first screenshot match,
 * and sends the chosen AGMMedia, possibly null, under the message code given at construction.
 */
package com.norlavex.manager.components;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore.Images.Media;

import com.norlavex.manager.bean.AGMMedia;

import java.util.Locale;

public class AGMContentObserver extends ContentObserver {
	private int messageCode;
	private boolean isSetScreenshot;// 是否已经设置截屏路径
	private boolean isSetDCIM;// 是否已经设置DCIM下路径
	private AGMMedia screenshotAgmMedia, dcimAgmMedia;
	private boolean isGetMedia;// 是否已经获取路径
	private Context mContext;
	private boolean isEnterGame = true;// 是否处于游戏中
	private Handler mHandler;
	/**
	 * Starts at 0 and isEnterGame starts true, so a change before any onResume() reacts as soon as
	 * the store holds one image.
	 */
	private int count = 0;// 游戏页刚进来时候的数量

	public AGMContentObserver(Context context, Handler handler, int code) {
		super(handler);
		mContext = context;
		mHandler = handler;
		messageCode = code;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// All per-scan results are cleared first, so nothing from an earlier change carries into
		// this one.
		isGetMedia = false;
		isSetScreenshot = false;
		isSetDCIM = false;
		screenshotAgmMedia = null;
		dcimAgmMedia = null;

		Uri uri = Media.EXTERNAL_CONTENT_URI;
		// 只有在游戏里边才会响应变化
		if (isEnterGame) {
			// Sorting by _id descending puts the newest row first, so the first match of each kind
			// is the latest one.
			Cursor cursor = mContext.getContentResolver()
					.query(uri, null, null, null, "_id desc");
			// Only a larger row count than the last baseline counts as a new image. Deletions and
			// edits return early, and count follows the rows, so the same rows never trigger again
			// and a deletion lowers the baseline for the next image.
			if (cursor != null) {
				// 如果数量等于游戏前的数据，肯定截屏没做到
				if (cursor.getCount() > count) {
					count = cursor.getCount();
				} else {
					count = cursor.getCount();
					cursor.close();
					return;
				}
				String imagePath = "";
				while (cursor.moveToNext()) {
					imagePath = cursor.getString(cursor
							.getColumnIndexOrThrow(Media.DATA));
					// A path containing both dcim and screenshots, such as DCIM/Screenshots/a.png,
					// is taken as the DCIM candidate while none is set yet.
					if (!isSetDCIM
							&& imagePath.toLowerCase(Locale.getDefault())
							.contains("dcim")) {
						setDCIM(cursor, imagePath);
					} else if (!isSetScreenshot
							&& imagePath.toLowerCase(Locale.getDefault())
							.contains("screenshots")) {
						setScreenshot(cursor, imagePath);
					} else if (imagePath.toLowerCase(Locale.getDefault())
							.contains("截屏")) {
						// Paths containing 截屏 also go through setScreenshot, which ignores them
						// once a screenshot has been stored.
						setScreenshot(cursor, imagePath);
					}
				}
				cursor.close();

				AGMMedia agmMedia = null;

				// Chooses one result. With no screenshot it takes the DCIM entry, which is null if
				// neither was found; with no DCIM entry it takes the screenshot; with both it
				// takes the larger _id, so ids 120 and 95 pick the screenshot at 120.
				if (!isGetMedia
						&& (screenshotAgmMedia == null || screenshotAgmMedia
						.getData().length() == 0)) {
					// 只有相机
					agmMedia = dcimAgmMedia;
					isGetMedia = true;
				}

				if (!isGetMedia
						&& (dcimAgmMedia == null || dcimAgmMedia.getData()
						.length() == 0)) {
					// 只有截屏
					agmMedia = screenshotAgmMedia;
					isGetMedia = true;
				}

				if (!isGetMedia && screenshotAgmMedia.getData().length() > 0
						&& dcimAgmMedia.getData().length() > 0) {
					// 都有
					agmMedia = screenshotAgmMedia.getId() > dcimAgmMedia.getId() ? screenshotAgmMedia
							: dcimAgmMedia;
					isGetMedia = true;
				}
				if (mHandler != null) {
					mHandler.obtainMessage(messageCode, agmMedia).sendToTarget();
				}
			}
		}
	}

	/**
	 * 进入游戏
	 */
	public void onResume() {
		isEnterGame = true;

		Uri uri = Media.EXTERNAL_CONTENT_URI;
		// Only the row count matters here; it becomes the baseline that a later change must
		// exceed.
		Cursor cursor = mContext.getContentResolver().query(uri, null, null,
				null, "_data desc");
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
	}

	/**
	 * 退出游戏
	 */
	public void onStop() {
		isEnterGame = false;
	}

	/**
	 * Fills an AGMMedia from the cursor's current row; the flag makes only the first call in each
	 * scan count.
	 */
	private void setScreenshot(Cursor cursor, String imagePath) {
		if (!isSetScreenshot) {
			screenshotAgmMedia = new AGMMedia();
			screenshotAgmMedia.setData(imagePath);
			String displayName = cursor.getString(cursor
					.getColumnIndexOrThrow(Media.DISPLAY_NAME));
			screenshotAgmMedia.setDisplayName(displayName);
			long id = cursor.getLong(cursor
					.getColumnIndexOrThrow(Media._ID));
			screenshotAgmMedia.setId(id);
			long dateAdded = cursor.getLong(cursor
					.getColumnIndexOrThrow(Media.DATE_ADDED));
			screenshotAgmMedia.setDateAdded(dateAdded);
			String mimeType = cursor.getString(cursor
					.getColumnIndexOrThrow(Media.MIME_TYPE));
			screenshotAgmMedia.setMimeType(mimeType);
			isSetScreenshot = true;
		}
	}

	private void setDCIM(Cursor cursor, String imagePath) {
		if (!isSetDCIM) {
			dcimAgmMedia = new AGMMedia();
			dcimAgmMedia.setData(imagePath);
			String displayName = cursor.getString(cursor
					.getColumnIndexOrThrow(Media.DISPLAY_NAME));
			dcimAgmMedia.setDisplayName(displayName);
			long id = cursor.getLong(cursor
					.getColumnIndexOrThrow(Media._ID));
			dcimAgmMedia.setId(id);
			long dateAdded = cursor.getLong(cursor
					.getColumnIndexOrThrow(Media.DATE_ADDED));
			dcimAgmMedia.setDateAdded(dateAdded);
			String mimeType = cursor.getString(cursor
					.getColumnIndexOrThrow(Media.MIME_TYPE));
			dcimAgmMedia.setMimeType(mimeType);
			isSetDCIM = true;
		}
	}
}
