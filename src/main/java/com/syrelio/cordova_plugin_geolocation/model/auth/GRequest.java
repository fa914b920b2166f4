/*
 * Bundles authorization, headers, data and a URL into one mutable holder for serialization; the
 * no-argument constructor leaves every field null until its setter is called.
 */
package com.syrelio.cordova_plugin_geolocation.model.auth;

public class GRequest {

  private GAuthorization authorization;
  private GHeaders headers;
  private GData data;
  private String url;

  /**
   * No args constructor for use in serialization
   */
  public GRequest() {
  }

  public GAuthorization getAuthorization() {
    return authorization;
  }

  public void setAuthorization(GAuthorization authorization) {
    this.authorization = authorization;
  }

  public GHeaders getHeaders() {
    return headers;
  }

  public void setHeaders(GHeaders headers) {
    this.headers = headers;
  }

  public GData getData() {
    return data;
  }

  public void setData(GData data) {
    this.data = data;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public String toString() {
    // Only the url is wrapped in quotes; the other three fields print through their own toString,
    // and a null field prints as null, so an unset url gives url:'null'.
    return "{" +
    "authorization:" + authorization +
    ", headers:" + headers +
    ", data:" + data +
    ", url:'" + url + '\'' +
    '}';
  }
}
