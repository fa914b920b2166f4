/*
 * Callback contract carrying two yes-or-no outcomes: restart required, and offline.
 */
package com.syrelio.cordova_plugin_geolocation.business_logic.location_analysis;

/**
 * What the analysis of recent fixes asks for.
 */
public interface LocationAnalysisListener {

    void requireRestart(boolean requireRestart);

    void offline(boolean offline);
}
