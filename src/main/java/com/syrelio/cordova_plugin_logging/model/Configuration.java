/*
 * Holds the logging setup values in a mutable object. Most fields are preset from
 * ApplicationConstants and two counts are preset to literals, so a caller only sets the values
 * that differ from the defaults. Getters return the stored fields unchanged.
 */
package com.syrelio.cordova_plugin_logging.model;

import com.syrelio.cordova_plugin_logging.utils.ApplicationConstants;

public class Configuration {
    /**
     * There is no default, so this stays null until setUrl is called.
     */
    private String url;
    private long retryTime = ApplicationConstants.DEFAULT_RETRY_TIME;
    private String logsDirName = ApplicationConstants.DEFAULT_LOGS_DIR_NAME;
    private int logsFileSize = ApplicationConstants.DEFAULT_LOGS_FILE_SIZE;
    /**
     * These two counts are preset to 50 and 10 as literals rather than taken from
     * ApplicationConstants, so changing them means editing this class.
     */
    private int maxNoOfLogsFiles = 50;
    private int maxNoOfArchiveFilesToSync = 10;
    private boolean deleteSyncedFiles = ApplicationConstants.DEFAULT_DELETE_SYNCED_FILES;
    /**
     * Both extras and headers are typed as Object, so any value is accepted and no shape is
     * checked here. toString prints each one through its own toString.
     */
    private Object extras;
    private Object headers;
    /**
     * This stays null until set, and this class applies no default level.
     */
    private String logLevel;


    public String getUrl() {
        return url;
    }

    /**
     * Every setter assigns without validation, so null, zero or negative values are stored as
     * given.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public long getRetryTime() {
        return retryTime;
    }

    public void setRetryTime(long retryTime) {
        this.retryTime = retryTime;
    }

    public String getLogsDirName() {
        return logsDirName;
    }

    public void setLogsDirName(String logsDirName) {
        this.logsDirName = logsDirName;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public int getLogsFileSize() {
        return logsFileSize;
    }

    public void setLogsFileSize(int logsFileSize) {
        this.logsFileSize = logsFileSize;
    }

    public int getMaxNoOfLogsFiles() {
        return maxNoOfLogsFiles;
    }

    public void setMaxNoOfLogsFiles(int maxNoOfLogsFiles) {
        this.maxNoOfLogsFiles = maxNoOfLogsFiles;
    }

    public int getMaxNoOfArchiveFilesToSync() {
        return maxNoOfArchiveFilesToSync;
    }

    public void setMaxNoOfArchiveFilesToSync(int maxNoOfArchiveFilesToSync) {
        this.maxNoOfArchiveFilesToSync = maxNoOfArchiveFilesToSync;
    }

    public boolean isDeleteSyncedFiles() {
        return deleteSyncedFiles;
    }

    public void setDeleteSyncedFiles(boolean deleteSyncedFiles) {
        this.deleteSyncedFiles = deleteSyncedFiles;
    }

    public Object getExtras() {
        return extras;
    }

    public void setExtras(Object extras) {
        this.extras = extras;
    }

    public Object getHeaders() {
        return headers;
    }

    public void setHeaders(Object headers) {
        this.headers = headers;
    }

    /**
     * Prints all ten fields, with url and logsDirName in single quotes. Unset object fields appear
     * as null.
     */
    @Override
    public String toString() {
        return "Configuration{" +
                "url='" + url + '\'' +
                ", retryTime=" + retryTime +
                ", logsDirName='" + logsDirName + '\'' +
                ", logsFileSize=" + logsFileSize +
                ", maxNoOfLogsFiles=" + maxNoOfLogsFiles +
                ", maxNoOfArchiveFilesToSync=" + maxNoOfArchiveFilesToSync +
                ", deleteSyncedFiles=" + deleteSyncedFiles +
                ", extras=" + extras +
                ", headers=" + headers +
                ", logLevel=" + logLevel +
                '}';
    }
}
