/*
 * Turns plugin commands that arrive as JSON arrays into native logging work: writing a message at
 * a given level, validating and storing a logging configuration, and scheduling a log sync.
 * configure() checks each field in turn and stops at the first bad one. It then writes all fields
 * through saveConfiguration. Once storage permission is granted, it applies them with setLogger,
 * AppLogging.reconfigure and a sync schedule. Results go to the listener's success or error
 * callback, and sendError packs errors as a JSON object with a code and a message. log() and
 * configure() are synchronized on the instance and share the isAlreadyConfigured flag and the
 * appLogging reference that setLogger refreshes.
 */
package com.syrelio.cordova_plugin_logging.plugin_logic;

import android.content.Context;
import android.webkit.URLUtil;

import com.syrelio.cordova_plugin_logging.Logging;
import com.syrelio.cordova_plugin_logging.database.settings.SettingsDatabaseOperation;
import com.syrelio.cordova_plugin_logging.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_logging.model.Configuration;
import com.syrelio.cordova_plugin_logging.receiver.LogsSyncReceiver;
import com.syrelio.cordova_plugin_logging.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_logging.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used as parser for commands defined in {@link com.syrelio.cordova_plugin_logging.Logging} plugin class.
 * It defines methods for all actions supported by plugin as native logic.
 *
 */
public class LoggingParser {

    /**
     * Request code handed to ApplicationUtils.requestStoragePermission when configure() finds that
     * storage permission has not been granted.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 1000;

    /**
     * Receives every success and error result; it may be null, and then each callback site,
     * including sendError, silently skips reporting.
     */
    private LoggingParserListener loggingParserListener;

    /**
     * Reassigned in the constructor after setLogContext and again at the end of setLogger, so it
     * holds what getInstance returned after the context or settings were last changed.
     */
    private AppLogging appLogging = AppLogging.getInstance();

    private Context context;

    /**
     * Starts false and is set only by setLogger; nothing in this class sets it back to false, so
     * the lazy setup in log() runs at most once per parser.
     */
    private boolean isAlreadyConfigured;

    /**
     * The log context is set before the instance is fetched, so the instance this parser keeps is
     * obtained once AppLogging knows the context.
     */
    public LoggingParser(Context context, LoggingParserListener loggingParserListener) {
        this.context = context;
        this.loggingParserListener = loggingParserListener;
        AppLogging.setLogContext(context);
        appLogging = AppLogging.getInstance();
    }

    /**
     * Call for trigger_sync action
     */
    public void triggerSync() {
        appLogging.log(Logging.class, Level.INFO, "Trigger sync called");
        // Connectivity is checked first, so with no network the error is reported and no sync is
        // scheduled at all.
        if (!ApplicationUtils.isInternetAvailable(context)) {
            sendError(ApplicationConstants.ERROR_INTERNET_UNAVAILABLE, ApplicationConstants.ERROR_MESSAGE_INTERNET_UNAVAILABLE);
        } else if (startSyncService()) {
            if (loggingParserListener != null) {
                // Success carries no payload; null is passed as the result.
                loggingParserListener.successCallback(null);
            }
        } else {
            sendError(ApplicationConstants.ERROR_TRIGGER_SYNC_FAILED, ApplicationConstants.ERROR_MESSAGE_TRIGGER_SYNC_FAILED);
        }
    }

    /**
     * Schedule log sync request
     *
     * @return result
     */
    private boolean startSyncService() {
        // The outcome of scheduleReceiverAlarm is not inspected, so any non-null context yields
        // true.
        boolean result = false;
        if (context != null) {
            // The trigger time is the current wall-clock time, so the alarm is requested for now
            // rather than for a later moment.
            long triggerAt = getTriggerAt();
            appLogging.log(Logging.class, Level.INFO, "Scheduling logs sync receiver - " + triggerAt);
            // LogsSyncReceiver is the receiver class targeted by the alarm.
            ApplicationUtils.scheduleReceiverAlarm(context, LogsSyncReceiver.class, triggerAt);
            result = true;
        }
        return result;
    }

    private long getTriggerAt() {
        // Epoch milliseconds, the same unit logged in startSyncService.
        return System.currentTimeMillis();
    }

    /**
     * Log in native code
     *
     * @param message  to log
     * @param logLevel level of log
     */
    public synchronized void log(JSONArray message, Level logLevel) {
        try {
            // Only element 0 is read; an empty array makes getString throw JSONException, which
            // the catch below reports as ERROR_INVALID_JSON.
            String msg = message.getString(0);
            // Stored settings are applied lazily before the first message, so a log call made
            // before any configure() still uses saved or default file size, directory and level.
            if (!isAlreadyConfigured) {
                setLogger();
            }
            // The message is written under the Logging class tag at the level the caller chose,
            // whatever the configured threshold; filtering is left to AppLogging.
            appLogging.log(Logging.class, logLevel, msg);
            if (loggingParserListener != null) {
                loggingParserListener.successCallback(null);
            }
        } catch (JSONException e) {
            // The exception is logged natively before its message is passed back in the error
            // object.
            appLogging.log(Logging.class, e);
            sendError(ApplicationConstants.ERROR_INVALID_JSON, e.getMessage());
        }
    }

    /**
     * Parse configuration from json received from plugin
     *
     * @param jsonArray json received from application with configuration
     */
    public synchronized void configure(JSONArray jsonArray) {
        // The raw input is logged before any check, so even rejected configurations leave a trace.
        appLogging.log(Logging.class, Level.INFO, "Received JSON array for configuration - " + jsonArray);
        // A null or empty array is rejected with the generic invalid-JSON error before any
        // parsing.
        if (jsonArray != null && jsonArray.length() > 0) {
            try {
                // Only the first element is read and any further elements are ignored; a
                // non-object there throws JSONException, caught below.
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                appLogging.log(Logging.class, Level.INFO, "Received JSON object - " + jsonObject);
                // An empty object {} is rejected the same way as a missing one.
                if (jsonObject != null && jsonObject.length() > 0) {
                    Configuration configuration = new Configuration();

                    //reading url
                    if (jsonObject.has("url")) {
                        String url = jsonObject.getString("url");
                        if (URLUtil.isValidUrl(url)) {
                            configuration.setUrl(url);
                        } else {
                            sendError(ApplicationConstants.ERROR_INVALID_URL, ApplicationConstants.ERROR_MESSAGE_INVALID_URL);
                            return;
                        }
                    } else {
                        sendError(ApplicationConstants.ERROR_URL_REQUIRED, ApplicationConstants.ERROR_MESSAGE_URL_REQUIRED);
                        return;
                    }

                    //reading retry time
                    long retryTimeInMillis = ApplicationConstants.DEFAULT_RETRY_TIME;
                    // Checks run in order: a value of 0 or below gives ERROR_INVALID_RETRY_TIME,
                    // and a positive value under MIN_RETRY_TIME gives
                    // ERROR_RETRY_TIME_TOO_FREQUENT, so -5 hits the first check and never the
                    // second.
                    if (jsonObject.has("retryTime")) {
                        if (jsonObject.isNull("retryTime")) {
                            sendError(ApplicationConstants.ERROR_INVALID_RETRY_TIME, ApplicationConstants.ERROR_MESSAGE_INVALID_RETRY_TIME);
                            return;
                        } else {
                            retryTimeInMillis = jsonObject.getLong("retryTime");
                            if (retryTimeInMillis <= 0) {
                                sendError(ApplicationConstants.ERROR_INVALID_RETRY_TIME, ApplicationConstants.ERROR_MESSAGE_INVALID_RETRY_TIME);
                                return;
                            }
                            if (retryTimeInMillis < ApplicationConstants.MIN_RETRY_TIME) {
                                sendError(ApplicationConstants.ERROR_RETRY_TIME_TOO_FREQUENT, ApplicationConstants.ERROR_MESSAGE_RETRY_TIME_TOO_FREQUENT);
                                return;
                            }
                        }
                    }
                    configuration.setRetryTime(retryTimeInMillis);

                    //reading log dir name
                    String logDirName = ApplicationConstants.DEFAULT_LOGS_DIR_NAME;
                    // A blank name is rejected after trimming, e.g. "   " trims to empty; a
                    // non-blank name is stored untrimmed, spaces and all.
                    if (jsonObject.has("logsDirName")) {
                        if (jsonObject.isNull("logsDirName")) {
                            sendError(ApplicationConstants.ERROR_INVALID_LOGS_DIR_NAME, ApplicationConstants.ERROR_MESSAGE_INVALID_LOGS_DIR_NAME);
                            return;
                        } else {
                            logDirName = jsonObject.getString("logsDirName");
                            if (logDirName == null || logDirName.trim().isEmpty()) {
                                sendError(ApplicationConstants.ERROR_INVALID_LOGS_DIR_NAME, ApplicationConstants.ERROR_MESSAGE_INVALID_LOGS_DIR_NAME);
                                return;
                            }
                        }
                    }
                    configuration.setLogsDirName(logDirName);

                    //reading logs file size
                    int logFileSize = ApplicationConstants.DEFAULT_LOGS_FILE_SIZE;
                    // Three ordered checks give distinct codes: 0 or below is invalid, then below
                    // MIN_LOGS_FILE_SIZE is too small, then above MAX_LOGS_FILE_SIZE exceeds the
                    // limit, so 0 reports invalid rather than too small.
                    if (jsonObject.has("logsFileSize")) {
                        if (jsonObject.isNull("logsFileSize")) {
                            sendError(ApplicationConstants.ERROR_INVALID_LOGS_FILE_SIZE, ApplicationConstants.ERROR_MESSAGE_INVALID_LOGS_FILE_SIZE);
                            return;
                        } else {
                            logFileSize = jsonObject.getInt("logsFileSize");
                            if (logFileSize <= 0) {
                                sendError(ApplicationConstants.ERROR_INVALID_LOGS_FILE_SIZE, ApplicationConstants.ERROR_MESSAGE_INVALID_LOGS_FILE_SIZE);
                                return;
                            }
                            if (logFileSize < ApplicationConstants.MIN_LOGS_FILE_SIZE) {
                                sendError(ApplicationConstants.ERROR_LOGS_FILE_SIZE_TOO_LESS, ApplicationConstants.ERROR_MESSAGE_LOGS_FILE_SIZE_TOO_LESS);
                                return;
                            }
                            if (logFileSize > ApplicationConstants.MAX_LOGS_FILE_SIZE) {
                                sendError(ApplicationConstants.ERROR_LOGS_FILE_SIZE_LIMIT_EXCEEDS, ApplicationConstants.ERROR_MESSAGE_LOGS_FILE_SIZE_LIMIT_EXCEEDS);
                                return;
                            }
                        }
                    }
                    configuration.setLogsFileSize(logFileSize);

                    //reading max no of logs file
                    int maxNoOfLogFiles = ApplicationConstants.DEFAULT_MAX_NO_OF_LOGS_FILES;
                    // Accepts any value from 1 up to MAX_NO_OF_LOGS_FILES inclusive; there is no
                    // separate minimum beyond positivity.
                    if (jsonObject.has("maxNoOfLogsFiles")) {
                        if (jsonObject.isNull("maxNoOfLogsFiles")) {
                            sendError(ApplicationConstants.ERROR_INVALID_MAX_NO_OF_LOGS_FILES, ApplicationConstants.ERROR_MESSAGE_INVALID_MAX_NO_OF_LOGS_FILES);
                            return;
                        } else {
                            maxNoOfLogFiles = jsonObject.getInt("maxNoOfLogsFiles");
                            if (maxNoOfLogFiles <= 0) {
                                sendError(ApplicationConstants.ERROR_INVALID_MAX_NO_OF_LOGS_FILES, ApplicationConstants.ERROR_MESSAGE_INVALID_MAX_NO_OF_LOGS_FILES);
                                return;
                            }
                            if (maxNoOfLogFiles > ApplicationConstants.MAX_NO_OF_LOGS_FILES) {
                                sendError(ApplicationConstants.ERROR_MAX_NO_OF_LOGS_FILES_LIMIT_EXCEEDS, ApplicationConstants.ERROR_MESSAGE_MAX_NO_OF_LOGS_FILES_LIMIT_EXCEEDS);
                                return;
                            }
                        }
                    }
                    configuration.setMaxNoOfLogsFiles(maxNoOfLogFiles);

                    //reading delete synced files
                    boolean deletedSyncedLogFiles = ApplicationConstants.DEFAULT_DELETE_SYNCED_FILES;
                    // Only an explicit null is rejected here; a value getBoolean cannot read as a
                    // boolean throws JSONException and is reported by the catch below.
                    if (jsonObject.has("deleteSyncedFiles")) {
                        if (jsonObject.isNull("deleteSyncedFiles")) {
                            sendError(ApplicationConstants.ERROR_INVALID_DELETE_SYNCED_FILES, ApplicationConstants.ERROR_MESSAGE_INVALID_DELETE_SYNCED_FILES);
                            return;
                        } else {
                            deletedSyncedLogFiles = jsonObject.getBoolean("deleteSyncedFiles");
                        }
                    }
                    configuration.setDeleteSyncedFiles(deletedSyncedLogFiles);

                    //reading max no of archive files to sync
                    int maxNoOfArchiveFilesToSync = ApplicationConstants.DEFAULT_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC;
                    // Same bounds rule as the log-file count: from 1 up to
                    // MAX_NO_OF_ARCHIVE_FILES_TO_SYNC inclusive.
                    if (jsonObject.has("maxNoOfArchiveFilesToSync")) {
                        if (jsonObject.isNull("maxNoOfArchiveFilesToSync")) {
                            sendError(ApplicationConstants.ERROR_INVALID_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC, ApplicationConstants.ERROR_MESSAGE_INVALID_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC);
                            return;
                        } else {
                            maxNoOfArchiveFilesToSync = jsonObject.getInt("maxNoOfArchiveFilesToSync");
                            if (maxNoOfArchiveFilesToSync <= 0) {
                                sendError(ApplicationConstants.ERROR_INVALID_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC, ApplicationConstants.ERROR_MESSAGE_INVALID_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC);
                                return;
                            }
                            if (maxNoOfArchiveFilesToSync > ApplicationConstants.MAX_NO_OF_ARCHIVE_FILES_TO_SYNC) {
                                sendError(ApplicationConstants.ERROR_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC_LIMIT_EXCEEDS, ApplicationConstants.ERROR_MESSAGE_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC_LIMIT_EXCEEDS);
                                return;
                            }
                        }
                    }
                    configuration.setMaxNoOfArchiveFilesToSync(maxNoOfArchiveFilesToSync);

                    //reading extras
                    if (jsonObject.has("extras")) {
                        if (jsonObject.isNull("extras")) {
                            sendError(ApplicationConstants.ERROR_INVALID_EXTRAS, ApplicationConstants.ERROR_MESSAGE_INVALID_EXTRAS);
                            return;
                        } else {
                            JSONObject extras = jsonObject.getJSONObject("extras");
                            if (extras != null && extras.keys() != null && extras.length() != 0) {
                                // Stored as the object's JSON text, not as a JSONObject.
                                configuration.setExtras(extras.toString());
                            } else {
                                sendError(ApplicationConstants.ERROR_INVALID_EXTRAS, ApplicationConstants.ERROR_MESSAGE_INVALID_EXTRAS);
                                return;
                            }
                        }
                    }

                    //reading headers
                    if (jsonObject.has("headers")) {
                        if (jsonObject.isNull("headers")) {
                            sendError(ApplicationConstants.ERROR_INVALID_HEADERS, ApplicationConstants.ERROR_MESSAGE_INVALID_HEADERS);
                            return;
                        } else {
                            JSONObject headers = jsonObject.getJSONObject("headers");
                            if (headers != null && headers.keys() != null && headers.length() != 0) {
                                configuration.setHeaders(headers.toString());
                            } else {
                                sendError(ApplicationConstants.ERROR_INVALID_HEADERS, ApplicationConstants.ERROR_MESSAGE_INVALID_HEADERS);
                                return;
                            }
                        }
                    }

                    //reading Log Level
                    String logLevel = ApplicationConstants.DEFAULT_LOG_LEVEL;
                    // Unlike the other fields, a null logLevel is not an error and falls back to
                    // the default. Any string is accepted unchecked here; setLogger maps names it
                    // cannot recognise to DEBUG.
                    if (jsonObject.has("logLevel")) {
                        if (jsonObject.isNull("logLevel")) {
                            appLogging.log(Logging.class, Level.INFO, "LogLevel is null,setting Default LogLevel : " + logLevel);
                        } else {
                            logLevel = jsonObject.getString("logLevel");
                        }
                    } else {
                        appLogging.log(Logging.class, Level.INFO, "setting Default LogLevel : " + logLevel);
                    }

                    configuration.setLogLevel(logLevel);

                    // The parsed configuration is logged through its toString before saving.
                    appLogging.log(Logging.class, Level.INFO, "Parsed Configuration - " + configuration);

                    // With permission missing, the settings are stored but not applied now, and
                    // control still reaches the success callback at the end. With permission,
                    // setLogger reads the stored values back, so only what was saved takes effect.
                    if (saveConfiguration(configuration)) {
                        if (!ApplicationUtils.isStoragePermissionGranted(context)) {
                            ApplicationUtils.requestStoragePermission(context, REQUEST_STORAGE_PERMISSION);
                        } else {
                            setLogger();
                            // log4j is configured again with the saved values.
                            AppLogging.reconfigure();
                            // The boolean from startSyncService is ignored here; configure()
                            // reports success even if no sync could be scheduled.
                            startSyncService();
                        }
                    } else {
                        // saveConfiguration clears old settings first and stops at the first
                        // failed write, so keys written before the failure remain stored.
                        sendError(ApplicationConstants.ERROR_SAVING_CONFIGURATION, ApplicationConstants.ERROR_MESSAGE_SAVING_CONFIGURATION);
                        return;
                    }
                } else {
                    sendError(ApplicationConstants.ERROR_INVALID_JSON, ApplicationConstants.ERROR_MESSAGE_INVALID_JSON);
                    return;
                }
            } catch (JSONException e) {
                appLogging.log(Logging.class, Level.ERROR, "Error while parsing configure() json");
                appLogging.log(Logging.class, e);
                sendError(ApplicationConstants.ERROR_INVALID_JSON, e.getMessage());
                return;
            }
        } else {
            sendError(ApplicationConstants.ERROR_INVALID_JSON, ApplicationConstants.ERROR_MESSAGE_INVALID_JSON);
            return;
        }


        // Reached only when every check passed and saving succeeded, whether or not permission was
        // granted.
        if (loggingParserListener != null) {
            loggingParserListener.successCallback(null);
        }
    }

    /**
     * Save configuration in application database
     *
     * @param configuration to save
     * @return result
     */
    private boolean saveConfiguration(Configuration configuration) {
        // Old settings are cleared through SettingsDatabaseOperation and the count is logged. Each
        // field is then written through SettingsSharedPreferences, and a returned id below 1
        // counts as a failed write. The key names must match those setLogger reads back:
        // logsFileSize, logsDirName, maxNoOfLogsFiles and logLevel.
        boolean result = false;
        if (configuration != null) {
            SettingsDatabaseOperation settingsDatabaseOperation = new SettingsDatabaseOperation();
            int rowsDeleted = settingsDatabaseOperation.clearSettings(context);
            appLogging.log(Logging.class, Level.INFO, "No. of settings rows deleted - " + rowsDeleted);
            SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
            // Starts at -1 so the variable holds a failure value until the first write returns.
            long id = -1;

            //saving url
            id = settingsSharedPreferences.putString("url", configuration.getUrl());
            if (id < 1) {
                return result;
            }

            //saving retry time
            id = settingsSharedPreferences.putLong("retryTime", configuration.getRetryTime());
            if (id < 1) {
                return result;
            }

            //saving logs dir name
            id = settingsSharedPreferences.putString("logsDirName", configuration.getLogsDirName());
            if (id < 1) {
                return result;
            }

            //saving loglevel
            id = settingsSharedPreferences.putString("logLevel", configuration.getLogLevel());
            if (id < 1) {
                return result;
            }


            //saving logs file size
            id = settingsSharedPreferences.putInt("logsFileSize", configuration.getLogsFileSize());
            if (id < 1) {
                return result;
            }

            //saving max no of logs files
            id = settingsSharedPreferences.putInt("maxNoOfLogsFiles", configuration.getMaxNoOfLogsFiles());
            if (id < 1) {
                return result;
            }

            //saving delete synced files
            id = settingsSharedPreferences.putBoolean("deleteSyncedFiles", configuration.isDeleteSyncedFiles());
            if (id < 1) {
                return result;
            }

            //saving max no of archive files to sync
            id = settingsSharedPreferences.putInt("maxNoOfArchiveFilesToSync", configuration.getMaxNoOfArchiveFilesToSync());
            if (id < 1) {
                return result;
            }

            //saving extras
            if (configuration.getExtras() != null) {
                id = settingsSharedPreferences.putString("extras", configuration.getExtras().toString());
                if (id < 1) {
                    return result;
                }
            }

            //saving headers
            if (configuration.getHeaders() != null) {
                id = settingsSharedPreferences.putString("headers", configuration.getHeaders().toString());
                if (id < 1) {
                    return result;
                }
            }


            //if control reaches here means result is true
            result = true;
        }
        // True only when the configuration was non-null and every attempted write returned an id
        // of at least 1.
        return result;
    }

    /**
     * Set logger after configuration
     */
    private void setLogger() {
        // Each stored value is read with a default, so a missing key falls back to the
        // ApplicationConstants value rather than failing.
        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
        // The stored size is multiplied by BYTES_SIZE to give bytes, e.g. a stored 5 becomes 5 ×
        // BYTES_SIZE.
        AppLogging.setMaxFileSize(settingsSharedPreferences.getLong("logsFileSize", ApplicationConstants.DEFAULT_LOGS_FILE_SIZE) * ApplicationConstants.BYTES_SIZE);    //setting size in bytes
        AppLogging.setLogDirName(settingsSharedPreferences.getString("logsDirName", ApplicationConstants.DEFAULT_LOGS_DIR_NAME));
        // The configured count of log files is applied as AppLogging's backup count.
        AppLogging.setMaxBackupSize(settingsSharedPreferences.getInt("maxNoOfLogsFiles", ApplicationConstants.DEFAULT_MAX_NO_OF_LOGS_FILES));
        // log4j's Level.toLevel matches names case-insensitively and returns the DEBUG fallback
        // for unknown names, e.g. "warn" gives WARN and "verbose" gives DEBUG.
        Level level = Level.toLevel(settingsSharedPreferences.getString("logLevel", ApplicationConstants.DEFAULT_LOG_LEVEL), Level.DEBUG);
        // The same level goes to both AppLogging and the root logger, so both use one threshold.
        AppLogging.setLevel(level);
        AppLogging.setRootLevel(level);
        // Refreshed so the log() call that triggered the setup writes through the instance
        // obtained after these settings.
        appLogging = AppLogging.getInstance();
        // After this, log() no longer calls setLogger(). configure() calls it on every successful
        // save and then reconfigures AppLogging, so new settings take effect.
        isAlreadyConfigured = true;
    }

    /**
     * Create json for error object
     *
     * @param code of error
     * @param msg  of error
     */
    private void sendError(int code, String msg) {
        //this will execute for all of the above errors so checking here for null
        if (loggingParserListener != null) {
            // The error object has the shape {"code": int, "message": string}; a null msg, as from
            // a JSONException without a message, makes put drop the key, leaving only the code.
            JSONObject errorJsonObject = new JSONObject();
            try {
                errorJsonObject.put("code", code);
                errorJsonObject.put("message", msg);
            } catch (JSONException e) {
                // Logged under the LoggingParser tag, unlike the other messages in this class,
                // which use Logging.
                appLogging.log(LoggingParser.class, Level.ERROR, "Exception while setting json object for sending error callback");
                appLogging.log(LoggingParser.class, e);
            }
            // The callback runs even if filling the object failed, so the caller still receives an
            // error, possibly with missing fields.
            loggingParserListener.errorCallback(errorJsonObject);
        }
    }

}
