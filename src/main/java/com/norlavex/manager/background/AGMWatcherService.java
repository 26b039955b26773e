/*
 * Streams this app's logcat lines as colored HTML to broadcast receivers inside this package.
 * onStartCommand starts a reader thread at most once per process, guarded by a static flag. The
 * thread runs logcat and keeps the lines that contain this process id. Each kept line is parsed by
 * makeLog into the shared AGMLog, wrapped in a font tag colored by level, and appended to lastLog,
 * and then all of lastLog is broadcast. Setting the public isStartClean flag makes the thread
 * empty lastLog and broadcast the empty string when the next line is read.
 */
package com.norlavex.manager.background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.norlavex.manager.bean.AGMLog;
import com.norlavex.manager.components.AGMBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 日志抓取服务
 */
public class AGMWatcherService extends Service {
    private static final boolean isForceClose = true;
    /**
     * HTML for the most recent matched line only; it is rebuilt for every such line.
     */
    private static String currentLog = "";
    /**
     * lastLog holds the HTML of the matched lines since the last clean request, at most the newest
     * MAX_LOG_LENGTH characters of it, so that each broadcast, which carries the whole string, stays
     * well below the binder's transaction limit.
     */
    private static String lastLog = "";
    private static final int MAX_LOG_LENGTH = 100000;
    /**
     * Set to true before the thread starts, and nothing in this class sets it back, so repeated
     * start commands do not launch a second reader.
     */
    private static boolean isGetLogThreadRunning = false;
    /**
     * Checked only when a new line arrives, so a clean waits for the next logcat line, and that
     * line is dropped instead of being parsed.
     */
    public static boolean isStartClean = false;


    /**
     * Created by the reader thread and reused for every line; makeLog overwrites its fields each
     * time.
     */
    private AGMLog agmLog = null;


    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (!isGetLogThreadRunning) {
            isGetLogThreadRunning = true;
            // The pid is passed as text because lines are matched against it by substring.
            new Thread(new LogRunnable(String.valueOf(android.os.Process.myPid()))).start();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }


    //线程（抓取日志的过程）
    private class LogRunnable implements Runnable {
        private Process mProcess;
        private BufferedReader mReader;
        /**
         * Run as an argument array by Runtime.exec. The filter *:v sets every tag to verbose, so
         * lines of all levels reach run().
         */
        private String[] mCmd = null;
        private String mPid;

        public LogRunnable(String pid) {
            mPid = pid;
            // No shell runs the command: the lines of this pid are picked in run().
            mCmd = new String[]{"logcat", "*:v"};
        }

        public void run() {
            try {
                agmLog = new AGMLog();
                mProcess = Runtime.getRuntime().exec(mCmd);
                // readLine blocks until logcat prints a line and returns null only when the logcat
                // output ends, which ends the loop.
                mReader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()), 1024);
                String line = null;
                while ((line = mReader.readLine()) != null) {
                    // 请求清空时，重置累计日志并通知接收方
                    if (isStartClean) {
                        lastLog = "";
                        Intent dataIntent = new Intent(AGMBase.ACTION_RECEIVER_WATCHER_LOG);
                        dataIntent.setPackage(getPackageName());
                        dataIntent.putExtra("status", 0);
                        // Broadcasting an empty string tells receivers to clear what they show.
                        dataIntent.putExtra("currentLog", lastLog);
                        sendBroadcast(dataIntent);
                        isStartClean = false;
                    } else {
                        if (line.length() == 0) {
                            continue;
                        }
                        if (line.equals("null")) {
                            continue;
                        }
                        if (line.contains(mPid)) {
                            makeLog(line, agmLog);
                            if (agmLog.getLogType().equals("D")) {
                                currentLog = "<font color='#0066cc'>" + agmLog.getLogContent() + "</font><br>";
                            } else if (agmLog.getLogType().equals("E")) {
                                currentLog = "<font color='#ff0000'>" + agmLog.getLogContent() + "</font><br>";
                            } else if (agmLog.getLogType().equals("V")) {
                                currentLog = "<font color='#696969'>" + agmLog.getLogContent() + "</font><br>";
                            } else if (agmLog.getLogType().equals("I")) {
                                currentLog = "<font color='#009900'>" + agmLog.getLogContent() + "</font><br>";
                            } else if (agmLog.getLogType().equals("W")) {
                                currentLog = "<font color='#ff9900'>" + agmLog.getLogContent() + "</font><br>";
                            } else {
                                currentLog = "<font color='#009900'>" + agmLog.getLogContent() + "</font><br>";
                            }
                            // Example: if lastLog reaches 100050 characters, indexOf looks for
                            // "<font" from position 50. Everything before the first whole entry
                            // found there is dropped, which keeps the total at or below
                            // MAX_LOG_LENGTH without cutting an entry in half.
                            lastLog = lastLog + currentLog;
                            if (lastLog.length() > MAX_LOG_LENGTH) {
                                int cut = lastLog.indexOf("<font", lastLog.length() - MAX_LOG_LENGTH);
                                // A negative cut means no entry starts within the last
                                // MAX_LOG_LENGTH characters, so only the newest entry is kept,
                                // even if it is longer than the limit by itself.
                                lastLog = cut < 0 ? currentLog : lastLog.substring(cut);
                            }
                            Intent dataIntent = new Intent(AGMBase.ACTION_RECEIVER_WATCHER_LOG);
                            dataIntent.setPackage(getPackageName());
                            dataIntent.putExtra("status", 0);
                            // Each broadcast carries all of lastLog rather than just the new line,
                            // so a receiver can replace its text instead of appending to it.
                            dataIntent.putExtra("currentLog", lastLog);
                            sendBroadcast(dataIntent);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mProcess != null) {
                    // Destroying the process stops logcat when the loop ended through an
                    // exception. Closing the reader afterwards releases its end of the pipe.
                    mProcess.destroy();
                    mProcess = null;
                }
                if (mReader != null) {
                    try {
                        mReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mReader = null;
                }
            }
        }
    }

    // 解析一行logcat输出，填充日期、时间、pid、tid、级别、标签和内容
    private void makeLog(String logLine, AGMLog agmLog) {
        // Reads the columns as date, time, pid, tid, level and tag, followed by the message.
        StringBuffer sbLogContent = new StringBuffer();
        String[] logMessages = new String[6];
        int index = 0;
        //Split the log message.
        String[] logLineArray = logLine.split("\\s");
        //Get log info and log content.
        if ((logLineArray != null) && (logLineArray.length > 0)) {
            for (int i = 0; i < logLineArray.length; i++) {
                // Splitting on single whitespace characters leaves empty strings between repeated
                // spaces. Skipping them keeps the aligned columns in order in logMessages.
                if (!TextUtils.isEmpty(logLineArray[i])) {
                    logMessages[index] = logLineArray[i];
                    if (index == 5) {
                        // From here on, index holds the array position of the tag token, so the
                        // message starts at index + 1. With fewer than six non-empty tokens this
                        // branch is never reached: index stays at the number of tokens found, and
                        // the missing fields stay null.
                        index = i;
                        break;
                    } else {
                        index++;
                    }
                }
            }

            agmLog.setLogDate(logMessages[0]);
            agmLog.setLogTime(logMessages[1]);
            agmLog.setLogPid(logMessages[2]);
            agmLog.setLogTid(logMessages[3]);
            agmLog.setLogType(logMessages[4]);
            agmLog.setLogTag(logMessages[5]);

            for (int i = index + 1; i < logLineArray.length; i++) {
                // Example: "01-02 03:04:05.678 1234 1250 D Tag : hi" has the tag "Tag" at position
                // 5. This loop builds ": hi ", and the trims below turn it into ": hi", then "
                // hi", then "hi", giving the content "[D]hi".
                sbLogContent.append(logLineArray[i] + " ");
            }

            // Each trim removes at most one character and needs a length above one, so a message
            // that is a lone ":" stays as ":".
            if (sbLogContent.length() > 1) {
                sbLogContent.deleteCharAt(sbLogContent.length() - 1);
            }
            if (sbLogContent.length() > 1) {
                if (sbLogContent.charAt(0) == ':') {
                    sbLogContent.deleteCharAt(0);
                }
            }
            if (sbLogContent.length() > 1) {
                if (sbLogContent.charAt(0) == ' ') {
                    sbLogContent.deleteCharAt(0);
                }
            }
            agmLog.setLogContent("[" + agmLog.getLogType() + "]" + sbLogContent.toString());
        }
    }
}
