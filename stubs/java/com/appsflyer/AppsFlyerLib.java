// Stand-in for AppsFlyer SDK: keeps logged events and sends conversion data on start (first launch per install, referrer link from a test).
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private static final List<Map.Entry<String, Map<String, Object>>> EVENTS = new ArrayList<>();
    private static volatile String installReferrerLink;

    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** Test hook: the link the install came from; its query parameters join the conversion data (null: organic). */
    public static void setInstallReferrerLink(String link) {
        installReferrerLink = link;
    }

    /** Test hook: every logEvent so far, in order, as (event name, values). */
    public static List<Map.Entry<String, Map<String, Object>>> getLoggedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    public void setDebugLog(boolean enabled) {
    }

    public void setCollectAndroidID(boolean enabled) {
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.conversionListener = listener;
        return this;
    }

    /**
     * Conversion data is built on the device from the referrer link and a preferences flag, then
     * posted to the listener; the real SDK gets it from AppsFlyer's servers.
     */
    public void start(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer_stand_in", Context.MODE_PRIVATE);
        boolean firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).apply();
        final Map<String, Object> data = new HashMap<>();
        data.put("is_first_launch", firstLaunch);
        String link = installReferrerLink;
        if (link == null) {
            data.put("af_status", "Organic");
        } else {
            data.put("af_status", "Non-organic");
            Uri uri = Uri.parse(link);
            for (String name : uri.getQueryParameterNames()) {
                data.put(name, uri.getQueryParameter(name));
            }
        }
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onConversionDataSuccess(data);
                }
            });
        }
    }

    /**
     * Only records the event in memory; the real SDK sends it to AppsFlyer.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        synchronized (EVENTS) {
            EVENTS.add(new AbstractMap.SimpleImmutableEntry<>(eventName, eventValues));
        }
    }
}
