/*
 * Abstract pair of start and stop operations, each returning a boolean.
 */
package com.syrelio.cordova_plugin_geolocation.utils;

public abstract class Alert {

    public abstract boolean startAlert();
    public abstract boolean stopAlert();

}
