/*
 * Cordova entry point that maps five JavaScript action names onto PluginParser operations. execute
 * only dispatches. For a known name, it posts a Runnable to Cordova's thread pool, and that
 * Runnable builds a fresh PluginParser from the activity and a ParserListener wrapping this call's
 * CallbackContext. The Runnable then calls configure, addRequest, triggerSync, syncRequest or
 * getPendingRequests. Results come back later through the listener as OK or ERROR plugin results.
 * execute returns true for the five names and false for anything else, which tells Cordova the
 * action is not handled.
 */
package com.syrelio.cordova_plugin_background_sync;

import com.syrelio.cordova_plugin_background_sync.plugin_logic.PluginParser;
import com.syrelio.cordova_plugin_background_sync.plugin_logic.PluginParserListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundSync extends CordovaPlugin {

	private static final String METHOD_ADD_REQUEST = "addRequest";
	private static final String METHOD_TRIGGER_SYNC = "triggerSync";
	private static final String METHOD_SYNC_REQUEST = "syncRequest";
	private static final String METHOD_PENDING_REQUEST = "getPendingRequests";
	private static final String METHOD_CONFIGURE = "configure";

	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

		// Stays false only when the action matches none of the five names.
		boolean hasAction = false;
		
		if (action.equals(METHOD_CONFIGURE)) {
			
			hasAction = true;
			
			// The work leaves the calling thread, so execute returns before any result is sent
			// back to JavaScript.
			cordova.getThreadPool().execute(new Runnable() {

				public void run() {
					
					// A new parser is built for each call, so no parser object carries state from
					// one action to the next.
					PluginParser pluginParser = new PluginParser(cordova.getActivity(), new ParserListener(callbackContext));
					// The raw args array goes to configure, addRequest and syncRequest.
					// triggerSync and getPendingRequests take no arguments.
					pluginParser.configure(args);
				}
			});
			
		} else if (action.equals(METHOD_ADD_REQUEST)) {
			
			hasAction = true;
			
			cordova.getThreadPool().execute(new Runnable() {

				public void run() {
					
					PluginParser pluginParser = new PluginParser(cordova.getActivity(), new ParserListener(callbackContext));
					pluginParser.addRequest(args);
				}
			});
						
		} else if (action.equals(METHOD_TRIGGER_SYNC)) {
			
			hasAction = true;
			
			cordova.getThreadPool().execute(new Runnable() {

				public void run() {
					
					PluginParser pluginParser = new PluginParser(cordova.getActivity(), new ParserListener(callbackContext));
					pluginParser.triggerSync();					
				}
			});
			
		} else if (action.equals(METHOD_SYNC_REQUEST)) {
			
			hasAction = true;
			
			cordova.getThreadPool().execute(new Runnable() {

				public void run() {
					
					PluginParser pluginParser = new PluginParser(cordova.getActivity(), new ParserListener(callbackContext));
					pluginParser.syncRequest(args);
				}
			});
			
		} else if (action.equals(METHOD_PENDING_REQUEST)) {
			
			hasAction = true;
			
			cordova.getThreadPool().execute(new Runnable() {

				public void run() {
					
					PluginParser pluginParser = new PluginParser(cordova.getActivity(), new ParserListener(callbackContext));
					pluginParser.getPendingRequests();					
				}
			});
			
		}

		return hasAction;
	}
	
	/**
	 * Turns PluginParserListener callbacks into plugin results on one CallbackContext.
	 * keepCallback is never set, so the first result sent completes the JavaScript call.
	 */
	private class ParserListener implements PluginParserListener {
		
		private CallbackContext callbackContext;
		
		ParserListener(CallbackContext callbackContext) {
			
			this.callbackContext = callbackContext;
		}

		public void errorCallback(JSONObject error) {

			if (callbackContext != null) {
				
				PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, error);
				callbackContext.sendPluginResult(pluginResult);
			}
		}

		public void successCallback(JSONObject success) {
			
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, success);
			callbackContext.sendPluginResult(pluginResult);			
		}
		
		/**
		 * Sends a plain string payload rather than a JSON object, still with OK status.
		 */
		public void successCallback(String success) {
			
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, success);
			callbackContext.sendPluginResult(pluginResult);	
		}
		
	}

}
