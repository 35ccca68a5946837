/*
 * Hosts SDK screens in a plain FragmentActivity whose behavior comes from an ActivityDelegate.
 * start stores the factory in a static weak reference and launches the activity. onCreate reads
 * that reference and asks the factory for a delegate bound to this activity, and every later
 * lifecycle callback forwards to the delegate after the superclass call. Because the reference is
 * weak, the caller must keep the factory strongly reachable until onCreate runs. Otherwise the
 * activity comes up without a delegate and only the superclass behavior remains.
 */
package com.valmelor.globalsdk.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

@Keep
public class AgentActivity extends FragmentActivity {

    private static final String KEY_EXTRAS = "EXTRAS";

    private static WeakReference<ActivityDelegateFactory> sActivityDelegateFactory;
    private ActivityDelegate mDelegate;
    private WeakReference<ActivityDelegateFactory> mFactoryRef;


    /**
     * 启动 AgentActivity
     *
     * @param context   {@link Context}
     * @param factory   {@link ActivityDelegateFactory} 创建与Agent Activity绑定 {@link ActivityDelegate}
     */
    @PluginApi
    @Keep
    public static void start(@NonNull Context context,
                             @NonNull ActivityDelegateFactory factory) {

        start(context, factory, null);
    }


    /**
     * 启动 AgentActivity
     *
     * @param context   {@link Context}
     * @param factory   {@link ActivityDelegateFactory} 创建与Agent Activity绑定 {@link ActivityDelegate}
     * @param extra     {@link Bundle}
     */
    @PluginApi
    @Keep
    public static void start(@NonNull Context context,
                             @NonNull ActivityDelegateFactory factory,
                             @Nullable Bundle extra) {

        // Each start replaces the previous factory, so if two starts happen before either activity
        // is created, both instances get the newest factory.
        sActivityDelegateFactory = new WeakReference<>(factory);

        Intent intent = new Intent(context, AgentActivity.class);

        if (extra != null) {
            // A null extra leaves the intent without the EXTRAS entry.
            intent.putExtra(KEY_EXTRAS, extra);
        }

        // NEW_TASK lets the context be an Application or other non-Activity context, which Android
        // requires for startActivity; setFlags replaces any flags already on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The reference object itself is saved, not the factory, so onDestroy can compare it by
        // identity with the static field.
        mFactoryRef = sActivityDelegateFactory;
        if (sActivityDelegateFactory != null && sActivityDelegateFactory.get() != null) {
            mDelegate = sActivityDelegateFactory.get().create(this);
        }

        if (mDelegate != null) {
            mDelegate.onCreate();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mDelegate != null) {
            mDelegate.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (mDelegate != null) {
            mDelegate.onRestart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mDelegate != null) {
            mDelegate.onStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mDelegate != null) {
            mDelegate.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mDelegate != null) {
            mDelegate.onPause();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mDelegate != null) {
            mDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDelegate != null) {
            mDelegate.onDestroy();
        }

        // The shared factory is dropped only when this activity finishes and no newer start has
        // replaced it, so an instance recreated after a configuration change, or one a pending
        // start opens, still finds its factory.
        if (isFinishing() && sActivityDelegateFactory != null && sActivityDelegateFactory == mFactoryRef) {
            sActivityDelegateFactory.clear();
            sActivityDelegateFactory = null;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so pressing back never finishes the activity by
        // itself; the delegate decides, and with no delegate back does nothing.
        if (mDelegate != null) {
            mDelegate.handleOnBackPressed();
        }
    }
}
