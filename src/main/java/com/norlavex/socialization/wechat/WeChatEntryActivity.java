/*
 * Receives WeChat SDK results after a login or share request started by WeChatHelper and hands
 * each result to the callback WeChatHelper currently stores. Each incoming intent, whether it
 * creates the activity or is delivered to it later, is passed to WeChatHelper's
 * IWXAPI.handleIntent, which calls back onReq or onResp. onResp sends auth responses to the
 * sign-in path and every other type to the share path, then closes the activity. The activity
 * depends on WeChatHelper having already created its API object through requestLogin or
 * requestShare.
 */
package com.norlavex.socialization.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.socialization.components.AGSTester;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WeChatEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Callbacks are looked up on the singleton at response time, so the one stored by the latest
	 * requestShare gets the result; error codes not listed are ignored.
	 */
	private void onShareResponse(BaseResp baseResp) {
		AGSTester.printDebug("WeChatEntryActivity -> onShareResponse():errCode = " + baseResp.errCode);

		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (WeChatHelper.getInstance().getWeChatShareCallback() != null) {
				WeChatHelper.getInstance().getWeChatShareCallback().onSuccess();
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if (WeChatHelper.getInstance().getWeChatShareCallback() != null) {
				WeChatHelper.getInstance().getWeChatShareCallback().onCancel();
			}
			break;
		case BaseResp.ErrCode.ERR_BAN:
		case BaseResp.ErrCode.ERR_UNSUPPORT:
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
		case BaseResp.ErrCode.ERR_SENT_FAILED:
		case BaseResp.ErrCode.ERR_COMM:
			if (WeChatHelper.getInstance().getWeChatShareCallback() != null) {
				WeChatHelper.getInstance().getWeChatShareCallback()
						.onError(baseResp.errCode, baseResp.errStr);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The cast holds because onResp sends only COMMAND_SENDAUTH responses here; the auth code
	 * given to onSuccess is what requestAccessToken exchanges for a token.
	 */
	private void onSignInResponse(BaseResp baseResp) {
		SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
		String authCode = authResp.code;

		AGSTester.printDebug("WeChatEntryActivity -> onSignInResponse():errCode = " + baseResp.errCode);
		AGSTester.printDebug("WeChatEntryActivity -> onSignInResponse():authCode = " + authCode);

		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (WeChatHelper.getInstance().getWeChatSignInCallback() != null) {
				WeChatHelper.getInstance().getWeChatSignInCallback().onSuccess(authCode);
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if (WeChatHelper.getInstance().getWeChatSignInCallback() != null) {
				WeChatHelper.getInstance().getWeChatSignInCallback().onCancel();
			}
			break;
		case BaseResp.ErrCode.ERR_BAN:
		case BaseResp.ErrCode.ERR_UNSUPPORT:
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
		case BaseResp.ErrCode.ERR_SENT_FAILED:
		case BaseResp.ErrCode.ERR_COMM:
			if (WeChatHelper.getInstance().getWeChatSignInCallback() != null) {
				WeChatHelper.getInstance().getWeChatSignInCallback()
						.onError(baseResp.errCode, baseResp.errStr);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// handleIntent returns false when the intent carries no WeChat result, and the activity
		// then closes at once instead of staying open empty.
		if (!WeChatHelper.getInstance().getIWXAPI().handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent; without it handleIntent would re-read
		// the one that first started the activity.
		setIntent(intent);

		if (!WeChatHelper.getInstance().getIWXAPI().handleIntent(getIntent(), this)) {
			finish();
		}
	}

	public void onReq(BaseReq baseReq) {
		switch (baseReq.getType()) {
		default:
			break;
		}
	}

	public void onResp(BaseResp baseResp) {
		AGSTester.printDebug("WeChatEntryActivity -> onResp():type = " + baseResp.getType());

		// Any response type other than an auth response is treated as a share result.
		switch (baseResp.getType()) {
		case ConstantsAPI.COMMAND_SENDAUTH:
			onSignInResponse(baseResp);
			break;
		default:
			onShareResponse(baseResp);
			break;
		}

		// Closing after every response keeps this invisible hand-off activity from staying on the
		// back stack.
		finish();
	}
}
