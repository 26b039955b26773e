/*
 * Hosts the AGM flow inside an Activity. onCreate fetches a native handler from EGLSLibManager and
 * passes it, with this activity and an inline listener, to the AGMHelper singleton. Every later
 * lifecycle, activity-result, permission and key callback goes to that same singleton. The helper
 * reports back in two ways: through the inline OnAGMHelperListener, whose onCreated starts sdkInit
 * and whose text updates go to tv, and through the AGMInteractionListener methods this class
 * implements. AGMHelper.onCreate is the only call that passes the handler and listener, so it runs
 * before any of the other forwarded calls.
 */
package com.norlavex.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dorvito.armedheroes.google.EGLSLibManager;
import com.norlavex.manager.bean.AGMCommander;
import com.norlavex.manager.components.AGMHelper;
import com.norlavex.manager.components.AGMNativeHandler;
import com.norlavex.manager.interfaces.AGMInteractionListener;

public class TestActivity extends Activity implements AGMInteractionListener,View.OnClickListener {
    /**
     * Set once in onCreate and handed to the helper; this class does not read it again.
     */
    private AGMNativeHandler agmNativeHandler = null;
    /**
     * Target for the helper's text updates; the callback checks it for null, so updates are
     * dropped while no view is assigned.
     */
    private TextView tv = null;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agmNativeHandler = EGLSLibManager.getAGMNativeHandler();
        // savedInstanceState is final so the anonymous listener can hand it to sdkInit whenever
        // the helper calls onCreated.
        AGMHelper.getInstance().onCreate(this, agmNativeHandler, new AGMHelper.OnAGMHelperListener() {
            @Override
            public void onCreated() {
                sdkInit(savedInstanceState);
            }

            @Override
            public void onTypeContentChanged(String typeContent) {
                if (tv != null) {
                    tv.setText(typeContent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle override calls super first and then the matching helper method, so the
        // helper sees each event after the framework has handled it.
        AGMHelper.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AGMHelper.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AGMHelper.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AGMHelper.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the fact that an Intent arrived is passed on, not the Intent itself. getIntent()
        // keeps returning the old one because setIntent is not called.
        AGMHelper.getInstance().onNewIntent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All request codes go to the helper unfiltered, together with this activity.
        AGMHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AGMHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void exit() {
        // Exit request from the helper. Finishing leads to onPause, onStop and onDestroy, which
        // are in turn forwarded to the helper.
        finish();
    }

    @Override
    public void callbackInitOK() {

    }

    @Override
    public void sdkInit(Bundle bundle) {
        // Sends a fixed command string to the helper as the init step. It runs from the onCreated
        // callback rather than from onCreate, and the Bundle argument is not used.
        AGMHelper.getInstance().onCommand("300@@0@12");
    }

    @Override
    public void sdkLogin(AGMCommander.LoginCmd loginCmd) {

    }

    @Override
    public void sdkLogout(AGMCommander.LogoutCmd logoutCmd) {

    }

    @Override
    public void sdkUserCenter(AGMCommander.UserCenterCmd userCenterCmd) {

    }

    @Override
    public void sdkChangeAccount(AGMCommander.SwitchAccountCmd switchAccountCmd) {

    }

    @Override
    public void sdkSetToolBox(AGMCommander.SetFloatViewCmd setFloatViewCmd) {

    }

    @Override
    public void sdkPayment(AGMCommander.PurchaseCmd purchaseCmd) {

    }

    @Override
    public void sdkCustomerService(AGMCommander.CustomerServiceCmd customerServiceCmd) {

    }

    @Override
    public void sdkEnterGameData(AGMCommander.UserInfoSubmitCmd userInfoSubmitCmd) {

    }

    @Override
    public void sdkCreateRoleData(AGMCommander.UserInfoSubmitCmd userInfoSubmitCmd) {

    }

    @Override
    public void sdkLogoutData(AGMCommander.UserInfoSubmitCmd userInfoSubmitCmd) {

    }

    @Override
    public void sdkExitGameData(AGMCommander.UserInfoSubmitCmd userInfoSubmitCmd) {

    }

    @Override
    public void sdkRoleLevelUpData(AGMCommander.UserInfoSubmitCmd userInfoSubmitCmd) {

    }

    @Override
    public void sdkPlayerSelectServerData(AGMCommander.UserInfoSubmitCmd userInfoSubmitCmd) {

    }

    @Override
    public void sdkBeginnerMissionStatus(AGMCommander.BeginnerMissionStatusCmd beginnerMissionStatusCmd) {

    }

    @Override
    public void sdkStartApp(String[] parameterList) {

    }

    @Override
    public void sdkAuthSuccess(String[] parameterList) {

    }

    @Override
    public void sdkAuthFailed(String[] parameterList) {

    }

    @Override
    public void sdkExitApp(String[] parameterList) {

    }

    @Override
    public void sdkBackLogin(String[] parameterList) {

    }

    @Override
    public void sdkShare(AGMCommander.SDKShareCmd sdkShareCmd) {

    }

    @Override
    public void sdkWeChatShare(AGMCommander.ShareCmd shareCmd) {

    }

    @Override
    public void sdkWeiBoShare(AGMCommander.ShareCmd shareCmd) {

    }

    @Override
    public void sdkQQShare(AGMCommander.ShareCmd shareCmd) {

    }

    @Override
    public void sdkFacebookShare(AGMCommander.ShareCmd shareCmd) {

    }

    @Override
    public void sdkLINEShare(AGMCommander.ShareCmd shareCmd) {

    }

    @Override
    public void sdkNaverCafeShare(AGMCommander.ShareCmd shareCmd) {

    }

    @Override
    public void netConnChange(String[] parameterList) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is not called, so the Activity's default key handling is skipped. The
        // helper's return value alone decides whether the event counts as consumed.
        return AGMHelper.getInstance().onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Same contract for key-up. Because super.onKeyUp is skipped, the Activity's default back
        // handling on key-up is not reached from this method.
        return AGMHelper.getInstance().onKeyUp(keyCode, event);
    }

    //显示键盘
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, as hideKeyboard does.
        imm.showSoftInput(getWindow().getDecorView(), InputMethodManager.SHOW_FORCED);//显示键盘
    }

    //隐藏键盘
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so it closes the keyboard for this window whichever
        // view holds focus. Flag 0 sets no hide restrictions.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    //键盘状态
    private boolean isPressShift = false;
}
