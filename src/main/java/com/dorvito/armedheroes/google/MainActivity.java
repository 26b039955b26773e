/*
 * Hosts the game as an Android activity and bridges commands from the AGM layer to the AGP
 * platform SDK. onCreate reads manifest flags, stores itself in the static field me and passes a
 * native handler to AGMHelper; only when AGMHelper reports it has been created does sdkInit start
 * the platform SDK and fetch deferred app link data. The lifecycle, result, permission and key
 * callbacks overridden here are relayed to AGPManager and/or AGMHelper. Login and share results go
 * back to game scripts through AGMHelper.runScripts, using callback script names kept in static
 * fields that the latest login or share command sets. Payment records role info that exit later
 * sends with its tracking event.
 */
package com.dorvito.armedheroes.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norlavex.manager.bean.AGMCommander;
import com.norlavex.manager.components.AGMHelper;
import com.norlavex.manager.components.AGMNativeHandler;
import com.norlavex.manager.components.AGMTester;
import com.norlavex.manager.interfaces.AGMInteractionListener;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.interfaces.AGPClientPayProcessListener;
import com.norlavex.platform.interfaces.AGPInitProcessListener;
import com.norlavex.platform.interfaces.AGPLoginProcessListener;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.socialization.facebook.FacebookPortraitActivity;
import com.norlavex.socialization.interfaces.OnAGSShareCallback;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.facebook.applinks.AppLinkData;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity implements AGMInteractionListener
{
	/**
	 * Read from manifest meta-data in initData, and empty when missing or unreadable; sdkInit
	 * passes it to the deferred app link fetch.
	 */
	private String facebookAppId = "";
	private AGMNativeHandler mAGMNativeHandler;
	/**
	 * Static instance set in onCreate; the share callback runs a script only when it is non-null,
	 * and the login listener reads manifest meta-data through it.
	 */
	public static MainActivity me;
	/**
	 * Starts from the manifest flag and is passed to each eglsLogin call. It is forced to false on
	 * token failure and on account switch, and re-read from the manifest after a successful login.
	 */
	private boolean isOpenAutoLogin = false;
	/**
	 * Manifest flag isLocalMode, false when absent or unreadable.
	 */
	private boolean isLocalMode = false;

	/**
	 * Default login callback script, used until a non-null LoginCmd supplies another name.
	 */
	private static String loginCallbackScriptName = "Channel_login_callback";
	/**
	 * Empty until sdkShare sets it; the share callback runs whatever name is current when the
	 * result arrives.
	 */
	private static String shareCallbackScriptName = "";

	/**
	 * Registered with the platform only after init succeeds. It joins the result as
	 * "requestCode|resultCode|msg", so 1, 0 and "ok" become "1|0|ok".
	 */
	private static OnAGSShareCallback onEGLSShareCallback = new OnAGSShareCallback()
	{
		
		@Override
		public void onShare(int requestCode, int resultCode, String msg)
		{			
			AGMTester.printDebug("requestCode = "+requestCode);
			AGMTester.printDebug("resultCode = "+resultCode);
			AGMTester.printDebug("msg = "+msg);
			if(me!=null){
				AGMHelper.getInstance().runScripts(shareCallbackScriptName, requestCode + "|"+ resultCode+"|"+msg);
			}
		}
	};

    @Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs before the helper is created, so facebookAppId and isOpenAutoLogin already hold
		// their manifest values when sdkInit and sdkLogin use them.
		initData();
		
		me = this;

		mAGMNativeHandler = EGLSLibManager.getAGMNativeHandler();
		// Platform init waits for the helper's onCreated callback, which reuses the saved state
		// Bundle captured from onCreate.
		AGMHelper.getInstance().onCreate(this, mAGMNativeHandler, new AGMHelper.OnAGMHelperListener()
			{
				
				@Override
				public void onCreated()
				{
					sdkInit(savedInstanceState);
				}

				@Override
				public void onTypeContentChanged(String typeContent)
				{
					
				}
			});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AGPManager.onResume();
		AGMHelper.getInstance().onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		AGPManager.onPause();
		AGMHelper.getInstance().onPause();
	}
	
	@Override
	protected void onStop()
	{		
		super.onStop();
		AGMHelper.getInstance().onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		AGPManager.onDestroy();
		AGMHelper.getInstance().onDestroy();
	}
	

	@Override 
	protected void onNewIntent(Intent intent) 
	{ 		
		super.onNewIntent(intent);
		// Replaces the activity's intent so later getIntent calls return the new one; the helper
		// is then notified with no arguments.
		setIntent(intent);
		AGMHelper.getInstance().onNewIntent();
	} 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both the platform and the helper, platform first.
		AGPManager.onActivityResult(requestCode, resultCode, data);
		AGMHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		AGPManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		AGMHelper.getInstance().onRequestPermissionsResult(this , requestCode, permissions, grantResults);
	}
	

	
	@Override
	public void exit()
	{
        // roleId is the value stored by the last sdkPayment, or empty if no payment was made in
        // this activity instance.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_content_type", "exit");
        eventValue.put("roleId", roleId);
        AGPManager.getAppsFlyerHelper().trackEvent(this, "af_level_achieved", eventValue);
		finish();
	}

	/**
	 * Set only by sdkPayment and read by exit's tracking event.
	 */
	private String roleId = "";

	@Override
	public void callbackInitOK()
	{
		
	}

	@Override
	public void sdkInit(Bundle savedInstanceState)
	{
		// Starts the platform with the app's version name. Only result code 0 turns on channel
		// sharing with the static share callback; every other code is ignored.
		AGPManager.initSDK(this, AppUtil.getVersionName(this), new AGPInitProcessListener()
		{
			
			@Override
			public void onInitSDK(int code, String msg)
			{
				switch(code)
				{
					case 0:
					
						AGPManager.setOpenChannelShare(true, onEGLSShareCallback);
					
						break;
				
				}
				
			}
		});
		AppLinkData.fetchDeferredAppLinkData(this, facebookAppId, new AppLinkData.CompletionHandler()
			{
				@Override
				public void onDeferredAppLinkDataFetched(AppLinkData appLinkData)
				{
					// The target URL is logged only when both the link data and its target URI are
					// present.
					if (appLinkData != null && appLinkData.getTargetUri() != null)
					{
						String targetUrl = appLinkData.getTargetUri().toString();
						AGPDebugUtil.printInfo("onDeferredAppLinkDataFetched -> targetUrl : " + targetUrl);
					}
				}
			});
	}

	@Override
	public void sdkLogin(AGMCommander.LoginCmd cmd) 
	{
		// A null command keeps the previous callback script name.
		if (cmd != null)
		{
			loginCallbackScriptName = cmd.getLoginCallbackScriptName();
		}
		AGPManager.eglsLogin(isOpenAutoLogin, new AGPLoginProcessListener()
		{
			
			@Override
			public void onTokenFailure()
			{
				// Tells the game it is logged out with "0|0" and turns auto login off, so the next
				// login call passes false.
				AGMHelper.getInstance().runScripts("Channel_logout_callback", "0|0");
				isOpenAutoLogin = false;
			}
			
			@Override
			public void onLoginProcess(int state, String token, String accountId, String extra)
			{
				if (state == 0)
				{
					// The success payload is "token|appId|accountId", built from the token,
					// EglsBase.eglsAppId and the account id.
					AGMHelper.getInstance().runScripts(loginCallbackScriptName, token + "|" + EglsBase.eglsAppId+"|"+ accountId);
					try
					{
						// Restores the manifest auto-login flag after a token failure or account
						// switch cleared it; any exception forces it to false.
						isOpenAutoLogin = AppUtil.getAppMeta(MainActivity.me).getBoolean("isOpenAutoLogin");
						AGMTester.printDebug("isOpenAutoLogin = "+isOpenAutoLogin);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						isOpenAutoLogin = false;
					}
				}
			}
			
			@Override
			public void onLoginCancel()
			{
				
			}
		});
	}

	@Override
	public void sdkLogout(AGMCommander.LogoutCmd cmd)
	{
				
	}

	@Override
	public void sdkUserCenter(AGMCommander.UserCenterCmd cmd)
	{
		AGPManager.openUserCenter();
	}

	@Override
	public void sdkChangeAccount(AGMCommander.SwitchAccountCmd cmd)
	{
		// Clearing the flag first means the next sdkLogin call passes false to eglsLogin.
		isOpenAutoLogin = false;
		AGPManager.eglsSwitchAccount();
	}

	@Override
	public void sdkSetToolBox(AGMCommander.SetFloatViewCmd cmd)
	{
		// isShow chooses between showing and hiding the platform's floating menu.
		if(cmd.isShow())
			AGPManager.showFloateMenu();
		else
			AGPManager.hideFloateMenu();
	}

	@Override
	public void sdkPayment(final AGMCommander.PurchaseCmd paymentCmd)
	{
		String orderSum = paymentCmd.getPurchaseCost();
		String productId = paymentCmd.getProductId();
		String productDesc = paymentCmd.getProductName();
		String cpOrderId = paymentCmd.getOrderInfo();
		String extra = "";

		String serverId = paymentCmd.getServerId();
		// Kept in the field so exit can report the last paying role.
		roleId = paymentCmd.getRoleId();
		int roleLevel = paymentCmd.getRoleLevel();
		int vipLevel = paymentCmd.getVipLevel();
		
		Bundle bundle = new Bundle();
		bundle.putString("serverId", serverId);
		bundle.putString("roleId", roleId);
		bundle.putInt("roleLevel", roleLevel);
		bundle.putInt("vipLevel", vipLevel);
		// Role info is registered with the platform before the payment is started.
		AGPManager.setRoleInfo(bundle);
		
		// Any product id containing "anyrmb" turns product mode off, so "gem_anyrmb_1" gives false
		// and "gem_1" gives true.
		if(productId.contains("anyrmb")){
			AGPManager.setProductMode(false);
		}else{
			AGPManager.setProductMode(true);		
		}
		// The extra argument is always the empty string; the listener's finish, error and cancel
		// callbacks do nothing here.
		AGPManager.eglsPay(orderSum, productId, productDesc, cpOrderId, extra, new AGPClientPayProcessListener()
		{
			
			@Override
			public void onClientPayFinish(String cpOrderNumber)
			{
			
			}
			
			@Override
			public void onClientPayError()
			{
			
			}
			
			@Override
			public void onClientPayCancel()
			{
		
			}
		});

	}


	@Override
	public void sdkCustomerService(AGMCommander.CustomerServiceCmd cmd)
	{
		
	}

	@Override
	public void sdkEnterGameData(AGMCommander.UserInfoSubmitCmd cmd)
	{
        AGPManager.onEnterGame();
	}

	@Override
	public void sdkCreateRoleData(AGMCommander.UserInfoSubmitCmd cmd)
	{
		
	}

	@Override
	public void sdkLogoutData(AGMCommander.UserInfoSubmitCmd cmd)
	{
		
	}

	@Override
	public void sdkExitGameData(AGMCommander.UserInfoSubmitCmd cmd)
	{
		
	}

	@Override
	public void sdkRoleLevelUpData(AGMCommander.UserInfoSubmitCmd cmd)
	{
		
	}

	@Override
	public void sdkPlayerSelectServerData(AGMCommander.UserInfoSubmitCmd cmd)
	{
	
	}

	@Override
	public void sdkBeginnerMissionStatus(AGMCommander.BeginnerMissionStatusCmd cmd)
	{
        // A tutorial completion event is tracked only for a non-null command whose isEndPoint is
        // true.
        if(cmd!=null){
            if(cmd.isEndPoint()){
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_content_type", "tutorial_completion");
                AGPManager.getAppsFlyerHelper().trackEvent(this, "af_tutorial_completion", eventValue);
            }
        }
	}
	
	@Override
	public void sdkStartApp(String[] args)
	{
		
	}

	@Override
	public void sdkAuthSuccess(String[] args)
	{
		
	}

	@Override
	public void sdkAuthFailed(String[] args)
	{
		
	}

	@Override
	public void sdkExitApp(String[] args)
	{
		
	}

	@Override
	public void sdkBackLogin(String[] args)
	{
		
	}

	@Override
	public void sdkShare(AGMCommander.SDKShareCmd cmd)
	{
		if(cmd!=null)
		{
			// The script name is stored before the share screen opens, so the static share
			// callback reports to this command's script. Title, text, image and URL travel to
			// FacebookPortraitActivity as string extras.
			shareCallbackScriptName = cmd.getShareCallbackScriptName();
			Bundle extras = new Bundle();
			extras.putString("contentTitle", cmd.getShareContentTitle());
			extras.putString("contentText", cmd.getShareContentText());
			extras.putString("contentImage", cmd.getShareContentImage());
			extras.putString("contentUrl", cmd.getShareContentUrl());		
			Intent intent = new Intent(this, FacebookPortraitActivity.class);
			intent.putExtras(extras);
			startActivity(intent);
			
		}		
		
	}

	@Override
	public void sdkWeChatShare(AGMCommander.ShareCmd cmd)
	{
		
	}

	@Override
	public void sdkWeiBoShare(AGMCommander.ShareCmd cmd)
	{
		
	}

	@Override
	public void sdkQQShare(AGMCommander.ShareCmd cmd)
	{
		
	}

	@Override
	public void sdkFacebookShare(AGMCommander.ShareCmd cmd)
	{
		
	}

	@Override
	public void sdkLINEShare(AGMCommander.ShareCmd cmd)
	{
		
	}

	@Override
	public void sdkNaverCafeShare(AGMCommander.ShareCmd cmd)
	{
		
	}

	@Override
	public void netConnChange(String[] args)
	{
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Key handling is delegated entirely to the helper, and its return value decides whether
		// the event counts as consumed.
		return AGMHelper.getInstance().onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return AGMHelper.getInstance().onKeyUp(keyCode, event);
	}
		
	private void initData(){
		// Each manifest read has its own try block, so one failure resets only that value to its
		// default and the other reads still run.
		try
		{
			facebookAppId = AppUtil.getAppMeta(MainActivity.this).getString("com.facebook.sdk.ApplicationId", "");
			AGMTester.printDebug("facebookAppId = "+facebookAppId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			facebookAppId = "";
		}
		
		try
		{
			isOpenAutoLogin = AppUtil.getAppMeta(MainActivity.this).getBoolean("isOpenAutoLogin", false);
			AGMTester.printDebug("isOpenAutoLogin = "+isOpenAutoLogin);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			isOpenAutoLogin = false;
		}
		
		try
		{
			isLocalMode = AppUtil.getAppMeta(MainActivity.this).getBoolean("isLocalMode", false);
			AGMTester.printDebug("isLocalMode = "+isLocalMode);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			isLocalMode = false;
		}
	}
}
