package com.syrelio.logging;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * This is a utility class which is required for logging functionality.
 * It provides methods to set corresponding variables the log file values.
 */
public class AppLogging {
    /**
     * These settings are read by configureMemberVariables, which only runs until one configuration
     * succeeds. Set them before the first getInstance() or log call; later changes take effect on
     * log4j through reconfigure(). CUSTOM_LEVEL is read on every log call.
     */
    private static final String TAG = "AppLogging";
    public static final String DEFAULT_LOG_DIR_NAME = ".logs";
    public static final String DEFAULT_LOG_DIR = Environment.getExternalStorageDirectory() + File.separator;
    public static final String DEFAULT_LOG_PATH = Environment.getExternalStorageDirectory() + File.separator + DEFAULT_LOG_DIR_NAME;
    public static final String DEFAULT_LOG_FILE_NAME = "Logs.log";
    public static final String DEFAULT_LOG_FILE_PATH = DEFAULT_LOG_PATH + File.separator + "Logs.log";
    public static final Level DEFAULT_ROOT_LEVEL = Level.DEBUG;
    public static final Level DEFAULT_LEVEL = Level.DEBUG;
    public static final String DEFAULT_LOGGER_NAME = "com.syrelio";
    /**
     * 512 * 1024 = 524288 bytes per log file before log4j rolls it over.
     */
    public static final long DEFAULT_MAX_FILE_SIZE_IN_BYTES = 512 * 1024; //512kb
    public static final int DEFAULT_MAX_BACKUP_SIZE = 5;
    public static final String DEFAULT_CUSTOM_LEVEL = "DEBUG";
    private static AppLogging instance;
    private static String LOG_PATH = DEFAULT_LOG_PATH;
    private static String LOG_FILE_PATH = DEFAULT_LOG_FILE_PATH;
    private static Level ROOT_LEVEL = DEFAULT_ROOT_LEVEL;
    private static Level LEVEL = DEFAULT_LEVEL;
    private static String LOGGER_NAME = DEFAULT_LOGGER_NAME;
    private static long MAX_FILE_SIZE_IN_BYTES = DEFAULT_MAX_FILE_SIZE_IN_BYTES;
    private static int MAX_BACKUP_SIZE = DEFAULT_MAX_BACKUP_SIZE;
    private static String CUSTOM_LEVEL = DEFAULT_CUSTOM_LEVEL;
    private static Context LOG_CONTEXT = null;
    private static String LOG_FILE_NAME = DEFAULT_LOG_FILE_NAME;
    private static String LOG_DIR_NAME = DEFAULT_LOG_DIR_NAME;
    /**
     * This is static and shared. While it is false, every log call retries the configuration, so a
     * context set late still gets picked up.
     */
    private static boolean isConfigureMemberVariable = false;

    DailyRollingFileAppender dst = null;

    private LogConfigurator logConfigurator;
    private ConcurrentHashMap<Class, Logger> logMap;

    private AppLogging() {
        // This can fail, for example when no context is set yet. The failure is swallowed and the
        // flag stays false, so construction never throws.
        configureMemberVariables();
    }

    /**
     * Singleton instance of AppLogging
     *
     * @return the shared AppLogging instance
     */
    public static synchronized AppLogging getInstance() {
        if (instance == null) {
            instance = new AppLogging();
        }
        return instance;
    }

    /**
     * It is used for setting context of the app
     *
     * @param logContext
     */
    public static void setLogContext(Context logContext) {
        LOG_CONTEXT = logContext;
    }

    /**
     * It is used for getting log context
     *
     * @return LOG_CONTEXT
     */
    public static Context getLogContext() {
        return LOG_CONTEXT;
    }

    /**
     * It is used for getting log file directory path.
     *
     * @return log file directory path
     */
    public static String getLogFileDirPath() throws Exception {
        // Callers catch this. configureMemberVariables treats it as "not configured yet", and the
        // DBLogger static block leaves its path null.
        if (LOG_CONTEXT == null) {
            throw new Exception("Context not set properly in " + AppLogging.class.getName());
        }
        // Above API 28 the app-specific external directory is used, and below it the storage root.
        // Both end in a separator so a directory name can be appended directly.
        return (Build.VERSION.SDK_INT > 28) ? LOG_CONTEXT.getExternalFilesDir(null) + File.separator : DEFAULT_LOG_DIR;
    }

    /**
     * It is used for getting log directory name.
     *
     * @return log name
     */
    public static String getLogDirName() {
        return LOG_DIR_NAME;
    }

    /**
     * It is used for setting log directory name.
     *
     * @param logDirName
     */
    public static void setLogDirName(String logDirName) {
        LOG_DIR_NAME = logDirName;
    }

    /**
     * It is used for getting log file name.
     *
     * @return log file name
     */
    public static String getLogFileName() {
        return LOG_FILE_NAME;
    }

    /**
     * It is used for setting log file name of specific folder location which apk has an access.
     *
     * @param logFileName
     */
    public static void setLogFileName(String logFileName) {
        LOG_FILE_NAME = logFileName;
    }

    /**
     * Getter method for ROOT_LEVEL
     *
     * @return ROOT_LEVEL for logging as a Level.
     */
    public static Level getRootLevel() {
        return ROOT_LEVEL;
    }

    /**
     * This method provides authority to restrict logging i.e. whether to log all messages or only
     * INFO level messages or to disable logging.
     *
     * @param rootLevel.
     */
    public static void setRootLevel(Level rootLevel) {
        AppLogging.ROOT_LEVEL = rootLevel;
    }

    /**
     * Getter method for LEVEL
     *
     * @return LEVEL for logging as a Level.
     */
    public static Level getLevel() {
        return LEVEL;
    }

    /**
     * This method provides authority to restrict logging i.e. whether to log all messages or only
     * INFO level messages or to disable logging.
     *
     * @param level.
     */
    public static void setLevel(Level level) {
        AppLogging.LEVEL = level;
    }

    /**
     * Getter method for CUSTOM_LEVEL
     *
     * @return CUSTOM_LEVEL
     */
    public static String getCustomLevel() {
        return CUSTOM_LEVEL;
    }

    /**
     * This method provides authority to restrict logging for DEBUG and INFO messages or only
     * INFO level messages or to disable logging.
     *
     * @param customLevel.
     */
    public static void setCustomLevel(String customLevel) {
        AppLogging.CUSTOM_LEVEL = customLevel;
    }

    /**
     * Getter method for LOGGER_NAME
     *
     * @return LOGGER_NAME
     */
    public static String getLoggerName() {
        return LOGGER_NAME;
    }

    /**
     * This method provides authority to restrict logging for class scope, in other words this method is logging mechanism to define logging filter.
     *
     * @param loggerName.
     */
    public static void setLoggerName(String loggerName) {
        AppLogging.LOGGER_NAME = loggerName;
    }

    /**
     * Getter method for MAX_FILE_SIZE_IN_BYTES
     *
     * @return size as a long.
     */
    public static long getMaxFileSize() {
        return MAX_FILE_SIZE_IN_BYTES;
    }

    /**
     * This method provides authority to restrict logging file max size.
     *
     * @param maxFileSizeInBytes.
     */
    public static void setMaxFileSize(long maxFileSizeInBytes) {
        AppLogging.MAX_FILE_SIZE_IN_BYTES = maxFileSizeInBytes;
    }

    /**
     * Getter method for MAX_BACKUP_SIZE
     *
     * @return size as a int.
     */
    public static int getMaxBackupSize() {
        return MAX_BACKUP_SIZE;
    }

    /**
     * This method provides authority to maximum number of files of type file
     * i.e. if logging file extends to its defined size due to more data inflow then you can make
     * number of backup by configuring this variable.
     *
     * @param maxNoOfFilesForBackup.
     */
    public static void setMaxBackupSize(int maxNoOfFilesForBackup) {
        AppLogging.MAX_BACKUP_SIZE = maxNoOfFilesForBackup;
    }

    /**
     * Applies the current settings to log4j again, after they were changed.
     */
    public static synchronized void reconfigure() {
        isConfigureMemberVariable = false;
        getInstance().configureMemberVariables();
    }

    /**
     * This method initializes the logger map and configures log4j with the current settings.
     * On failure the configuration is retried on the next logging call.
     */
    private void configureMemberVariables() {
        try {

            // A new map is created on every attempt, so a retry drops any cached loggers and they
            // are fetched again on first use.
            logMap = new ConcurrentHashMap<>();
            logConfigurator = new LogConfigurator();

            // With the defaults this is "<dir>/" + ".logs" + "/" + "Logs.log".
            String fileName = getLogFileDirPath() + getLogDirName() + File.separator + getLogFileName();
            logConfigurator.setFileName(fileName);
            logConfigurator.setRootLevel(ROOT_LEVEL);
            logConfigurator.setLevel(LOGGER_NAME, LEVEL);
            logConfigurator.setMaxFileSize(MAX_FILE_SIZE_IN_BYTES);
            logConfigurator.setMaxBackupSize(MAX_BACKUP_SIZE);
            // This applies the settings to log4j's global configuration. Only after it returns is
            // the instance marked configured.
            logConfigurator.configure();
            isConfigureMemberVariable = true;

        } catch (Throwable t) {
            Log.v(TAG, "Exception in accessing SD Card");
            t.printStackTrace();
            isConfigureMemberVariable = false;
        }
    }

    /**
     * This method decides which logging method to call depending on CUSTOM_LEVEL. With "DEBUG"
     * messages of every level are written, with "INFO" only INFO messages are written.
     * It is called when any log statement is printed anywhere throughout
     * the entire code.
     *
     * @param clazz
     * @param logLevel
     * @param message
     */
    public void log(Class clazz, Level logLevel, String message) {

        if (!isConfigureMemberVariable) {
            configureMemberVariables();
        }

        try {
            if (isConfigureMemberVariable) {

                // Loggers are cached per Class, but log4j looks them up by simple name, so two
                // classes with the same simple name share one log4j logger.
                if (logMap.get(clazz) == null) {
                    Logger objLog = LogManager.getLogger(clazz.getSimpleName());
                    // This prints once per class, on its first log call.
                    System.out.println("-------Class name-------" + clazz.getName() + "---Level -- " + logLevel);
                    logMap.put(clazz, objLog);
                }

                // With "DEBUG", messages of every level are written. With "INFO", only INFO is
                // written. Any other value writes nothing. A null CUSTOM_LEVEL throws here and is
                // caught below.
                if (AppLogging.CUSTOM_LEVEL.equals("DEBUG")) {

                    if (logLevel == Level.INFO) {
                        logInfo(clazz, message);
                    } else if (logLevel == Level.ERROR) {
                        logError(clazz, message);
                    } else if (logLevel == Level.DEBUG) {
                        logDebug(clazz, message);
                    } else {
                        logMap.get(clazz).log(logLevel, message);
                    }
                } else if (AppLogging.CUSTOM_LEVEL.equals("INFO")) {

                    if (logLevel == Level.INFO) {
                        logInfo(clazz, message);
                    }
                }
            }
        } catch (Throwable t) {
            Log.v(TAG, "Exception in Logging ");
            t.printStackTrace();
        }
    }

    /**
     * This method writes the stack trace of the given throwable as an error message
     * for the given class.
     *
     * @param clazz
     * @param throwable
     */
    public void log(Class clazz, Throwable throwable) {

        if (!isConfigureMemberVariable) {
            configureMemberVariables();
        }

        try {
            if (isConfigureMemberVariable) {
                if (logMap.get(clazz) == null) {
                    logMap.put(clazz, LogManager.getLogger(clazz.getSimpleName()));
                }
                // The full stack trace is rendered into one string so it goes out as a single
                // error entry. A null throwable throws and is caught below.
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                throwable.printStackTrace(pw);
                String message = sw.toString();
                logMap.get(clazz).error(message);
            }
        } catch (Throwable t) {
            Log.v(TAG, "Throwable in Logging ");
            t.printStackTrace();
        }
    }

    /**
     * This relies on log() having already put a logger for clazz into logMap.
     */
    private void logInfo(Class clazz, String message) {
        if (!isConfigureMemberVariable) {
            configureMemberVariables();
        }

        try {
            if (isConfigureMemberVariable) {
                logMap.get(clazz).info(message);
            }
        } catch (Throwable t) {
            Log.v(TAG, "Exception in Logging ");
            t.printStackTrace();
        }
    }

    private void logDebug(Class clazz, String message) {
        if (!isConfigureMemberVariable) {
            configureMemberVariables();
        }

        try {
            if (isConfigureMemberVariable) {
                logMap.get(clazz).debug(message);
            }
        } catch (Throwable t) {
            Log.v(TAG, "Exception in Logging ");
            t.printStackTrace();
        }
    }

    private void logError(Class clazz, String message) {
        if (!isConfigureMemberVariable) {
            configureMemberVariables();
        }

        try {
            if (isConfigureMemberVariable) {
                logMap.get(clazz).error(message);
            }
        } catch (Throwable t) {
            Log.v(TAG, "Exception in Logging ");
            t.printStackTrace();
        }
    }
}
