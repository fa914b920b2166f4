/*
 * Bridges calls from JavaScript to LoggingParser. execute matches the action name and, for each
 * known action, queues a task on Cordova's thread pool. That task builds a new LoggingParser
 * around the current activity and a ParserListener, then configures, logs the arguments at a log4j
 * level, or triggers a sync. The parser reports back through the listener, which turns each
 * outcome into a PluginResult on that call's CallbackContext. Each call gets its own LoggingParser
 * instance.
 */
package com.syrelio.cordova_plugin_logging;

import com.syrelio.cordova_plugin_logging.plugin_logic.LoggingParser;
import com.syrelio.cordova_plugin_logging.plugin_logic.LoggingParserListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Logging extends CordovaPlugin {

    // Cordova Plugin Methods
    private static final String METHOD_CONFIGURE = "configure";
    /**
     * execute compares these with exact, case-sensitive String.equals, so each value must match
     * the action string sent from JavaScript character for character.
     */
    private static final String METHOD_LOG_INFO = "logInfo";
    private static final String METHOD_LOG_ERROR = "logError";
    private static final String METHOD_LOG_WARN = "logWarn";
    private static final String METHOD_LOG_DEBUG = "logDebug";
    private static final String METHOD_LOG_FATAL = "logFatal";
    private static final String METHOD_LOG_TRACE = "logTrace";
    private static final String METHOD_TRIGGER_SYNC = "triggerSync";

    /**
     * Handles all the Cordova Plugin methods that are called from JavaScript
     */
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // A null action falls through to return false, the same as an unknown name.
        if (action != null) {
            if (action.equals(METHOD_CONFIGURE)) {
                // The work runs on the thread pool so the parser does not block the thread that
                // called execute; args and callbackContext are final so this Runnable can capture
                // them.
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        // A fresh parser per call, bound to the activity and to a listener
                        // wrapping this call's callbackContext, so the result goes back to the
                        // JavaScript call that started it.
                        LoggingParser loggingParser = new LoggingParser(cordova.getActivity(), new ParserListener(callbackContext));
                        loggingParser.configure(args);
                    }
                });
                // Returning true only tells Cordova that the action was accepted; the real outcome
                // arrives later, from the worker thread, through ParserListener.
                return true;
            } else if (action.equals(METHOD_LOG_INFO)) {
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        LoggingParser loggingParser = new LoggingParser(cordova.getActivity(), new ParserListener(callbackContext));
                        // The log actions differ only in the log4j Level passed here; for example,
                        // logWarn reaches log(args, Level.WARN).
                        loggingParser.log(args, Level.INFO);
                    }
                });
                return true;
            } else if (action.equals(METHOD_LOG_DEBUG)) {
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        LoggingParser loggingParser = new LoggingParser(cordova.getActivity(), new ParserListener(callbackContext));
                        loggingParser.log(args, Level.DEBUG);
                    }
                });
                return true;
            } else if (action.equals(METHOD_LOG_ERROR)) {
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        LoggingParser loggingParser = new LoggingParser(cordova.getActivity(), new ParserListener(callbackContext));
                        loggingParser.log(args, Level.ERROR);
                    }
                });
                return true;
            } else if (action.equals(METHOD_LOG_FATAL)) {
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        LoggingParser loggingParser = new LoggingParser(cordova.getActivity(), new ParserListener(callbackContext));
                        loggingParser.log(args, Level.FATAL);
                    }
                });
                return true;
            } else if (action.equals(METHOD_LOG_WARN)) {
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        LoggingParser loggingParser = new LoggingParser(cordova.getActivity(), new ParserListener(callbackContext));
                        loggingParser.log(args, Level.WARN);
                    }
                });
                return true;
            } else if (action.equals(METHOD_LOG_TRACE)) {
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        LoggingParser loggingParser = new LoggingParser(cordova.getActivity(), new ParserListener(callbackContext));
                        loggingParser.log(args, Level.TRACE);
                    }
                });
                return true;
            } else if (action.equals(METHOD_TRIGGER_SYNC)) {
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        LoggingParser loggingParser = new LoggingParser(cordova.getActivity(), new ParserListener(callbackContext));
                        loggingParser.triggerSync();
                    }
                });
                return true;
            }
        }
        // Cordova treats false as an unrecognised action and reports that to the JavaScript
        // caller; this class sends no callback of its own.
        return false;
    }

    /**
     * Listener implemented to get success and failure callbacks from LoggingParser
     */
    private class ParserListener implements LoggingParserListener {

        ParserListener(CallbackContext callbackContext) {
            this.callbackContext = callbackContext;
        }

        /**
         * The CallbackContext of the single execute call that created this listener, so each
         * listener serves exactly one call.
         */
        private CallbackContext callbackContext;

        @Override
        public void errorCallback(JSONObject error) {
            // When the context is null the error is dropped and sent nowhere.
            if (callbackContext != null) {
                PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, error);
                callbackContext.sendPluginResult(pluginResult);
            }
        }

        @Override
        public void successCallback(JSONObject jsonObject) {
            // With a null payload the result carries only the OK status; a non-null object
            // replaces it with an OK result that delivers that JSON to the JavaScript success
            // callback.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
            if (jsonObject != null) {
                pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
            }
            // keepCallback is never set on the result, so this single send completes the
            // JavaScript call.
            callbackContext.sendPluginResult(pluginResult);
        }
    }
}
