/*
 * Extends MutableLiveData so that each value set is passed to observers at most once. setValue
 * raises a pending flag, and the wrapped observer runs only if it can clear that flag, so the
 * first delivery consumes it. An observer that re-subscribes therefore does not get the old value
 * again. clear() goes through setValue, so observers receive null as a new event.
 */
package com.valmelor.global.gamesdk.internal.ui

import android.util.Log

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import java.util.concurrent.atomic.AtomicBoolean

class ObservableValue<T : Any?> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Every observer shares the one flag, so only the first observer to run gets each value.
        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }
        super.observe(owner, Observer { value ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value)
            }
        })
    }

    @MainThread
    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }

    @MainThread
    fun clear() {
        value = null
    }

    companion object {
        private const val TAG = "SingleLiveEvent"
    }
}
