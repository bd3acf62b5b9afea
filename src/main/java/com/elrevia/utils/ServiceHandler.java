/*
 * Sends a blocking form-encoded POST and returns the response body as text, turning every failure
 * into an empty string. The parameters are URL-encoded into one body and written with a declared
 * fixed length. The reply is read and decoded as UTF-8 only when the status is 2xx, and the
 * connection is released on every path.
 */
package com.elrevia.utils;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking HTTP calls for the screens' AsyncTasks. Never call it on the UI thread.
 */
public class ServiceHandler {
    public static final int POST = 2;

    public ServiceHandler() {
    }

    /**
     * Sends params as a form-urlencoded (UTF-8) POST body and returns the response body.
     * Returns "" on any failure (no connection, timeout, or a status other than 2xx), so callers
     * fall into their JSON error path.
     */
    public String makeServiceCall(String url, int method, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            // A null list gives an empty body, which is still sent as a POST with length 0.
            if (params != null) {
                for (NameValuePair pair : params) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                    body.append('=');
                    // Pairs are joined as a=1&b=2, and a null value is sent as an empty one, so
                    // the pair (note, null) becomes "note=".
                    body.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                }
            }
            // The body is encoded once, so the fixed length declared below matches the bytes
            // actually written.
            byte[] bytes = body.toString().getBytes("UTF-8");

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(25000);
            connection.setReadTimeout(25000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // This must be set before getOutputStream. Writing a different number of bytes than
            // declared makes the write fail, which lands in the catch.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }

            // This call completes the request and blocks until the status line arrives, bounded by
            // the 25-second read timeout.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                return "";
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    response.write(buffer, 0, read);
                }
                // The whole reply is buffered and decoded only at the end, so a multibyte UTF-8
                // character split across two 4096-byte reads still decodes correctly.
                return response.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a malformed URL or a timeout, gives the same "" as a
            // non-2xx status, so callers cannot tell the two apart.
            return "";
        } finally {
            if (connection != null) {
                // Runs on every path, including the early return for a bad status.
                connection.disconnect();
            }
        }
    }
}
