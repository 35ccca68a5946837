/*
 * Checks the rules under the login calls without any screen: how request parameters are signed and
 * encrypted, and how server answers and IO errors become ApiResult values. It also checks that
 * login events compare by user only, and that ObservableValue hands each new value to one observer
 * with no replay.
 */
package com.valmelor.global.gamesdk.login

import android.content.pm.PackageManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.google.gson.Gson
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.SdkTestBase
import com.valmelor.global.gamesdk.internal.XX
import com.valmelor.global.gamesdk.internal.ui.ObservableValue
import com.valmelor.global.gamesdk.internal.ui.login.LoginSuccessEvent
import com.valmelor.global.gamesdk.proguard.api.ApiResponse
import com.valmelor.global.gamesdk.proguard.api.ApiResult
import com.valmelor.global.gamesdk.proguard.api.RequestSigner
import com.valmelor.global.gamesdk.proguard.api.toNetworkError
import com.valmelor.global.gamesdk.proguard.api.toResult
import com.valmelor.global.gamesdk.proguard.model.UserProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import java.io.IOException
import java.security.MessageDigest

class LoginRulesTest : SdkTestBase() {

    @Test
    fun requestIsSignedThenEncrypted() {
        // XK_APP_ID and XK_APP_KEY come from the manifest metadata; the test needs them to rebuild
        // what the signer must send.
        val meta = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
        // The empty email checks that empty values are left out.
        val data = RequestSigner().buildSignedParams(app, mapOf("username" to "bob", "password" to "p4ss", "email" to ""))
        // decryptAes must yield an &-joined query; each pair is split at its first =.
        val sent = XX.decryptAes(data).split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
        // The password is encrypted once more on its own inside the query.
        assertEquals("p4ss", XX.decryptDes(sent["password"]!!))
        assertEquals(meta.getInt("XK_APP_ID").toString() to "2", sent["game_id"] to sent["channel_id"])
        assertFalse("email" in sent)
        // The sign is the md5 of the sorted query (plain password) and the app key.
        val query = (sent - "sign" + ("password" to "p4ss")).toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        val md5 = MessageDigest.getInstance("MD5").digest((query + meta.getString("XK_APP_KEY")).toByteArray())
        // %02x gives two lower-case hex digits per byte, so the sign is 32 characters long.
        assertEquals(md5.joinToString("") { "%02x".format(it) }, sent["sign"])
    }

    @Test
    fun answersAndNetworkErrorsBecomeResults() {
        // Code 0 is success and carries the data; a non-zero code such as 1037 becomes a Failure
        // keeping code and message.
        assertEquals("x", (ApiResponse(0, "", "x").toResult() as ApiResult.Success).data)
        val refused = ApiResponse(1037, "expired", null).toResult() as ApiResult.Failure
        assertEquals(1037 to "expired", refused.code to refused.error)
        // An IOException maps to code -1 with the network_error string.
        val offline = IOException().toNetworkError()
        assertEquals(-1 to app.getString(R.string.network_error), offline.code to offline.error)
    }

    @Test
    fun loginEventsAreEqualByUser() {
        fun profile(id: String) = Gson().fromJson("""{"userid":"$id"}""", UserProfile::class.java)
        val event = LoginSuccessEvent(profile("7"), true, "Facebook", true)
        // The flags differ from the defaults, yet the events are equal and hash alike, because
        // both profiles hold userid 7.
        assertEquals(event, LoginSuccessEvent(profile("7")))
        assertEquals(event.hashCode(), LoginSuccessEvent(profile("7")).hashCode())
        // The same flags with another user id make the events unequal.
        assertNotEquals(event, LoginSuccessEvent(profile("8"), true, "Facebook", true))
    }

    @Test
    fun observableValueDeliversEachValueOnce() {
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override fun getLifecycle(): Lifecycle = registry
        }
        // RESUMED makes both observers active at once.
        owner.registry.currentState = Lifecycle.State.RESUMED
        val value = ObservableValue<Int>()
        val got = mutableListOf<Int>()
        value.observe(owner) { got += it }
        value.value = 1
        // A later observer gets no replay, and a new value reaches one observer only.
        value.observe(owner) { got += it }
        value.value = 2
        // Had 2 reached both observers, got would hold it twice.
        assertEquals(listOf(1, 2), got)
    }
}
