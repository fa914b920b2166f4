/*
 * Holds one LTE cell reading (identity numbers such as mcc, mnc, tac, eCi, pCi, eNB and lcId,
 * signal values, timing advance, cqi and a timestamp) as a mutable bean that callers fill through
 * setters and serialize with toJson. Any int field equal to Integer.MAX_VALUE is left out of the
 * JSON, while networkTimestamp is always included. Because ints default to 0, a field the caller
 * never sets is written as 0 and is not omitted. The same -1 replacement that NetworkInfoGsm
 * applies to rssi is applied here to rsrp.
 */
package com.syrelio.cordova_plugin_geolocation.network_service;

import org.json.JSONObject;

public class NetworkInfoLte {
    /**
     * Thirteen int fields, each serialized under a key spelled the same as the field, taken from
     * the tag_ constants below.
     */
    private int mcc, mnc, tac, eCi, pCi, eNB, lcId, asu, rsrp, rsrq, rssnr, ta, cqi;
    private long networkTimestamp;

    private final String tag_mcc = "mcc";
    private final String tag_mnc = "mnc";
    private final String tag_tac = "tac";
    private final String tag_eCi = "eCi";
    private final String tag_pCi = "pCi";
    private final String tag_eNB = "eNB";
    private final String tag_lcId = "lcId";
    private final String tag_asu = "asu";
    private final String tag_rsrp = "rsrp";
    private final String tag_rsrq = "rsrq";
    private final String tag_rssnr = "rssnr";
    private final String tag_ta = "ta";
    private final String tag_cqi = "cqi";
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

    public int getTac() {
        return tac;
    }

    public void setTac(int tac) {
        this.tac = tac;
    }

    public int getEci() {
        return eCi;
    }

    public void setEci(int eCi) {
        this.eCi = eCi;
    }

    public int getPci() {
        return pCi;
    }

    public void setPci(int pCi) {
        this.pCi = pCi;
    }

    public int getEnb() {
        return eNB;
    }

    public void setEnb(int eNB) {
        this.eNB = eNB;
    }

    public int getLcId() {
        return lcId;
    }

    public void setLcId(int lcId) {
        this.lcId = lcId;
    }

    public int getAsu() {
        return asu;
    }

    public void setAsu(int asu) {
        this.asu = asu;
    }

    public int getRsrp() {
        return rsrp;
    }

    public void setRsrp(int rsrp) {
        this.rsrp = rsrp;
        // Stores -1 instead of Integer.MAX_VALUE, so the toJson check on rsrp never fires for
        // values set here. setRsrp(Integer.MAX_VALUE) produces "rsrp": -1, whereas
        // setRsrq(Integer.MAX_VALUE) makes toJson drop rsrq.
        if (rsrp == Integer.MAX_VALUE) {
            this.rsrp = -1;
        }
    }

    public int getRsrq() {
        return rsrq;
    }

    public void setRsrq(int rsrq) {
        this.rsrq = rsrq;
    }

    public int getRssnr() {
        return rssnr;
    }

    public void setRssnr(int rssnr) {
        this.rssnr = rssnr;
    }

    public int getTa() {
        return ta;
    }

    public void setTa(int ta) {
        this.ta = ta;
    }

    public int getCqi() {
        return cqi;
    }

    public void setCqi(int cqi) {
        this.cqi = cqi;
    }

    public long getNetworkTimestamp() {
        return networkTimestamp;
    }

    public void setNetworkTimestamp(long networkTimestamp) {
        this.networkTimestamp = networkTimestamp;
    }

    /**
     * Creates a new JSONObject on each call and puts the fields in declaration order, each behind
     * the Integer.MAX_VALUE check. For example, if every guarded field other than rsrp was set to
     * Integer.MAX_VALUE, the result holds only rsrp as -1 and networkTimestamp. On any exception
     * it prints the stack trace and returns null.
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
            if (getTac() != Integer.MAX_VALUE) {
                object.put(tag_tac, getTac());
            }
            if (getEci() != Integer.MAX_VALUE) {
                object.put(tag_eCi, getEci());
            }
            if (getPci() != Integer.MAX_VALUE) {
                object.put(tag_pCi, getPci());
            }
            if (getEnb() != Integer.MAX_VALUE) {
                object.put(tag_eNB, getEnb());
            }
            if (getLcId() != Integer.MAX_VALUE) {
                object.put(tag_lcId, getLcId());
            }
            if (getAsu() != Integer.MAX_VALUE) {
                object.put(tag_asu, getAsu());
            }
            if (getRsrp() != Integer.MAX_VALUE) {
                object.put(tag_rsrp, getRsrp());
            }
            if (getRsrq() != Integer.MAX_VALUE) {
                object.put(tag_rsrq, getRsrq());
            }
            if (getRssnr() != Integer.MAX_VALUE) {
                object.put(tag_rssnr, getRssnr());
            }
            if (getTa() != Integer.MAX_VALUE) {
                object.put(tag_ta, getTa());
            }
            if (getCqi() != Integer.MAX_VALUE) {
                object.put(tag_cqi, getCqi());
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
        // Shows raw values, including any Integer.MAX_VALUE markers that toJson leaves out.
        return "{mcc=" + mcc + ", mnc=" + mnc + ", tac=" + tac + ", eCi=" + eCi + ", pCi=" + pCi +
                ", eNB=" + eNB + ", lcId=" + lcId + ", asu=" + asu + ", rsrp=" + rsrp +
                ", rsrq=" + rsrq + ", rssnr=" + rssnr + ", ta=" + ta + ", cqi=" + cqi +
                ", networkTimestamp=" + networkTimestamp + "}";
    }
}
