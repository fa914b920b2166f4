/*
 * Set the fields through the setters, then call execute(). It builds the body and headers on the
 * calling thread and hands the call to OkHttp's own dispatcher. Network outcomes reach the
 * NetworkListener from an OkHttp thread.
 */
package com.syrelio.cordova_plugin_geolocation.network;

import android.content.Context;

import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends one request off the caller's thread: the JSON object or array set on it as the body, or
 * else the request parameters as a form. A 2xx reply goes to success with the body and the reply's
 * Authorization header; any other status or an I/O failure goes to communicationError.
 */
public class NetworkCommunicator {

    public enum MethodType {
        POST
    }

    private static final String AUTHORIZATION = "Authorization";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client is shared by all instances, so connections and the dispatcher's threads are
     * reused.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private AppLogging appLogging = AppLogging.getInstance();

    private HttpUrl url;
    private MethodType methodType = MethodType.POST;
    private HashMap<String, String> headers;
    private HashMap<String, String> requestParameters;
    private String type;
    /**
     * setJsonData and setJsonArray both write here, so whichever is called later wins.
     */
    private String json;
    private NetworkListener networkListener;

    /** The context is not needed to send; the callers pass theirs. */
    public NetworkCommunicator(Context context) {
    }

    public void setUrl(HttpUrl url) {
        this.url = url;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    /** A label for the log. */
    public void setType(String type) {
        this.type = type;
    }

    public void setJsonData(String jsonData) {
        this.json = jsonData;
    }

    public void setJsonArray(String jsonArray) {
        this.json = jsonArray;
    }

    public void setRequestParameters(HashMap<String, String> requestParameters) {
        this.requestParameters = requestParameters;
    }

    public void setMethodType(MethodType methodType) {
        this.methodType = methodType;
    }

    public void setNetworkListener(NetworkListener networkListener) {
        this.networkListener = networkListener;
    }

    public void execute() {
        // This failure reaches the listener at once on the caller's thread, unlike network
        // outcomes, and it avoids Request.Builder rejecting a null URL.
        if (url == null) {
            error(new NetworkError(NetworkError.IO_ERROR, "Invalid url"));
            return;
        }
        RequestBody body;
        // Any JSON text takes priority and the request parameters are then ignored; with neither,
        // an empty form is sent.
        if (json != null) {
            body = RequestBody.create(JSON, json);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (requestParameters != null) {
                for (Map.Entry<String, String> parameter : requestParameters.entrySet()) {
                    form.add(parameter.getKey(), parameter.getValue());
                }
            }
            body = form.build();
        }
        Request.Builder request = new Request.Builder().url(url).method(methodType.name(), body);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header() replaces any earlier value of the same name.
                request.header(header.getKey(), header.getValue());
            }
        }
        // The log line shows null for type when setType was never called.
        appLogging.log(NetworkCommunicator.class, Level.INFO, "Sending " + type + " " + methodType + " to " + url);
        // enqueue returns at once; OkHttp runs the call on its dispatcher and calls back exactly
        // one of the two methods.
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Timeouts, refused connections and cancellation all land here as IO_ERROR with
                // the exception message.
                error(new NetworkError(NetworkError.IO_ERROR, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully as text and then the response is closed; the status and
                // headers can still be read after the close.
                String output = response.body() != null ? response.body().string() : null;
                response.close();
                if (!response.isSuccessful()) {
                    // A non-2xx reply carries the server's body text; for example, a 500 with
                    // "fail" gives NetworkError(500, "fail").
                    error(new NetworkError(response.code(), output));
                } else if (networkListener != null) {
                    // The reply's Authorization header, or null when it is absent, is passed along
                    // with the body.
                    networkListener.success(output, response.header(AUTHORIZATION));
                }
            }
        });
    }

    /**
     * The outcome is dropped when no listener is set.
     */
    private void error(NetworkError networkError) {
        if (networkListener != null) {
            networkListener.communicationError(networkError);
        }
    }
}
