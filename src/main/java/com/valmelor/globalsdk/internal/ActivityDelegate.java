/*
 * Base class whose hooks AgentActivity calls from its matching lifecycle callbacks; every hook is
 * an empty default, so subclasses override only what they need, and handleOnBackPressed replaces
 * the activity's own back handling.
 */
package com.valmelor.globalsdk.internal;

import android.content.Intent;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

/**
 * SDK将维护一个Activity的生命周期，对应Android平台的Activity生命周期
 * 具体请查阅{@link AgentActivity}
 */
@PluginApi
@Keep
public abstract class ActivityDelegate {

    protected void onCreate() {

    }

    protected void onStart() {

    }

    protected void onRestart() {

    }

    protected void onStop() {

    }

    protected void onResume() {

    }

    protected void onPause() {

    }


    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

    }

    protected void handleOnBackPressed() {

    }

    protected void onDestroy() {

    }
}
