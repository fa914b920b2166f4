/*
 * Holds the plugin's shared values: defaults and limits for configurable settings, the keys under
 * which those settings are stored and read through SettingsSharedPreferences, HTTP field names,
 * and numeric error codes with their messages. Several messages build in a limit constant, so
 * changing a limit also updates the text that reports it.
 */
package com.syrelio.cordova_plugin_logging.utils;

import android.os.Environment;

import java.io.File;

/**
 * Static constants data needed for application
 */

public class ApplicationConstants {

    /* *** Configurations *** */
    public static String LOGS_DIR_PATH = Environment.getExternalStorageDirectory() + File.separator;
    /**
     * Name of the current log file inside the logs directory.
     */
    public static final String LOG_FILE_NAME = "Logs.log";
    public static final String DEFAULT_LOG_LEVEL = "DEBUG";

    /**
     * Default number of archive files per sync. It must not exceed the cap of 10 that follows,
     * which is also quoted in the error 14 message.
     */
    public static final int DEFAULT_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC = 2;
    public static final int MAX_NO_OF_ARCHIVE_FILES_TO_SYNC = 10;
    public static final String DEFAULT_LOGS_DIR_NAME = ".logs";

    public static final long BYTES_SIZE = 1024;

    /**
     * 30 × 60 × 1000 = 1,800,000 ms, that is 30 minutes. LogsSyncReceiver and LogsSyncService fall
     * back to this when no retry time is stored.
     */
    public static final long DEFAULT_RETRY_TIME = 30 * 60 * 1000; // in milliseconds

    public static final boolean DEFAULT_DELETE_SYNCED_FILES = true;

    /**
     * Default of 10 log files, with a cap of 50 that is quoted in the error 13 message.
     */
    public static final int DEFAULT_MAX_NO_OF_LOGS_FILES = 10;
    public static final int MAX_NO_OF_LOGS_FILES = 50;

    /**
     * The default of 512 sits inside the allowed range of 128 to 2048. Those bounds are the values
     * reported by errors 11 and 12.
     */
    public static final int DEFAULT_LOGS_FILE_SIZE = 512;
    public static final int MIN_LOGS_FILE_SIZE = 128;
    public static final int MAX_LOGS_FILE_SIZE = 2048;

    /**
     * 10 × 60 × 1000 = 600,000 ms, that is 10 minutes. A stored retry time below this maps to
     * error 10.
     */
    public static final long MIN_RETRY_TIME = 10 * 60 * 1000; // in milliseconds

    /* *** HTTP *** */
    public static final String TAG_RESPONSE = "response";

    /**
     * Field names used for HTTP response data, alongside TAG_RESPONSE.
     */
    public static final String TAG_MESSAGE = "message";
    public static final String TAG_CODE = "code";

    /* *** Values Constants *** */
    public static final String KEY_LOG_LEVEL = "logLevel";
    /**
     * Each key is both the stored preference name and the configuration field named in the
     * matching error message, for example logsDirName.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_RETRY_TIME = "retryTime";
    public static final String KEY_HEADERS = "headers";

    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_LOGS_DIR_NAME = "logsDirName";

    public static final String KEY_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC = "maxNoOfArchiveFilesToSync";

    public static final String KEY_NOTIFICATION_TITLE = "notificationTitle";

    public static final String KEY_LOGS_FILE_SIZE = "logsFileSize";

    public static final String KEY_MAX_NO_OF_LOGS_FILES = "maxNoOfLogsFiles";

    public static final String KEY_DELETE_SYNCED_FILES = "deleteSyncedFiles";


    /* *** Errors *** */
    public static final int ERROR_INTERNET_UNAVAILABLE = 18;
    /**
     * The codes cover each number from 1 to 19 exactly once, listed out of order. Each ERROR_ code
     * pairs with the ERROR_MESSAGE_ constant that has the same suffix, so a new code needs both a
     * free number and a message.
     */
    public static final int ERROR_INVALID_HEADERS = 19;
    public static final int ERROR_INVALID_JSON = 15;
    public static final int ERROR_SAVING_CONFIGURATION = 16;
    public static final int ERROR_TRIGGER_SYNC_FAILED = 17;
    public static final int ERROR_RETRY_TIME_TOO_FREQUENT = 10;
    public static final int ERROR_INVALID_MAX_NO_OF_LOGS_FILES = 6;
    public static final int ERROR_INVALID_LOGS_FILE_SIZE = 5;
    public static final int ERROR_INVALID_LOGS_DIR_NAME = 4;

    public static final int ERROR_INVALID_RETRY_TIME = 3;
    public static final int ERROR_INVALID_URL = 2;
    public static final int ERROR_URL_REQUIRED = 1;
    public static final int ERROR_INVALID_EXTRAS = 9;
    public static final int ERROR_INVALID_DELETE_SYNCED_FILES = 7;
    public static final int ERROR_INVALID_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC = 8;
    public static final int ERROR_LOGS_FILE_SIZE_TOO_LESS = 11;
    public static final int ERROR_LOGS_FILE_SIZE_LIMIT_EXCEEDS = 12;
    public static final int ERROR_MAX_NO_OF_LOGS_FILES_LIMIT_EXCEEDS = 13;
    public static final int ERROR_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC_LIMIT_EXCEEDS = 14;

    /**
     * Fixed texts for the errors that do not depend on a configured limit.
     */
    public static final String ERROR_MESSAGE_INTERNET_UNAVAILABLE = "Internet is not available";
    public static final String ERROR_MESSAGE_INVALID_HEADERS = "Invalid headers";
    public static final String ERROR_MESSAGE_INVALID_JSON = "Invalid JSON";
    public static final String ERROR_MESSAGE_INVALID_EXTRAS = "Invalid extras";

    public static final String ERROR_MESSAGE_SAVING_CONFIGURATION = "Some internal error occurred while configuring";
    public static final String ERROR_MESSAGE_TRIGGER_SYNC_FAILED = "Some internal error occurred while starting logs syncing";
    public static final String ERROR_MESSAGE_INVALID_LOGS_DIR_NAME = "Invalid logsDirName";

    public static final String ERROR_MESSAGE_INVALID_LOGS_FILE_SIZE = "Invalid logsFileSize";

    public static final String ERROR_MESSAGE_INVALID_MAX_NO_OF_LOGS_FILES = "Invalid maxNoOfLogsFiles";

    public static final String ERROR_MESSAGE_INVALID_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC = "Invalid maxNoOfArchiveFilesToSync";

    public static final String ERROR_MESSAGE_INVALID_DELETE_SYNCED_FILES = "Invalid deleteSyncedFiles";

    public static final String ERROR_MESSAGE_INVALID_RETRY_TIME = "Invalid retryTime";
    /**
     * String concatenation happens when the class is initialised, so the text ends with the raw
     * millisecond value, 600000, not minutes.
     */
    public static final String ERROR_MESSAGE_RETRY_TIME_TOO_FREQUENT = "retryTime frequency is too low. It should not be less than " + MIN_RETRY_TIME;

    public static final String ERROR_MESSAGE_INVALID_URL = "Invalid url";
    public static final String ERROR_MESSAGE_URL_REQUIRED = "url missing";

    /**
     * Ends with 128, taken from MIN_LOGS_FILE_SIZE.
     */
    public static final String ERROR_MESSAGE_LOGS_FILE_SIZE_TOO_LESS = "logsFileSize value is too less. It should not be less than " + MIN_LOGS_FILE_SIZE;

    /**
     * Ends with 2048, taken from MAX_LOGS_FILE_SIZE.
     */
    public static final String ERROR_MESSAGE_LOGS_FILE_SIZE_LIMIT_EXCEEDS = "logsFileSize value exceeds limit of " + MAX_LOGS_FILE_SIZE;

    /**
     * Ends with 50, taken from MAX_NO_OF_LOGS_FILES.
     */
    public static final String ERROR_MESSAGE_MAX_NO_OF_LOGS_FILES_LIMIT_EXCEEDS = "maxNoOfLogsFiles value exceeds limit of " + MAX_NO_OF_LOGS_FILES;
    /**
     * Ends with 10, taken from MAX_NO_OF_ARCHIVE_FILES_TO_SYNC.
     */
    public static final String ERROR_MESSAGE_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC_LIMIT_EXCEEDS = "maxNoOfArchiveFilesToSync value exceeds limit of " + MAX_NO_OF_ARCHIVE_FILES_TO_SYNC;
}
