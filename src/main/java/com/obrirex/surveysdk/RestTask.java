/*
 * Runs one HTTP request on an AsyncTask background thread and delivers the outcome on the main
 * thread through CallBack, tagged with the caller's cMode so one callback can tell several
 * requests apart. doInBackground either returns the body decoded as UTF-8 or records a message in
 * error; onPostExecute then routes to onErr when error is set and to onResp otherwise. Like any
 * AsyncTask, a task can be executed only once.
 */
package com.obrirex.surveysdk;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request off the main thread and reports back on it. Method 2 posts the query as a form
 * body; any other method sends it in the url.
 */
class RestTask extends AsyncTask<Void, Void, String> {

    interface CallBack {
        void onResp(String resp, int cMode);

        void onErr(String err, int cMode);
    }

    private final String url;
    private final int method;
    private final String query;
    private final CallBack callBack;
    private final int cMode;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background write
     * visible on the main thread.
     */
    private String error;

    RestTask(String url, int method, String query, CallBack callBack, int cMode) {
        this.url = url;
        this.method = method;
        this.query = query;
        this.callBack = callBack;
        this.cMode = cMode;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            // Only 2 means POST; a POST with a null query throws at query.getBytes, and the catch
            // turns that into an onErr.
            boolean post = method == 2;
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    post || query == null ? url : url + "?" + query).openConnection();
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.getBytes("UTF-8"));
                }
            }
            // getResponseCode sends the request and reads the status line.
            int status = connection.getResponseCode();
            // Only 200 to 299 count as success: a 404 gives the error text HTTP 404 and no body is
            // read.
            if (status / 100 != 2) {
                error = "HTTP " + status;
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            // Decoded as UTF-8 whatever charset the response declares; an empty body gives an
            // empty string to onResp.
            return body.toString("UTF-8");
        } catch (Exception e) {
            error = e.toString();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String resp) {
        // Both paths that return null also set error, so onResp never receives null.
        if (error != null) {
            callBack.onErr(error, cMode);
        } else {
            callBack.onResp(resp, cMode);
        }
    }
}
