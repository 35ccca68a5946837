/*
 * Offers two static ways to run work: runOnIoThread hands a task to a shared pool of up to five
 * background threads, and runOnUiThread posts it to the main thread's looper. Both go through the
 * one instance built when the class loads.
 */
package com.valmelor.globalsdk.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 常用的线程快捷方式。
 */
@Keep
public final class ThreadExecutor {

    private static final ThreadExecutor sInstance = new ThreadExecutor();

    private final Executor ioExecutor;
    private final Executor uiExecutor;

    private ThreadExecutor() {
        // At most 5 tasks run at once; further tasks wait in the queue for a free thread. Idle
        // threads end after a minute.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                5,
                5,
                60L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>()
        );
        // Lets even the five core threads end after the 60-second idle time, so an unused pool
        // holds no threads.
        executor.allowCoreThreadTimeOut(true);
        ioExecutor = executor;
        uiExecutor = new MainThreadExecutor();
    }

    public static void runOnIoThread(@NonNull Runnable runnable) {
        sInstance.ioExecutor.execute(runnable);
    }

    public static void runOnUiThread(@NonNull Runnable runnable) {
        sInstance.uiExecutor.execute(runnable);
    }

    private static class MainThreadExecutor implements Executor {

        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable runnable) {
            // Posting queues the task even when called on the main thread, so it runs after the
            // current message finishes, not at once.
            handler.post(runnable);
        }
    }
}
