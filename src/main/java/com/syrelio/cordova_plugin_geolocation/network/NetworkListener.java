package com.syrelio.cordova_plugin_geolocation.network;

/**
 * Listener that gets notified with the response from server.
 */
public interface NetworkListener {

  /**
   * Abstract method that gets notified on successful network request
   *
   * @param response  Response {@link String} from the server.
   * @param reference Reference {@link String} for data that is returned.
   */
  void success(String response, String reference);

  /**
   * Abstract method that gets notified on error.
   *
   * @param error {@link NetworkError} that has occurred.
   */
  void communicationError(NetworkError error);
}
