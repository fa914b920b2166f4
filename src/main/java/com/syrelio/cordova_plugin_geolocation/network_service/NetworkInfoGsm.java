/*
 * Holds one GSM cell reading (identity numbers, signal values, timing advance and a timestamp) as
 * a mutable bean that callers fill through setters and then turn into a JSONObject with toJson.
 * Integer.MAX_VALUE works as an absent marker: toJson leaves out any int field holding it, while
 * networkTimestamp is always written. Ints start at 0, so a field that is never set appears in the
 * JSON as 0 instead of being left out.
 */
package com.syrelio.cordova_plugin_geolocation.network_service;

import org.json.JSONObject;

public class NetworkInfoGsm {
    private int mcc, mnc, cId, lac, asu, rssi, ta;
    private long networkTimestamp;

    private final String tag_mcc = "mcc";
    private final String tag_mnc = "mnc";
    private final String tag_cId = "cId";
    private final String tag_lac = "lac";
    private final String tag_asu = "asu";
    private final String tag_rssi = "rssi";
    private final String tag_ta = "ta";
    private final String tag_network_timestamp = "networkTimestamp";

    public int getMcc() {
        return mcc;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public int getMnc() {
        return mnc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public int getCid() {
        return cId;
    }

    public void setCid(int cId) {
        this.cId = cId;
    }

    public int getLac() {
        return lac;
    }

    public void setLac(int lac) {
        this.lac = lac;
    }

    public int getAsu() {
        return asu;
    }

    public void setAsu(int asu) {
        this.asu = asu;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
        // Stores -1 in place of the absent marker, so an rssi set here never holds
        // Integer.MAX_VALUE and toJson always writes it; for example, setRssi(Integer.MAX_VALUE)
        // yields "rssi": -1 in the JSON.
        if (rssi == Integer.MAX_VALUE) {
            this.rssi = -1;
        }
    }

    public int getTa() {
        return ta;
    }

    public void setTa(int ta) {
        this.ta = ta;
    }

    public long getNetworkTimestamp() {
        return networkTimestamp;
    }

    public void setNetworkTimestamp(long networkTimestamp) {
        this.networkTimestamp = networkTimestamp;
    }

    /**
     * Builds a new object on each call and adds the fields in declaration order, each behind the
     * Integer.MAX_VALUE check. On any exception it prints the stack trace and returns null, so
     * callers must check for null.
     */
    public JSONObject toJson() {
        try {
            JSONObject object = new JSONObject();
            if (getMcc() != Integer.MAX_VALUE) {
                object.put(tag_mcc, getMcc());
            }
            if (getMnc() != Integer.MAX_VALUE) {
                object.put(tag_mnc, getMnc());
            }
            if (getCid() != Integer.MAX_VALUE) {
                object.put(tag_cId, getCid());
            }
            if (getLac() != Integer.MAX_VALUE) {
                object.put(tag_lac, getLac());
            }
            if (getAsu() != Integer.MAX_VALUE) {
                object.put(tag_asu, getAsu());
            }
            if (getRssi() != Integer.MAX_VALUE) {
                object.put(tag_rssi, getRssi());
            }
            if (getTa() != Integer.MAX_VALUE) {
                object.put(tag_ta, getTa());
            }
            object.put(tag_network_timestamp, getNetworkTimestamp());

            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        // Prints raw field values, including any Integer.MAX_VALUE markers that toJson would drop.
        return "{mcc=" + mcc + ", mnc=" + mnc + ", cId=" + cId + ", lac=" + lac + ", asu=" + asu +
                ", rssi=" + rssi + ", ta=" + ta + ", networkTimestamp=" + networkTimestamp + "}";
    }
}
