/*
 * Replaces the fragment in an activity's container through one committed transaction.
 */
package com.valmelor.global.gamesdk.proguard.ui

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

fun FragmentActivity.replace(
    @IdRes containerViewId: Int,
    fragment: Fragment,
    addToBack: Boolean = false
) {
    supportFragmentManager.beginTransaction().apply {
        // The back-stack entry is named by the fragment's simple class name; without addToBack,
        // Back won't bring back the previous fragment.
        if (addToBack) addToBackStack(fragment.javaClass.simpleName)
        replace(containerViewId, fragment)
    }.commit()
}
