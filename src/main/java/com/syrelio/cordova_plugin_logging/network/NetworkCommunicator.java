package com.syrelio.cordova_plugin_logging.network;

import android.content.Context;

import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends one multipart request off the caller's thread: the request parameters as form fields and
 * each file as a part named FILE_PART. A 2xx reply goes to success with its body; any other status
 * or an I/O failure goes to communicationError.
 */
public class NetworkCommunicator {

    public enum MethodType {
        POST
    }

    public static final String FILE_PART = "files";

    private static final MediaType ZIP = MediaType.parse("application/zip");

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private AppLogging appLogging = AppLogging.getInstance();

    private HttpUrl url;
    private MethodType methodType = MethodType.POST;
    private HashMap<String, String> headers;
    private HashMap<String, String> requestParameters;
    private ArrayList<File> files;
    private NetworkListener networkListener;

    /** The context is not needed to send; the callers pass theirs. */
    public NetworkCommunicator(Context context) {
    }

    public void setUrl(HttpUrl url) {
        this.url = url;
    }

    public void setMethodType(MethodType methodType) {
        this.methodType = methodType;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public void setRequestParameters(HashMap<String, String> requestParameters) {
        this.requestParameters = requestParameters;
    }

    public void setFiles(ArrayList<File> files) {
        this.files = files;
    }

    public void setNetworkListener(NetworkListener networkListener) {
        this.networkListener = networkListener;
    }

    public void execute() {
        if (url == null) {
            error(new NetworkError(NetworkError.IO_ERROR, "Invalid url"));
            return;
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (requestParameters != null) {
            for (Map.Entry<String, String> parameter : requestParameters.entrySet()) {
                body.addFormDataPart(parameter.getKey(), parameter.getValue());
            }
        }
        if (files != null) {
            for (File file : files) {
                body.addFormDataPart(FILE_PART, file.getName(), RequestBody.create(ZIP, file));
            }
        }
        Request.Builder request = new Request.Builder().url(url).method(methodType.name(), body.build());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        appLogging.log(NetworkCommunicator.class, Level.INFO, "Sending " + methodType + " to " + url);
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(new NetworkError(NetworkError.IO_ERROR, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String output = response.body() != null ? response.body().string() : null;
                response.close();
                if (!response.isSuccessful()) {
                    error(new NetworkError(response.code(), output));
                } else if (networkListener != null) {
                    networkListener.success(output);
                }
            }
        });
    }

    private void error(NetworkError networkError) {
        if (networkListener != null) {
            networkListener.communicationError(networkError);
        }
    }
}
