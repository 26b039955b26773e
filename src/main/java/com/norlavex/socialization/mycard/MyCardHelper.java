/*
 * Runs MyCard payments and reports each paid order to a server notify endpoint, keeping a local
 * "Mycard" table as a retry queue. checkState builds the notify URL from app metadata and sets the
 * ready flag that every public method checks first. requestPurchase saves the auth code and starts
 * the MyCard pay activity; onActivityResult parses the returned JSON and passes a paid order to
 * sendOrderNotify. sendOrderNotify writes the row to the table, then sends a GET on AGSHelper's
 * shared executor. A "success" body deletes the row, and HTTP or network failures start
 * checkUnFinishedPurchase, which resends every stored row. Outcomes go to
 * AGSHelper.onAGSDataSubmitCallback.
 */
package com.norlavex.socialization.mycard;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.socialization.components.AGSTools;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FileUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

/**
 * MyCard支付Helper类
 */
public class MyCardHelper {
	// -------------------------------------------------------------------------
	// 全局变量
	// -------------------------------------------------------------------------
	private static MyCardHelper instance = null;
	/**
	 * Set only by checkState; read through isReady.
	 */
	private boolean checkState = false;
	/**
	 * Null until checkState has run on the MyCard channel, so checkState must come before any
	 * notify.
	 */
	private String notifyUrl = null;
	/**
	 * The auth code from the latest requestPurchase, used by onActivityResult as the row key. A
	 * second purchase started before the first result overwrites it.
	 */
	private String authCode = null;
	public static final int REQUEST_CODE = 9999;
	/**
	 * Only RESULT_OK results are handled in onActivityResult.
	 */
	public static final int RESULT_CODE = Activity.RESULT_OK;
	public static final String TYPE_TRADE_SDK = "1";
	public static final String TYPE_TRADE_WEB = "2";

	// -------------------------------------------------------------------------
	// 私有方法
	// -------------------------------------------------------------------------
	private MyCardHelper() {
	}

	/**
	 * Builds "authCode=...&facTradeSeq=..." with both values UTF-8 URL-encoded; e.g. "a b" and
	 * "T1" give "authCode=a+b&facTradeSeq=T1". Other keys are ignored. Null or empty values give
	 * "". A missing or null value throws inside the try and is caught, leaving only what was
	 * appended before it.
	 */
	private String getUrlParamString(ContentValues values) {
		StringBuffer paramString = new StringBuffer();
		if (values != null && values.size() > 0) {
			try {
				paramString.append("authCode=" + URLEncoder.encode(values.get("authCode").toString(), "utf-8") + "&");
				paramString.append("facTradeSeq=" + URLEncoder.encode(values.get("facTradeSeq").toString(), "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return paramString.toString();
	}

	/**
	 * The row is saved before the request so the order is still queued if sending fails. Saving
	 * errors are printed and sending goes ahead anyway.
	 */
	private void sendOrderNotify(final Activity mActivity, final ContentValues contentValues, final String deleteWhereClause, final String deleteWhereValue) {
		try {
			MyCardDBManager payDbManager = new MyCardDBManager(mActivity);
			payDbManager.tableReplace("Mycard", null, contentValues);
			payDbManager.closeDB();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Network work runs on the shared executor, off the caller's thread.
		AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				BufferedReader reader = null;
				StringBuffer responseResult = new StringBuffer();
				String urlParam = getUrlParamString(contentValues);
				try {
					URL url = new URL(notifyUrl + "?" + urlParam);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					// Ten-second read and connect timeouts.
					conn.setReadTimeout(10000);
					conn.setConnectTimeout(10000);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						String strRead = null;
						while ((strRead = reader.readLine()) != null) {
							responseResult.append(strRead);
						}
						AGSTester.printDebug("MyCardHelper -> sendOrderNotify():responseResult = " + responseResult);
						// Body lines are joined without separators and must equal "success"
						// exactly.
						if (responseResult.toString().equals("success")) {
							// The row is deleted by its authCode so it is not resent.
							if (mActivity != null && deleteWhereClause != null && deleteWhereValue != null) {
								MyCardDBManager payDbManager = new MyCardDBManager(mActivity);
								payDbManager.tableDelete("Mycard", (deleteWhereClause + "=?"), new String[] { deleteWhereValue });
								payDbManager.closeDB();
							}
							if (AGSHelper.onAGSDataSubmitCallback != null) {
								ContentValues customValues = new ContentValues();
								// Reads the order id that onActivityResult stored as facTradeSeq.
								// For a resent row it holds whatever the latest result stored.
								customValues.put("eglsOrderId", FileUtil.getSPString(mActivity, "eglsOrderId", ""));
								AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitSuccess.ordinal(), customValues);
							}
						} else {
							// Any other body also removes the row and reports SubmitFailed, so the
							// order is not retried.
							if (mActivity != null && deleteWhereClause != null && deleteWhereValue != null) {
								MyCardDBManager payDbManager = new MyCardDBManager(mActivity);
								payDbManager.tableDelete("Mycard", (deleteWhereClause + "=?"), new String[] { deleteWhereValue });
							}
							if (AGSHelper.onAGSDataSubmitCallback != null) {
								AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
							}
						}
					} else {
						// A non-200 response reports SubmitAgain and rescans the whole table, not
						// just this row.
						if (AGSHelper.onAGSDataSubmitCallback != null) {
							AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitAgain.ordinal(), null);
						}
						checkUnFinishedPurchase(mActivity);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (AGSHelper.onAGSDataSubmitCallback != null) {
						AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitAgain.ordinal(), null);
					}
					checkUnFinishedPurchase(mActivity);
				} finally {
					conn.disconnect();
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	// -------------------------------------------------------------------------
	// 公共方法
	// -------------------------------------------------------------------------
	public static synchronized MyCardHelper getInstance() {
		if (instance == null) {
			instance = new MyCardHelper();
		}
		return instance;
	}

	/**
	 * 检测支付组件状态
	 * 
	 * @param mActivity
	 *            当前Activity
	 */
	public void checkState(Activity mActivity) {
		// Ready only when the EGLS_PAY_CHANNEL metadata equals the MyCard ordinal of
		// Constants.PayChannel.
		if (AppUtil.getAppMeta(mActivity).getInt("EGLS_PAY_CHANNEL", 0) != Constants.PayChannel.MyCard.ordinal()) {
			checkState = false;
			AGSTester.printDebug("MyCardHelper -> checkState():resultCode = 2");
		} else {
			int serverType = AppUtil.getAppMeta(mActivity).getInt("EGLS_SERVER_TYPE", -1);
			// The URL is built before the server type is checked. When EGLS_SERVER_TYPE is absent
			// it defaults to -1, and the state stays false.
			notifyUrl = "http://" + AGSTools.getDefaultPassportHost(serverType) + "/paycenter/mycard/notify";
			if (serverType < 0) {
				checkState = false;
				AGSTester.printDebug("MyCardHelper -> checkState():resultCode = 4");
			} else {
				checkState = true;
				AGSTester.printDebug("MyCardHelper -> checkState():resultCode = 0");
			}
		}
	}

	/**
	 * 检测是否存在未完成的购买
	 * 
	 * @param mActivity
	 *            当前Activity
	 */
	public void checkUnFinishedPurchase(final Activity mActivity) {
		if (isReady()) {
			AGSTester.printDebug("MyCardHelper -> checkUnFinishedPurchase()");
			// The scan runs on the executor and handles rows one after another.
			AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable() {
				@Override
				public void run() {
					String rowAuthCode = "";
					Cursor csr = null;
					try {
						MyCardDBManager payDbManager = new MyCardDBManager(mActivity);
						csr = payDbManager.tableSelect("Mycard");
						// Each row is copied column by column into ContentValues and resent, with
						// deletion keyed by that row's authCode. A failed resend starts another
						// scan through sendOrderNotify.
						if (csr != null && csr.moveToFirst()) {
							while (!csr.isAfterLast()) {
								ContentValues contentValues = new ContentValues();
								rowAuthCode = csr.getString(csr.getColumnIndex("authCode"));
								contentValues.put("authCode", rowAuthCode);
								contentValues.put("amount", csr.getString(csr.getColumnIndex("amount")));
								contentValues.put("myCardTradeNo", csr.getString(csr.getColumnIndex("myCardTradeNo")));
								contentValues.put("facTradeSeq", csr.getString(csr.getColumnIndex("facTradeSeq")));
								contentValues.put("currency", csr.getString(csr.getColumnIndex("currency")));
								contentValues.put("myCardType", csr.getString(csr.getColumnIndex("myCardType")));
								contentValues.put("promoCode", csr.getString(csr.getColumnIndex("promoCode")));
								contentValues.put("payResult", csr.getString(csr.getColumnIndex("payResult")));
								contentValues.put("paymentType", csr.getString(csr.getColumnIndex("paymentType")));
								contentValues.put("returnCode", csr.getString(csr.getColumnIndex("returnCode")));
								contentValues.put("returnMsg", csr.getString(csr.getColumnIndex("returnMsg")));

								sendOrderNotify(mActivity, contentValues, "authCode", rowAuthCode);
								// Waits 5 × 60 × 1000 = 300,000 ms between rows, so three rows
								// take about ten minutes to send. The sleep holds an executor
								// thread, and an interrupt ends the loop through the catch.
								Thread.sleep(5 * 60 * 1000L);
								csr.moveToNext();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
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
	 * 处理Activity的onActivityResult()回调
	 * 
	 * @param mActivity
	 *            当前Activity
	 * @param requestCode
	 *            请求代码
	 * @param resultCode
	 *            响应代码
	 * @param data
	 *            响应数据
	 */
	public void onActivityResult(Activity mActivity, int requestCode, int resultCode, Intent data) {
		// When not ready nothing is reported, not even a failure.
		if (isReady()) {
			// Other request codes and non-OK results fall through to SubmitFailed.
			if (requestCode == REQUEST_CODE && RESULT_CODE == resultCode) {
				try {
					ContentValues contentValues = new ContentValues();
					// A JSONException from a malformed result is printed, and the method then
					// reports SubmitFailed.
					JSONObject json = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
					// Only returnCode "1" with payResult "3" is stored and notified; any other
					// combination reports SubmitFailed.
					if ("1".equals(json.optString("returnCode")) && "3".equals(json.optString("payResult"))) {
						String amount = json.optString("amount");
						if (amount == null) {
							amount = "amount";
						}
						// The key is read as "myCardTradeNO" but stored under "myCardTradeNo".
						String myCardTradeNo = json.optString("myCardTradeNO");
						if (myCardTradeNo == null) {
							myCardTradeNo = "myCardTradeNo";
						}
						String facTradeSeq = json.optString("facTradeSeq");
						if (facTradeSeq == null) {
							facTradeSeq = "facTradeSeq";
						}
						// Saved to shared preferences so sendOrderNotify can report it as
						// eglsOrderId.
						FileUtil.setSPString(mActivity, "eglsOrderId", facTradeSeq);
						String currency = json.optString("currency");
						if (currency == null) {
							currency = "currency";
						}
						String myCardType = json.optString("myCardType");
						if (myCardType == null) {
							myCardType = "myCardType";
						}
						String promoCode = json.optString("promoCode");
						if (promoCode == null) {
							promoCode = "promoCode";
						}
						String payResult = json.optString("payResult");
						if (payResult == null) {
							payResult = "payResult";
						}
						String paymentType = json.optString("paymentType");
						if (paymentType == null) {
							paymentType = "paymentType";
						}
						String returnCode = json.optString("returnCode");
						if (returnCode == null) {
							returnCode = "returnCode";
						}
						String returnMsg = json.optString("returnMsg");
						if (returnMsg == null) {
							returnMsg = "returnMsg";
						}
						try {
							// Uses the auth code saved by requestPurchase, not a value from the
							// result JSON.
							contentValues.put("authCode", authCode);
							contentValues.put("amount", amount);
							contentValues.put("myCardTradeNo", myCardTradeNo);
							contentValues.put("facTradeSeq", facTradeSeq);
							contentValues.put("currency", currency);
							contentValues.put("myCardType", myCardType);
							contentValues.put("promoCode", promoCode);
							contentValues.put("payResult", payResult);
							contentValues.put("paymentType", paymentType);
							contentValues.put("returnCode", returnCode);
							contentValues.put("returnMsg", returnMsg);
							sendOrderNotify(mActivity, contentValues, "authCode", authCode);
							// Skips the SubmitFailed report; the outcome comes later,
							// asynchronously, from sendOrderNotify.
							return;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Reached on every handled path that does not hand the order to sendOrderNotify.
			if (AGSHelper.onAGSDataSubmitCallback != null) {
				AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
			}
		}
	}

	/**
	 * 发起支付请求
	 * 
	 * @param mActivity
	 *            当前Activity
	 * @param authCode
	 *            授权Code
	 */
	public void requestPurchase(final Activity mActivity, final String authCode) {
		if (isReady()) {
			// Sandbox mode comes from the EGLS_PAY_IS_SANDBOX metadata and defaults to false.
			boolean isSandBox = AppUtil.getAppMeta(mActivity).getBoolean("EGLS_PAY_IS_SANDBOX", false);
			this.authCode = authCode;
			MyCardSDK payCenter = new MyCardSDK(mActivity);
			// The host Activity must forward its onActivityResult here; results are matched
			// against REQUEST_CODE.
			payCenter.StartPayActivityForResult(isSandBox, new String[] { authCode });
		}
	}
}
