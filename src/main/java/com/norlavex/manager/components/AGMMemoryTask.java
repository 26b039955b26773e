package com.norlavex.manager.components;

import android.os.Handler;
import android.os.Looper;

import com.norlavex.manager.natives.AGMNativeHelper;
import com.norlavex.support.components.EglsBase;

/**
 * 获取内存信息线程: writes the available memory (MB) into the native cache key
 * "platformAvailableMemory" and uploads the cache, once per period, on the main thread.
 */
public class AGMMemoryTask {

    private static AGMMemoryTask instance = null;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long period = 0;

    private final Runnable mTask = new Runnable() {
        @Override
        public void run() {
            AGMNativeHelper.setNativeCache("platformAvailableMemory", AGMSystem.getPlatformAvailableMemory(EglsBase.gameActivity) + "");
            AGMNativeHelper.uploadNativeCache();
            mHandler.postDelayed(this, period);
        }
    };

    private AGMMemoryTask() {
    }

    public static synchronized AGMMemoryTask getInstance() {
        if (instance == null) {
            instance = new AGMMemoryTask();
        }
        return instance;
    }

    /**
     * Runs the task now and then every period milliseconds; a running task is restarted.
     */
    public void start(long period) {
        stop();
        this.period = period;
        mHandler.post(mTask);
    }

    public void stop() {
        mHandler.removeCallbacks(mTask);
    }
}
