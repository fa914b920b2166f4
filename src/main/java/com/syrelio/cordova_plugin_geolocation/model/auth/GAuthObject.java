/*
 * Wraps one GRequest for serialization; toString prints it as {request:...}, giving {request:null}
 * until setRequest is called.
 */
package com.syrelio.cordova_plugin_geolocation.model.auth;

public class GAuthObject {

  private GRequest request;

  /**
   * No args constructor for use in serialization
   */
  public GAuthObject() {
  }

  public GRequest getRequest() {
    return request;
  }

  public void setRequest(GRequest request) {
    this.request = request;
  }

  @Override
  public String toString() {
    return "{" +
    "request:" + request +
    '}';
  }
}
