/*
 * Configure an instance with the setters, then call execute(), which hands one task to a shared
 * thread pool and returns at once. On that worker, send() builds each OkHttp request, runs it
 * blocking, and routes the outcome to the NetworkListener. rowHeaders() assembles a queue row's
 * headers from its stored JSON and a token lookup. The fields are read when the task runs, not
 * when execute() is called, so every setter must come first.
 */
package com.syrelio.cordova_plugin_background_sync.network;

import android.content.Context;

import com.google.gson.Gson;
import com.syrelio.cordova_plugin_background_sync.database.token.AuthorizationDatabaseOperation;
import com.syrelio.cordova_plugin_background_sync.model.RequestQueue;
import com.syrelio.cordova_plugin_background_sync.model.auth.AuthObject;
import com.syrelio.cordova_plugin_background_sync.network_service.RequestQueueListener;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends requests off the caller's thread. Single mode (url and parameters): one form request.
 * Queue mode (addToRequestQueue): each row in order, its request as the JSON body to its own URL
 * with its own headers, plus the token refreshed for its user as the Authorization header. A 2xx
 * reply goes to success with the body and the reply's Authorization header; any other status or an
 * I/O failure goes to communicationError. Callbacks carry the row they are for (null in single
 * mode).
 */
public class NetworkCommunicator {

    /**
     * Only POST exists, and its name() is passed straight to OkHttp as the HTTP method.
     */
    public enum MethodType {
        POST
    }

    private static final String AUTHORIZATION = "Authorization";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client is shared by all instances, so its connection pool and threads are reused across
     * sends.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * A cached pool gives each execute() an idle thread or a new one, so several instances can
     * send at the same time.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private AppLogging appLogging = AppLogging.getInstance();

    private Context context;
    private HttpUrl url;
    private MethodType methodType = MethodType.POST;
    private HashMap<String, String> headers;
    private HashMap<String, String> requestParameters;
    /**
     * A non-null list switches execute() to queue mode, and the single-mode url, headers and
     * parameters are then ignored.
     */
    private ArrayList<RequestQueue> requestQueues;
    private NetworkListener networkListener;

    public NetworkCommunicator(Context context, RequestQueueListener requestQueueListener) {
        this.context = context;
    }

    public void setUrl(HttpUrl url) {
        this.url = url;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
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

    public void addToRequestQueue(ArrayList<RequestQueue> requestQueues) {
        this.requestQueues = requestQueues;
    }

    public void execute() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (requestQueues == null) {
                    FormBody.Builder form = new FormBody.Builder();
                    if (requestParameters != null) {
                        for (Map.Entry<String, String> parameter : requestParameters.entrySet()) {
                            form.add(parameter.getKey(), parameter.getValue());
                        }
                    }
                    send(null, url, headers, form.build());
                } else {
                    // Rows go one after another on this single thread. Each send blocks until its
                    // reply, and a failed row does not stop the rows after it.
                    for (RequestQueue requestQueue : requestQueues) {
                        // HttpUrl.parse gives null for text it cannot parse, and send turns that
                        // into an error for this row.
                        send(requestQueue, HttpUrl.parse(requestQueue.getRequestUrl()), rowHeaders(requestQueue),
                                RequestBody.create(JSON, requestQueue.getRequest()));
                    }
                }
            }
        });
    }

    /** The row's own headers, and the token refreshed for the row's user. */
    private HashMap<String, String> rowHeaders(RequestQueue requestQueue) {
        HashMap<String, String> rowHeaders = new HashMap<>();
        try {
            if (requestQueue.getRequestHeaders() != null) {
                // Malformed headers text throws here. The exception is logged, and the row is sent
                // with whatever headers were read before the failure.
                JSONObject jsonHeaders = new JSONObject(requestQueue.getRequestHeaders());
                for (Iterator<String> keys = jsonHeaders.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    rowHeaders.put(key, jsonHeaders.getString(key));
                }
            }
        } catch (JSONException e) {
            appLogging.log(NetworkCommunicator.class, e);
        }
        // The token is put after the row's own headers, so it wins: stored headers
        // {"Authorization":"old","X":"1"} with token "t" send Authorization t and X 1.
        if (requestQueue.getAuthorization() != null) {
            AuthObject authObject = new Gson().fromJson(requestQueue.getAuthorization(), AuthObject.class);
            String token = new AuthorizationDatabaseOperation(context).getToken(authObject.getRequest().getData().getUsername());
            // When no token is stored, the row's own headers are left as they were.
            if (token != null) {
                rowHeaders.put(AUTHORIZATION, token);
            }
        }
        return rowHeaders;
    }

    private void send(RequestQueue requestQueue, HttpUrl url, HashMap<String, String> headers, RequestBody body) {
        // Checked before building, because Request.Builder rejects a null URL; this failure
        // reaches the listener in the same way a network error does.
        if (url == null) {
            error(requestQueue, new NetworkError(NetworkError.IO_ERROR, "Invalid url"));
            return;
        }
        Request.Builder request = new Request.Builder().url(url).method(methodType.name(), body);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header() replaces any earlier value of the same name, so each name is sent only
                // once.
                request.header(header.getKey(), header.getValue());
            }
        }
        appLogging.log(NetworkCommunicator.class, Level.INFO, "Sending " + methodType + " to " + url);
        // execute() blocks this worker, and try-with-resources closes the response and its body on
        // every path.
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            // The body is read as text before the status is checked, so an error reply carries the
            // server's text in its NetworkError.
            String output = response.body() != null ? response.body().string() : null;
            // isSuccessful covers 200 to 299; for example, a 401 with body "expired" becomes
            // NetworkError(401, "expired").
            if (!response.isSuccessful()) {
                error(requestQueue, new NetworkError(response.code(), output));
            } else if (networkListener != null) {
                // The reply's Authorization header, or null when it is absent, is passed along
                // with the body.
                networkListener.success(requestQueue, output, response.header(AUTHORIZATION));
            }
        } catch (IOException e) {
            error(requestQueue, new NetworkError(NetworkError.IO_ERROR, e.getMessage()));
        }
    }

    /**
     * The shared failure route; callbacks run on the worker thread, not on the caller's thread.
     */
    private void error(RequestQueue requestQueue, NetworkError networkError) {
        if (networkListener != null) {
            networkListener.communicationError(requestQueue, networkError);
        }
    }
}
