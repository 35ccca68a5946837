// Stand-in for Meta Audience Network SDK: initialisation that needs nothing.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public static class InitSettingsBuilder {
        /**
         * Does nothing here; the real call initializes the SDK.
         */
        public void initialize() {
        }
    }
}
