/*
 * Shows short toasts from a Context or Fragment, given a string resource or plain text; every
 * overload ends in one private helper.
 */
package com.valmelor.global.gamesdk.proguard.ui

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

fun Context.toast(@StringRes resId: Int) {
    makeAndShowToast(getString(resId))
}

fun Context.toast(message: String) {
    makeAndShowToast(message)
}

fun Fragment.toast(@StringRes resId: Int) {
    // requireContext throws if the fragment isn't attached to a context.
    requireContext().makeAndShowToast(getString(resId))
}

fun Fragment.toast(message: String) {
    requireContext().makeAndShowToast(message)
}

private fun Context.makeAndShowToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
