/*
 * Stand-in for Fast Android Networking, which no registry here serves: only the members that the app
 * calls. It really sends the form-encoded POST on a thread of its own, and hands the parsed JSON reply,
 * or an ANError when the request fails or the reply is not JSON, to the listener on the main thread.
 * The system property backend.url (e.g. http://127.0.0.1:8080), when set, takes the place of the
 * scheme, host and port of each request's URL; unset, the URL is used as the code gives it.
 */
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONObject;

public class AndroidNetworking {

    public static Request post(String url) {
        return new Request(url);
    }

    public static class Request {
        private final String url;
        private final Map<String, String> bodyParameters = new LinkedHashMap<>();

        Request(String url) {
            String backend = System.getProperty("backend.url");
            this.url = backend == null ? url : url.replaceFirst("^[a-zA-Z]+://[^/]+", Matcher.quoteReplacement(backend));
        }

        public Request addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return this;
        }

        // Requests run as they come, each on its own thread: there is no queue for a priority to order.
        public Request setPriority(Priority priority) {
            return this;
        }

        public Request build() {
            return this;
        }

        public void getAsJSONObject(JSONObjectRequestListener listener) {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    JSONObject reply = new JSONObject(send());
                    main.post(() -> listener.onResponse(reply));
                } catch (Exception e) {
                    main.post(() -> listener.onError(new ANError(e)));
                }
            }, "AndroidNetworking").start();
        }

        private String send() throws IOException {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> parameter : bodyParameters.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                try (InputStream in = connection.getInputStream()) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
