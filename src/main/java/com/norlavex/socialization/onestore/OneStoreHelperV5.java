/*
 * Runs in-app purchases through the store's billing service, bound over AIDL, and reports every
 * outcome through AGSHelper's shared data-submit callback. checkState must run first: it reads
 * manifest metadata, builds notifyUrl and sets the flag that isReady returns, and requestPurchase,
 * consumePurchase, checkUnFinishedPurchase, onDestroy and onResume test that flag. initPurchase
 * then binds the service and records whether billing is supported. A purchase flows
 * requestPurchase, then the store's purchase activity, then onActivityResult, consumePurchase and
 * sendOrderNotify, which writes the record to a local table before posting it to the server.
 * Remote calls and network work run on AGSHelper's fixed executor, and the fields are shared
 * across those threads without locking.
 */
package com.norlavex.socialization.onestore;

import static com.norlavex.socialization.components.AGSHelper.onAGSDataSubmitCallback;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.norlavex.socialization.components.AGSGlobal.AGSOperationCode;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.socialization.components.AGSTools;
import com.norlavex.support.base.Constants;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FileUtil;
import com.onestore.extern.iap.IInAppPurchaseService;
import com.onestore.iap.api.AppInstaller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; all purchase state lives in its fields, so only one purchase flow is
 * tracked at a time.
 */
public class OneStoreHelperV5 {

    private static OneStoreHelperV5 instance;

    /**
     * Set only when checkState succeeds; onDestroy unbinds through its application context and
     * onResume rebinds with it.
     */
    private Activity mActivity;

    /**
     * Read from the "iap:api_version" meta-data and passed to every service call; 0 means the key
     * is absent and makes checkState fail.
     */
    private int apiVersion;
    /**
     * Sent to the server as the appId parameter of each order notification.
     */
    private String oneStoreAppId;
    private ServiceConnection mServiceConnection;
    private Intent mIntent;
    /**
     * Null until onServiceConnected runs, and cleared again on disconnect or in onDestroy.
     */
    private IInAppPurchaseService mIInAppPurchaseService;
    /**
     * Product type passed to every product, purchase and purchase-list query.
     */
    private String productType = "inapp";

    /**
     * Order id of the latest purchase request, also kept in shared preferences under the same key
     * so it can be restored after a restart; consumePurchase copies it into each record as
     * orderId.
     */
    private String eglsOrderId = "";
    /**
     * Ids sent to getProductDetails; replaced by the returned detail strings when that call
     * succeeds.
     */
    private ArrayList<String> productList;

    private boolean checkState = false;
    /**
     * True only while the service's support check returned 0; onResume rebinds while it is false.
     */
    private boolean isBillingSupported = false;
    private boolean isUseSandBoxMode = false;
    private boolean isConnected = false;

    /**
     * Request code of the last launched purchase intent; stays -1 until then, and onActivityResult
     * ignores every other code.
     */
    private int currentRequestCode = -1;

    /**
     * Paging token returned by getPurchases and sent back on the next call; an empty or null value
     * ends paging.
     */
    private String continuationKey;

    /**
     * Endpoint for order notifications, built by checkState; sendOrderNotify skips the post when
     * it is null or empty.
     */
    private String notifyUrl;

    /**
     * Synchronized so concurrent first calls still create just one instance.
     */
    public static synchronized OneStoreHelperV5 getInstance() {
        if (instance == null) {
            instance = new OneStoreHelperV5();
        }

        return instance;
    }

    private OneStoreHelperV5() {
    }

    /**
     * Creates the connection callbacks and binds the billing service when it resolves, otherwise
     * prompts to update or install the store app. Binding uses the application context, the same
     * one onDestroy later unbinds with. apiVersion must already be set by checkState, because the
     * support check sends it.
     */
    public void initPurchase(final Activity activity) {
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                isConnected = false;
                mIInAppPurchaseService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                isConnected = true;
                mIInAppPurchaseService = IInAppPurchaseService.Stub.asInterface(service);
                // The support check is a remote call, so it runs on the executor rather than on
                // the thread that delivers the connection callback.
                AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int resultCode = mIInAppPurchaseService.isBillingSupported(apiVersion, EglsBase.packageName);

                            AGSTester.printDebug("ServiceConnection -> onServiceConnected():responseCode = " + resultCode);

                            // Result 0 marks billing supported; 11 launches the update-or-install
                            // flow and leaves it unsupported; any other result also leaves it
                            // unsupported.
                            if (resultCode == 0) {
                                isBillingSupported = true;
                            } else if (resultCode == 11) {
                                updateOrInstall(activity);
                                isBillingSupported = false;
                            } else {
                                isBillingSupported = false;
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        mIntent = new Intent();
        // An explicit component plus action, so only the service in that package can resolve.
        mIntent.setComponent(new ComponentName("com.skt.skaf.OA00018282", "com.onestore.extern.iap.InAppPurchaseService"));
        mIntent.setAction("com.onestore.extern.iap.InAppPurchaseService.ACTION");

        PackageManager packageManager = activity.getApplicationContext().getPackageManager();
        // resolveService returns null when no installed package exposes the service; the
        // connection is then dropped and the install prompt shown instead of binding.
        ResolveInfo resolveInfo = packageManager.resolveService(mIntent, 0);

        if (resolveInfo != null) {
            AGSTester.printDebug("OneStoreHelperV5 -> checkState():bind service");
            activity.getApplicationContext().bindService(mIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            AGSTester.printDebug("OneStoreHelperV5 -> checkState():no service");
            isConnected = false;
            mServiceConnection = null;
            updateOrInstall(activity);
        }

    }

    /**
     * Validates configuration in a fixed order and stops at the first failure with checkState
     * false; only a full pass stores the activity and marks the helper ready. The numbers in the
     * debug lines only label which check stopped it.
     */
    public void checkState(final Activity activity) {
        Bundle appMeta = AppUtil.getAppMeta(activity);
        int payChannel = appMeta.getInt("EGLS_PAY_CHANNEL", 0);

        // The meta-data value must equal the ordinal of the OneStore pay channel; a missing key
        // reads as 0 and fails unless that ordinal is 0.
        if (payChannel != Constants.PayChannel.OneStore.ordinal()) {
            checkState = false;
            AGSTester.printDebug("OneStoreHelperV5 -> checkState():resultCode = 2");
            return;
        }

        apiVersion = AppUtil.getAppMeta(activity).getInt("iap:api_version", 0);

        if (apiVersion == 0) {
            checkState = false;
            AGSTester.printDebug("OneStoreHelperV5 -> checkState():resultCode = 1");
            return;
        }

        oneStoreAppId = AppUtil.getAppMeta(activity).getString("CHANNEL_ONESTORE_APP_ID", "");

        if (TextUtils.isEmpty(oneStoreAppId)) {
            checkState = false;
            AGSTester.printDebug("OneStoreHelperV5 -> checkState():resultCode = 1");
            return;
        }

        int serverType = AppUtil.getAppMeta(activity).getInt("EGLS_SERVER_TYPE", -1);

        notifyUrl = "http://" + AGSTools.getDefaultPassportHost(serverType) + "/paycenter/tstore/notify";

        // -1 is the default for a missing EGLS_SERVER_TYPE key, so any negative value fails the
        // check.
        if (serverType < 0) {
            checkState = false;
            AGSTester.printDebug("OneStoreHelperV5 -> checkState():resultCode = 4");
            return;
        }

        checkState = true;
        mActivity = activity;
        AGSTester.printDebug("OneStoreHelperV5 -> checkState():resultCode = 0");
    }

    /**
     * Asks the service for details of productList; on response 0 the list is replaced by the
     * returned strings and each is logged, and any other code is only logged.
     */
    private void getProductDetails() {
        AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again inside the task because the flag can change before
                // the task runs.
                if (!isReady()) {
                    return;
                }

                Bundle purchasesBundle = new Bundle();
                purchasesBundle.putStringArrayList("productDetailList", productList);

                Bundle bundle = new Bundle();
                try {
                    bundle = mIInAppPurchaseService.getProductDetails(apiVersion, EglsBase.packageName, productType, purchasesBundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                int responseCode = bundle.getInt("responseCode");

                if (responseCode != 0) {
                    AGSTester.printDebug("OneStoreHelperV5 -> getProductDetails():responseCode = " + responseCode);
                } else {
                    productList = bundle.getStringArrayList("productDetailList");
                    if (productList != null && productList.size() > 0) {
                        for (int i = 0; i < productList.size(); i++) {
                            AGSTester.printDebug("OneStoreHelperV5 -> getProductDetails():productList[" + i + "] = " + productList.get(i));
                        }
                    }
                }
            }
        });
    }

    /**
     * Readiness is checked on the calling thread, and the service reference again inside the task.
     * A not-ready helper reports SubmitFailed at once, and a missing service reports SubmitCancel.
     */
    public void requestPurchase(final Activity activity, final String orderId, final String productName, final String productId, final int requestCode) {
        if (isReady()) {
            AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    if (mIInAppPurchaseService != null) {
                        // The order id is stored in the field and in preferences before the
                        // purchase intent is requested, so a later recovery pass can still attach
                        // it to the purchase.
                        eglsOrderId = orderId;

                        FileUtil.setSPString(activity, "eglsOrderId", orderId);

                        Bundle bundle = new Bundle();
                        try {
                            bundle = mIInAppPurchaseService.getPurchaseIntent(apiVersion, EglsBase.packageName, productId, productName, productType, orderId);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        int responseCode = bundle.getInt("responseCode");
                        AGSTester.printDebug("OneStoreHelperV5 -> requestPurchase():responseCode = " + responseCode);
                        // Response 0 launches the returned purchase intent and remembers
                        // requestCode for onActivityResult; 11 reports SubmitCancel and any other
                        // code reports SubmitFailed.
                        if (responseCode == 0) {
                            Intent intent = bundle.getParcelable("purchaseIntent");
                            currentRequestCode = requestCode;
                            activity.startActivityForResult(intent, requestCode);
                        } else if (responseCode == 11) {
                            if (onAGSDataSubmitCallback != null) {
                                onAGSDataSubmitCallback.onDataSubmit(AGSOperationCode.SubmitCancel.ordinal(), null);
                            }
                        } else {
                            if (onAGSDataSubmitCallback != null) {
                                onAGSDataSubmitCallback.onDataSubmit(AGSOperationCode.SubmitFailed.ordinal(), null);
                            }
                        }
                    } else {
                        if (onAGSDataSubmitCallback != null) {
                            onAGSDataSubmitCallback.onDataSubmit(AGSOperationCode.SubmitCancel.ordinal(), null);
                        }
                    }
                }
            });
        } else {
            if (onAGSDataSubmitCallback != null) {
                onAGSDataSubmitCallback.onDataSubmit(AGSOperationCode.SubmitFailed.ordinal(), null);
            }
        }
    }

    /**
     * Handles results only for the request code recorded by requestPurchase; that code is not
     * reset, so a later result with the same code is handled too.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == currentRequestCode) {
            AGSTester.printDebug("OneStoreHelperV5 -> onActivityResult():requestCode = " + requestCode);
            AGSTester.printDebug("OneStoreHelperV5 -> onActivityResult():resultCode = " + resultCode);

            if (resultCode == Activity.RESULT_OK) {
                // A missing extra reads as -1, which matches no branch below, so nothing is
                // reported for it.
                int responseCode = data.getIntExtra("responseCode", -1);
                AGSTester.printDebug("OneStoreHelperV5 -> onActivityResult():responseCode = " + responseCode);
                // Response 0 parses purchaseData as JSON and hands it to consumePurchase, and
                // unparseable data reports SubmitFailed. Responses 1 and 11 report SubmitCancel;
                // any other response with RESULT_OK reports nothing.
                if (responseCode == 0) {
                    String purchaseData = data.getStringExtra("purchaseData");
                    String purchaseSignature = data.getStringExtra("purchaseSignature");

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(purchaseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (jsonObject != null) {
                        consumePurchase(activity, jsonObject, purchaseSignature);
                    } else {
                        if (onAGSDataSubmitCallback != null) {
                            onAGSDataSubmitCallback.onDataSubmit(AGSOperationCode.SubmitFailed.ordinal(), null);
                        }
                    }
                } else if (responseCode == 1) {
                    if (onAGSDataSubmitCallback != null) {
                        onAGSDataSubmitCallback.onDataSubmit(AGSOperationCode.SubmitCancel.ordinal(), null);
                    }
                } else if (responseCode == 11) {
                    if (onAGSDataSubmitCallback != null) {
                        onAGSDataSubmitCallback.onDataSubmit(AGSOperationCode.SubmitCancel.ordinal(), null);
                    }
                }
            } else {
                // Any result other than RESULT_OK, including a cancelled activity, reports
                // SubmitFailed.
                if (onAGSDataSubmitCallback != null) {
                    onAGSDataSubmitCallback.onDataSubmit(AGSOperationCode.SubmitFailed.ordinal(), null);
                }
            }
        }
    }

    /**
     * Recovers purchases that were paid but never confirmed. With no saved order id only the local
     * table is replayed; otherwise the store's purchase list is fetched page by page, each entry
     * consumed, and then the table replayed. A missing service or a non-zero response ends the
     * task without replaying the table.
     */
    public void checkUnFinishedPurchase(final Activity activity) {
        if (!isReady()) {
            return;
        }

        AGSTester.printDebug("OneStoreHelperV5 -> checkUnFinishedPurchase()");

        AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Restores the order id saved by requestPurchase, so records built during recovery
                // carry it.
                eglsOrderId = FileUtil.getSPString(activity, "eglsOrderId", "");

                if (TextUtils.isEmpty(eglsOrderId)) {
                    // 补偿未给用户发货的消耗型商品（从本地数据库提交到服务器）
                    checkUnFinishedPurchaseInDB(activity);
                } else {
                    // 补偿未给用户发货的消耗型商品（从One Store获取后提交到服务器）
                    ArrayList<String> purchaseDataList;
                    ArrayList<String> purchaseSignatureList;
                    // Each request sends the current continuationKey, and the loop ends once the
                    // returned key is empty.
                    do {
                        Bundle purchasesBundle = new Bundle();
                        try {
                            if (mIInAppPurchaseService == null) {
                                return;
                            }

                            purchasesBundle = mIInAppPurchaseService.getPurchases(apiVersion, EglsBase.packageName, productType, continuationKey);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        int responseCode = purchasesBundle.getInt("responseCode");

                        if (responseCode != 0) {
                            AGSTester.printDebug("OneStoreHelperV5 -> checkUnFinishedPurchase():responseCode = " + responseCode);
                            return;
                        }

                        purchaseDataList = purchasesBundle.getStringArrayList("purchaseDetailList");
                        purchaseSignatureList = purchasesBundle.getStringArrayList("purchaseSignatureList");

                        continuationKey = purchasesBundle.getString("continuationKey");
                    } while (!TextUtils.isEmpty(continuationKey));

                    // Data and signature lists are paired by index, so entry i of one goes with
                    // entry i of the other; entries whose JSON fails to parse are skipped without
                    // a report.
                    for (int i = 0; i < purchaseDataList.size(); i++) {
                        String purchaseData = purchaseDataList.get(i);
                        String purchaseSignature = purchaseSignatureList.get(i);

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(purchaseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (jsonObject != null) {
                            consumePurchase(activity, jsonObject, purchaseSignature);
                        }
                    }

                    // 补偿未给用户发货的消耗型商品（从本地数据库提交到服务器）
                    checkUnFinishedPurchaseInDB(activity);
                }
            }
        });
    }

    /**
     * Consumes one purchase by its purchaseId and, on success, turns it into a notification
     * record. The JSON's orderId becomes txid and purchaseTime becomes time, and the signature is
     * stored as receipt. Any response other than 0 or 8 is only logged, so no callback fires.
     */
    public void consumePurchase(final Activity activity, final JSONObject purchaseDataJson, final String purchaseSignature) {
        if (!isReady()) {
            return;
        }

        AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                final String txid = purchaseDataJson.optString("orderId");
                final String time = purchaseDataJson.optString("purchaseTime");
                String purchaseId = purchaseDataJson.optString("purchaseId");
                Bundle bundle = new Bundle();
                try {
                    bundle = mIInAppPurchaseService.consumePurchase(apiVersion, EglsBase.packageName, purchaseId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // A missing responseCode reads as -1 and is treated as a failure.
                int responseCode = bundle.getInt("responseCode", -1);

                // 8: the item is no longer owned (already consumed), still notify the server
                if (responseCode == 0 || responseCode == 8) {
                    // Read from meta-data on every consume, so the flag sent follows the current
                    // manifest value.
                    isUseSandBoxMode = AppUtil.getAppMeta(activity).getBoolean("EGLS_PAY_IS_SANDBOX", false);

                    ContentValues values = new ContentValues();
                    values.put("txid", txid);
                    values.put("receipt", purchaseSignature);
                    values.put("time", time);
                    // This is the shared eglsOrderId, the latest requested or restored order, not
                    // a value taken from the purchase JSON.
                    values.put("orderId", eglsOrderId);
                    values.put("appId", oneStoreAppId);
                    values.put("sandbox", isUseSandBoxMode);

                    // Passing "txid" and its value lets the server-reply handler delete exactly
                    // this record's row.
                    sendOrderNotify(activity, values, "txid", txid);
                } else {
                    AGSTester.printDebug("OneStoreHelperV5 -> consumePurchase():responseCode = " + responseCode);
                    return;
                }
            }
        });
    }

    /**
     * Acts only when ready; the unbind runs only when both the connection and the service are
     * present, and both are cleared so a later initPurchase starts fresh.
     */
    public void onDestroy() {
        if (isReady()) {
            isBillingSupported = false;
            isConnected = false;

            if (mServiceConnection != null && mIInAppPurchaseService != null) {
                AGSTester.printDebug("OneStoreHelperV5 -> onDestroy():isConnected = " + isConnected);
                mActivity.getApplicationContext().unbindService(mServiceConnection);
                mServiceConnection = null;
                mIInAppPurchaseService = null;
            }
        }
    }

    /**
     * Rebinds on resume while billing is not supported, for example after the update-or-install
     * prompt or a failed support check; it needs mActivity from a successful checkState.
     */
    public void onResume() {
        if (isReady() && !isBillingSupported && mActivity != null) {
            initPurchase(mActivity);
        }
    }

    /**
     * The record is first written to the "OneStore" table with a replace, so it survives a failed
     * post and can be replayed later. The HTTP post then runs on the executor, and the server
     * reply decides whether the row is deleted and which result is reported.
     */
    private void sendOrderNotify(final Activity activity, final ContentValues contentValues, final String selection, final String selectionArgs) {
        try {
            OneStoreDBManager dbManager = new OneStoreDBManager(activity);
            dbManager.tableReplace("OneStore", null, contentValues);
            dbManager.closeDB();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no endpoint the row stays in the table and no callback fires.
        if (notifyUrl == null || notifyUrl.length() <= 0) {
            return;
        }

        AGSHelper.getInstance().getFixedExecutorService()
                .execute(new Runnable() {

                    @Override
                    public void run() {
                        HttpURLConnection conn = null;
                        PrintWriter out = null;
                        BufferedReader reader = null;
                        StringBuffer responseResult = new StringBuffer();
                        String param = getUrlParamString(contentValues);

                        try {
                            AGSTester.printDebug("OneStoreHelperV5 -> sendOrderNotify():oneStoreNotifyUrl = " + notifyUrl + "?" + param);
                            // The same parameter string goes both in the query string and in the
                            // POST body.
                            URL url = new URL(notifyUrl + "?" + param);

                            conn = (HttpURLConnection) url.openConnection();
                            conn.setDoOutput(true);
                            conn.setDoInput(true);
                            conn.setRequestMethod("POST");
                            // Both connect and read give up after 10000 ms, that is 10 seconds.
                            conn.setReadTimeout(10000);
                            conn.setConnectTimeout(10000);

                            out = new PrintWriter(conn.getOutputStream());
                            out.print(param);
                            out.flush();

                            int responseCode = conn.getResponseCode();

                            // Only HTTP 200 reads the body; its lines are joined without
                            // separators before being compared.
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                reader = new BufferedReader(
                                        new InputStreamReader(conn.getInputStream()));

                                String line;
                                while ((line = reader.readLine()) != null) {
                                    responseResult.append(line);
                                }

                                AGSTester.printDebug("OneStoreHelperV5 -> sendOrderNotify():responseResult = " + responseResult.toString());

                                // A body of exactly "success" deletes the row and reports
                                // SubmitSuccess with the order id under "eglsOrderId".
                                if (responseResult.toString().equals("success")) {
                                    if (activity != null && selection != null && selectionArgs != null) {
                                        new OneStoreDBManager(activity).tableDelete("OneStore", selection + "=?", new String[]{selectionArgs});
                                    }
                                    if (onAGSDataSubmitCallback != null) {
                                        ContentValues values = new ContentValues();
                                        values.put("eglsOrderId", contentValues.getAsString("orderId"));
                                        onAGSDataSubmitCallback.onDataSubmit(AGSOperationCode.SubmitSuccess.ordinal(), values);
                                    }
                                } else if (contentValues.getAsString("txid").contains(responseResult.toString())) {
                                    if (activity != null && selection != null && selectionArgs != null) {
                                        new OneStoreDBManager(activity).tableDelete("OneStore", selection + "=?", new String[]{selectionArgs});
                                    }
                                    if (onAGSDataSubmitCallback != null) {
                                        ContentValues values = new ContentValues();
                                        values.put("eglsOrderId", contentValues.getAsString("orderId"));
                                        onAGSDataSubmitCallback.onDataSubmit(AGSOperationCode.SubmitSuccess.ordinal(), values);
                                    }
                                } else {
                                    // Any other body still deletes the row, so that record is not
                                    // replayed, and reports SubmitFailed with the full record.
                                    if (activity != null && selection != null && selectionArgs != null) {
                                        new OneStoreDBManager(activity).tableDelete("OneStore", selection + "=?", new String[]{selectionArgs});
                                    }
                                    if (onAGSDataSubmitCallback != null) {
                                        onAGSDataSubmitCallback.onDataSubmit(AGSOperationCode.SubmitFailed.ordinal(), contentValues);
                                    }
                                }
                            } else {
                                // A non-200 status keeps the row, reports SubmitAgain and starts a
                                // replay of the whole table.
                                if (onAGSDataSubmitCallback != null) {
                                    onAGSDataSubmitCallback.onDataSubmit(AGSOperationCode.SubmitAgain.ordinal(), null);
                                }

                                checkUnFinishedPurchaseInDB(activity);
                            }
                        } catch (Exception e) {
                            // Network or parsing errors are handled like a non-200 status: the row
                            // stays and the table is replayed.
                            if (onAGSDataSubmitCallback != null) {
                                onAGSDataSubmitCallback.onDataSubmit(AGSOperationCode.SubmitAgain.ordinal(), null);
                            }

                            checkUnFinishedPurchaseInDB(activity);
                        } finally {
                            // The connection is released first, then both streams are closed; a
                            // close error is only logged.
                            if (conn != null) {
                                conn.disconnect();
                            }

                            try {
                                if (out != null) {
                                    out.close();
                                }

                                if (reader != null) {
                                    reader.close();
                                }
                            } catch (IOException e) {
                                AGSTester.printDebug("OneStoreHelperV5 -> sendOrderNotify():ex = " + e.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Builds "txid=…&receipt=…&appId=…&sandbox=…&orderId=…" in that fixed order with UTF-8 URL
     * encoding, so a txid of "a b" becomes "txid=a+b&". The time value is never sent. A missing
     * key throws on toString, which is caught, leaving only the parameters appended so far.
     */
    private String getUrlParamString(ContentValues contentValues) {
        StringBuffer sb = new StringBuffer();

        if (contentValues != null && contentValues.size() > 0) {
            try {
                sb.append("txid=" + URLEncoder.encode(contentValues.get("txid").toString(), "utf-8") + "&");
                sb.append("receipt=" + URLEncoder.encode(contentValues.get("receipt").toString(), "utf-8") + "&");
                sb.append("appId=" + URLEncoder.encode(contentValues.get("appId").toString(), "utf-8") + "&");
                sb.append("sandbox=" + URLEncoder.encode(contentValues.get("sandbox").toString(), "utf-8") + "&");
                sb.append("orderId=" + URLEncoder.encode(contentValues.get("orderId").toString(), "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * Replays every saved row through sendOrderNotify on the executor, rebuilding each record from
     * the table's columns; the cursor is closed once all rows are done.
     */
    private void checkUnFinishedPurchaseInDB(final Activity activity) {
        AGSTester.printDebug("OneStoreHelperV5 -> checkUnFinishedPurchaseInDB()");

        AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable() {

            @Override
            public void run() {
                OneStoreDBManager dbManager = new OneStoreDBManager(activity);
                Cursor cursor = dbManager.tableSelect("OneStore");

                if (cursor != null && cursor.moveToFirst()) {
                    while (cursor != null && !cursor.isAfterLast()) {
                        String txid = cursor.getString(cursor.getColumnIndex("txid"));
                        String receipt = cursor.getString(cursor.getColumnIndex("receipt"));
                        String time = cursor.getString(cursor.getColumnIndex("time"));
                        String orderId = cursor.getString(cursor.getColumnIndex("orderId"));
                        String appId = cursor.getString(cursor.getColumnIndex("appId"));
                        String sandbox = cursor.getString(cursor.getColumnIndex("sandbox"));

                        ContentValues values = new ContentValues();
                        values.put("txid", txid);
                        values.put("receipt", receipt);
                        values.put("time", time);
                        values.put("orderId", orderId);
                        values.put("appId", appId);
                        values.put("sandbox", sandbox);

                        // sendOrderNotify replaces the row with these same values before queuing
                        // its post, so the row stays until the server's reply removes it.
                        sendOrderNotify(activity, values, "txid", txid);
                        try {
                            // 1 * 60 * 1000 = 60000 ms, so posts go out one minute apart, and this
                            // executor thread stays occupied for a minute per row.
                            Thread.sleep(1 * 60 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        cursor.moveToNext();
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Called from executor tasks, so the installer call is posted to the activity's UI thread.
     */
    public void updateOrInstall(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppInstaller.updateOrInstall(activity);
            }
        });
    }

    /**
     * Returns null before the service connects and after a disconnect or onDestroy.
     */
    public IInAppPurchaseService getIInAppPurchaseService() {
        return mIInAppPurchaseService;
    }

    /**
     * Reports only the configuration check from checkState; it says nothing about whether the
     * service is bound or billing is supported.
     */
    public boolean isReady() {
        return checkState;
    }

}
