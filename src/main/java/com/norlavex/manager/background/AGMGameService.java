/*
 * Runs a Service that clients bind to and talk with through a Messenger. onBind returns the
 * Messenger's binder, and each incoming Message is handled by AGMGameServiceHandler. On the
 * start-notify code, the handler starts a background thread that every ten seconds builds a JSON
 * body from AGMBase values and posts it. Each HTTP 200 reply is sent back to the requesting
 * client's replyTo Messenger under the end-notify code. The handler keeps at most one poll thread,
 * and onDestroy interrupts it.
 */
package com.norlavex.manager.background;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.norlavex.manager.components.AGMBase;
import com.norlavex.manager.components.AGMTester;
import com.norlavex.support.utils.NetUtil;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AGMGameService extends Service {
    // Messenger作为一个跨进程间相互发送消息的工具,支持通过messenger在不同进程间传递Message对象,在Message中可以存放我们需要传递的数据
	final AGMGameServiceHandler mHandler = new AGMGameServiceHandler();
	final Messenger mMessenger = new Messenger(mHandler);
	
	public class AGMServiceBinder extends Binder {
		AGMGameService getService() {
			return AGMGameService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		AGMTester.printDebug("AGMGameService -> onBind()");
		// Clients get the Messenger's binder, so they interact only by sending Messages, which are
		// handled one at a time in order.
		return mMessenger.getBinder();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		AGMTester.printDebug("AGMGameService -> onUnbind()");
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		AGMTester.printDebug("AGMGameService -> onCreate()");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AGMTester.printDebug("AGMGameService -> onStartCommand():flags = " + flags);
		AGMTester.printDebug("AGMGameService -> onStartCommand():startId = " + startId);
		// START_STICKY asks the system to recreate the service after it is killed. Polling does
		// not resume on its own, because it starts only on a client message.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		AGMTester.printDebug("AGMGameService -> onDestroy()");
		// Polling ends with the service.
		if (mHandler.pollThread != null) {
			mHandler.pollThread.interrupt();
		}
		super.onDestroy();
	}
	
	public static class AGMGameServiceHandler extends Handler {
		/**
		 * Read and written only in handleMessage and onDestroy, which both run on the main thread.
		 */
		private Thread pollThread;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 客户端请求推送消息：每10秒轮询一次服务器，把结果回传给客户端
			case AGMBase.CODE_REQUEST_START_NOTIFY:{
				// Taken now because the Message is recycled once handleMessage returns. The poll
				// thread replies to this Messenger for as long as it runs.
				final Messenger clientMessenger = msg.replyTo;
				final Runnable pollTask = new Runnable() {
					@Override
					public void run() {
						// The interrupted flag is checked each round. An interrupt that arrives
						// during the request sets the flag, so the next sleep throws at once and
						// the thread returns.
						while (!Thread.currentThread().isInterrupted()) {
							JSONObject jsonContent = new JSONObject();
							try {
								// AGMBase statics are read again on every round, so values changed
								// elsewhere go into the next request.
								jsonContent.put("game", AGMBase.gameId);
								jsonContent.put("roleId", AGMBase.roleId);
								jsonContent.put("locale", AGMBase.locale);
								jsonContent.put("mac", "UEUNW1711300732141BE2243E82F1915387DD8F04BC807A6");
								jsonContent.put("sign", AGMBase.messageSign);

								//发送请求
								String url = AGMBase.notificationHost;
								AGMTester.printDebug("Thread -> run():url = " + url);
								// The request carries the signature and the device id: it goes over HTTPS only.
								if (url.startsWith("https://")) {
									NetUtil.doPost(0, url, jsonContent, new NetUtil.OnResponseCallback() {
										// 回调该方法
										@Override
										public void onResponse(int requestCode, int responseCode, String responseResult, String message) {
											if (responseCode == HttpURLConnection.HTTP_OK) {
												// Only an HTTP 200 produces a reply to the client.
												// The "" + turns a null result into the text null.
												Message replyMsg = Message.obtain(null, AGMBase.CODE_REQUEST_END_NOTIFY);//获取 Message 对象,携带数据
												final Bundle bundle = new Bundle();// Bundle 携带数据
												bundle.putString("responseResult", "" + responseResult);// 携带responseResult
												replyMsg.setData(bundle);
												AGMTester.printDebug("responseResult : " + responseResult);
												try {
													clientMessenger.send(replyMsg);
												} catch (RemoteException e) {
													e.printStackTrace();
												}
											}
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							try {
								// The ten-second wait also runs when the URL is not HTTPS, so the
								// loop keeps ticking without sending anything.
								Thread.sleep(10000);
							} catch (InterruptedException e) {
								return;
							}
						}
					}
				};
				
				// One polling thread: a new message with what 1 replaces the earlier one, and an
				// interrupt (from here or onDestroy) ends it.
				if (pollThread != null) {
					pollThread.interrupt();
				}
				pollThread = new Thread(pollTask);
				pollThread.start();
				break;}
				
			default:
				// Other codes go to the base Handler, whose handleMessage does nothing.
				super.handleMessage(msg);
				break;
			}
		}
	}
}
