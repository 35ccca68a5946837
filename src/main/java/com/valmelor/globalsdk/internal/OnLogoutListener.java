/*
 * Single-method callback that PluginHost.addOnLogoutListener accepts for logout events.
 */
package com.valmelor.globalsdk.internal;

import androidx.annotation.Keep;

@PluginApi
@Keep
public interface OnLogoutListener {

    /**
     * 出现登出事件
     */
    void onLogout();
}
