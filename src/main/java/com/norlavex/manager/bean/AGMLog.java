/*
 * Carries the parts of one logcat line as plain strings, filled through setters; only the type and
 * the content have getters.
 */
package com.norlavex.manager.bean;

/**
 * One parsed logcat line (AGMWatcherService).
 */
public class AGMLog {
    private String logDate;
    private String logTime;
    private String logPid;
    private String logTid;
    /**
     * Stored exactly as given; nothing here checks or parses it.
     */
    private String logType;
    private String logTag;
    /**
     * The message part of the line; it is null if it was never set.
     */
    private String logContent;

    public void setLogDate(String logDate) {
        this.logDate = logDate;
    }

    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }

    public void setLogPid(String logPid) {
        this.logPid = logPid;
    }

    public void setLogTid(String logTid) {
        this.logTid = logTid;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    public String getLogContent() {
        return logContent;
    }

    public void setLogContent(String logContent) {
        this.logContent = logContent;
    }
}
