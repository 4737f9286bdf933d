/*
 * Stand-in for Fast Android Networking's request (see AndroidNetworking): the call runs on OkHttp's
 * threads, the body is parsed with org.json, and the listener hears the answer on the main thread.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Request request;

    ANRequest(Request request) {
        this.request = request;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        execute(false, listener, null);
    }

    public void getAsJSONArray(final JSONArrayRequestListener listener) {
        execute(true, null, listener);
    }

    private void execute(final boolean array, final JSONObjectRequestListener objectListener,
                         final JSONArrayRequestListener arrayListener) {
        final Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                deliver(null, new ANError("connection failed: " + e.getMessage()));
            }

            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                String body = response.body().string();
                response.close();
                if (code < 200 || code > 299) {
                    deliver(null, new ANError("HTTP " + code + ": " + body));
                    return;
                }
                try {
                    deliver(array ? new JSONArray(body) : new JSONObject(body), null);
                } catch (JSONException e) {
                    deliver(null, new ANError("parse error: " + e.getMessage()));
                }
            }

            private void deliver(final Object parsed, final ANError error) {
                main.post(new Runnable() {
                    public void run() {
                        if (array) {
                            if (error != null) arrayListener.onError(error);
                            else arrayListener.onResponse((JSONArray) parsed);
                        } else {
                            if (error != null) objectListener.onError(error);
                            else objectListener.onResponse((JSONObject) parsed);
                        }
                    }
                });
            }
        });
    }

    public static class Builder {
        private final String method;
        private final String url;

        public Builder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        /**
         * The tag is dropped here. In Fast Android Networking it marks the request so
         * AndroidNetworking.cancel(tag) can stop it.
         */
        public Builder setTag(Object tag) {
            return this;
        }

        /**
         * Priority is ignored here and every call goes to OkHttp's dispatcher alike, while the
         * library schedules its requests by priority.
         */
        public Builder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            RequestBody body = "POST".equals(method) ? RequestBody.create(new byte[0], null) : null;
            return new ANRequest(new Request.Builder().url(url).method(method, body).build());
        }
    }
}
