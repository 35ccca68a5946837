// Stand-in for AppsFlyer SDK: builds an invite link from channel and parameters, answered on the main looper.
package com.appsflyer.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.CreateOneLinkHttpTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class LinkGenerator {
    private static final String BASE = "https://app.onelink.example/invite?pid=af_app_invites";

    private String channel;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    LinkGenerator() {
    }

    public LinkGenerator setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public LinkGenerator addParameter(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    /**
     * Builds the long link on the device and posts it to the main looper; the real SDK asks
     * AppsFlyer's servers for a short OneLink.
     */
    public void generateLink(Context context, final CreateOneLinkHttpTask.ResponseListener listener) {
        String error = null;
        StringBuilder link = new StringBuilder(BASE);
        try {
            if (channel != null) {
                link.append("&af_channel=").append(URLEncoder.encode(channel, "UTF-8"));
            }
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                if (parameter.getValue() == null || parameter.getValue().isEmpty()) {
                    error = "Empty value for parameter " + parameter.getKey();
                    break;
                }
                link.append('&').append(URLEncoder.encode(parameter.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            error = e.toString();
        }
        final String failure = error;
        final String answer = link.toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    listener.onResponseError(failure);
                } else {
                    listener.onResponse(answer);
                }
            }
        });
    }
}
