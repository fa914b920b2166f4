/*
 * Plain holder of sync settings: the target URL, response-code rules per request type, a retry
 * time, the maximum requests per batch and headers kept as one string. It has no logic beyond
 * getters, setters and a readable dump, and it applies no defaults or checks, so unset numbers
 * read as 0 and unset references as null.
 */
package com.syrelio.cordova_plugin_background_sync.model;

import java.util.Arrays;

public class Configuration {

    private String url;
    /**
     * Each element pairs one request type with its own list of code actions.
     */
    private RequestResponseCode[] requestResponseCodes;
    private long retryTime;
    private int maxBatchSize;
    private String headers;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RequestResponseCode[] getRequestResponseCodes() {
        return requestResponseCodes;
    }

    public void setRequestResponseCodes(RequestResponseCode[] requestResponseCodes) {
        this.requestResponseCodes = requestResponseCodes;
    }

    public long getRetryTime() {
        return retryTime;
    }

    public void setRetryTime(long retryTime) {
        this.retryTime = retryTime;
    }

    public int getMaxBatchSize() {
        return maxBatchSize;
    }

    public void setMaxBatchSize(int maxBatchSize) {
        this.maxBatchSize = maxBatchSize;
    }

    public String getHeaders() {
        return headers;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the rule array's elements rather than its object identity, and
        // prints "null" when the array is unset.
        return "Configuration{" +
                "url='" + url + '\'' +
                ", requestResponseCodes=" + Arrays.toString(requestResponseCodes) +
                ", retryTime=" + retryTime +
                ", maxBatchSize=" + maxBatchSize +
                ", headers='" + headers + '\'' +
                '}';
    }
}
