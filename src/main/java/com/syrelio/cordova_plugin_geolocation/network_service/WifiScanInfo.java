/*
 * Holds one Wi-Fi scan entry (network names, signal level, frequency, capability string, standard
 * and channel width) as a mutable bean that callers fill with setters and serialize with toJson.
 * Unlike the cell classes, it uses no absent marker: every int field is written as it stands,
 * including the default 0 for fields that were never set.
 */
package com.syrelio.cordova_plugin_geolocation.network_service;

import org.json.JSONObject;

public class WifiScanInfo {
    private String ssid;
    private String bssid;
    private int level;
    private int frequency;
    private String capabilities;
    private int wifiStandard;
    private int channelWidth;

    private final String tag_ssid = "ssid";
    private final String tag_bssid = "bssid";
    private final String tag_level = "level";
    private final String tag_frequency = "frequency";
    private final String tag_capabilities = "capabilities";
    private final String tag_wifiStandard = "wifiStandard";
    private final String tag_channelWidth = "channelWidth";

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public int getWifiStandard() {
        return wifiStandard;
    }

    public void setWifiStandard(int wifiStandard) {
        this.wifiStandard = wifiStandard;
    }

    public int getChannelWidth() {
        return channelWidth;
    }

    public void setChannelWidth(int channelWidth) {
        this.channelWidth = channelWidth;
    }

    /**
     * Writes all seven keys with no filtering. The String values ssid, bssid and capabilities are
     * put as they are, and org.json stores no mapping for a null value, so a null string leaves
     * its key out. Any exception is printed and makes the result null.
     */
    public JSONObject toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put(tag_ssid, getSsid());
            object.put(tag_bssid, getBssid());
            object.put(tag_level, getLevel());
            object.put(tag_frequency, getFrequency());
            object.put(tag_capabilities, getCapabilities());
            object.put(tag_wifiStandard, getWifiStandard());
            object.put(tag_channelWidth, getChannelWidth());

            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        // Wraps the string fields in single quotes, so a null prints as 'null'.
        return "{ssid='" + ssid + "', bssid='" + bssid + "', level=" + level +
                ", frequency=" + frequency + ", capabilities='" + capabilities +
                "', wifiStandard=" + wifiStandard + ", channelWidth=" + channelWidth + "}";
    }
}
