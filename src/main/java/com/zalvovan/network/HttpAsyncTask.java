/*
 * Runs one HTTP request on AsyncTask's thread pool and gives the Result and the response text to a
 * listener on the main thread. A caller creates the task, adds headers, then calls one execute
 * overload once: the Map form builds a URL query, and the JSON form builds a UTF-8 body.
 * doInBackground stores the answer in response, and onPostExecute passes it on.
 */
package com.zalvovan.network;

import android.net.Uri;
import android.os.AsyncTask;

import com.zalvovan.Result;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request off the main thread: a GET with a query, or a POST with a JSON body. The
 * listener is told on the main thread.
 */
public class HttpAsyncTask extends AsyncTask<Void, Void, Result> {

    /**
     * Used for both connecting and each read, so a stalled request ends with TIMEOUT after about
     * ten seconds without data.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private final String url;
    private final String method;
    private final Map<String, String> headers = new HashMap<>();
    private String query;
    private byte[] body;
    /**
     * Written on the worker thread and read in onPostExecute on the main thread; it stays null
     * when no answer was read.
     */
    private String response;
    private HttpAsyncTaskListener listener;

    public interface HttpAsyncTaskListener {
        void onReceive(Result result, String response);
    }

    public HttpAsyncTask(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void execute(Map<String, String> parameters, HttpAsyncTaskListener listener) {
        if (parameters != null) {
            Uri.Builder builder = new Uri.Builder();
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                // A null value is left out, as org.json leaves it out of a POST body.
                if (parameter.getValue() != null) {
                    builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
                }
            }
            query = builder.build().getEncodedQuery();
        }
        start(listener);
    }

    public void execute(JSONObject parameters, HttpAsyncTaskListener listener) {
        if (parameters != null) {
            body = parameters.toString().getBytes(StandardCharsets.UTF_8);
        }
        start(listener);
    }

    private void start(HttpAsyncTaskListener listener) {
        this.listener = listener;
        // An AsyncTask can run only once, so each request needs a new task; the thread pool lets
        // several tasks run at the same time.
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Result doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(query == null ? url : url + "?" + query).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Headers go on before the body is written, because writing the body opens the
            // connection.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 204 gives 2 and counts as success, while
            // 304 gives 3 and does not.
            boolean success = status / 100 == 2;
            // Error statuses send their body on the error stream, so that stream is read instead.
            response = read(success ? connection.getInputStream() : connection.getErrorStream());
            return new Result(success ? Result.SUCCESS : status, connection.getResponseMessage(), status);
        } catch (SocketTimeoutException e) {
            return new Result(Result.TIMEOUT, e.toString(), 0);
        } catch (IOException e) {
            return new Result(Result.NETWORK_UNAVAILABLE, e.toString(), 0);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (listener != null) {
            listener.onReceive(result, response);
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null when the server sent no body; that case reads as an empty
        // string.
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
