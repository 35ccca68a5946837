/*
 * Tests the FAQ screen and the helpers that build its address: AppCredentials reads the game id
 * and app key from manifest meta-data, and LocaleUtils gives the locale tag. The FAQ test checks
 * the loaded URL, then how back presses walk the WebView history before the screen closes.
 */
package com.valmelor.global.gamesdk.account

import android.content.ContextWrapper
import android.content.pm.PackageInfo
import android.content.res.Configuration
import android.webkit.WebView
import android.widget.FrameLayout
import com.valmelor.global.gamesdk.GameSdk
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.SdkTestBase
import com.valmelor.global.gamesdk.internal.ui.FAQActivity
import com.valmelor.global.gamesdk.proguard.config.AppCredentials
import com.valmelor.global.gamesdk.proguard.device.LocaleUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Locale

class FaqTest : SdkTestBase() {

    @Test
    fun launchFaqLoadsTheGamesFaqAndGoesBackThroughItsPages() {
        GameSdk.launchFAQ()
        val intent = shadowOf(app).nextStartedActivity
        val faq = Robolectric.buildActivity(FAQActivity::class.java, intent).setup().get()
        // The screen adds its WebView as the first child of the container.
        val webView = faq.findViewById<FrameLayout>(R.id.web_view_container).getChildAt(0) as WebView
        val url = "https://api.faq-service.example/faq?game_id=10086&lang=${LocaleUtils.getLocaleTag(app)}"
        // The address carries the game id and the current locale tag.
        assertEquals(url, shadowOf(webView).lastLoadedUrl)

        // The page and then an answer the player opens enter the history (the shadow keeps none itself).
        listOf(url, "$url#answer-3").forEach(shadowOf(webView)::pushEntryToHistory)
        faq.onBackPressed()
        assertEquals(url, webView.url)
        assertFalse(faq.isFinishing)
        // No earlier page remains, so this back press closes the screen.
        faq.onBackPressed()
        assertTrue(faq.isFinishing)
    }

    @Test
    fun appCredentialsCacheManifestValuesAndNameMissingOnes() {
        // A game whose manifest lacks the SDK's meta-data, read before anything is cached.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.other.game" })
        // Meta-data reads through this context go to the installed package, which declares none.
        val bare = object : ContextWrapper(app) { override fun getPackageName() = "com.other.game" }
        AppCredentials::class.java.run {
            // The earlier start already cached both values; 0 and null mark them as not yet read,
            // so the next calls go to the manifest.
            getDeclaredField("cachedAppId").apply { isAccessible = true }.setInt(null, 0)
            getDeclaredField("cachedAppKey").apply { isAccessible = true }.set(null, null)
        }
        assertEquals("未在 AndroidManifest.xml 文件中配置 XK_APP_ID 参数",
            assertThrows(IllegalStateException::class.java) { AppCredentials.getAppId(bare) }.message)
        assertEquals("未在 AndroidManifest.xml 文件中配置 XK_APP_KEY 参数",
            assertThrows(IllegalStateException::class.java) { AppCredentials.getAppKey(bare) }.message)

        // Once read from the game's manifest, the values are kept.
        assertEquals("10086", AppCredentials.getAppId(app))
        assertEquals("example-app-key-5f3c", AppCredentials.getAppKey(app))
        // The cached values win even for a context whose manifest has none.
        assertEquals("10086", AppCredentials.getAppId(bare))
        assertEquals("example-app-key-5f3c", AppCredentials.getAppKey(bare))
    }

    @Test
    fun localeTagIsLanguageRCountry() {
        fun tag(locale: Locale) =
            LocaleUtils.getLocaleTag(app.createConfigurationContext(Configuration().apply { setLocale(locale) }))
        // The tag is the language, "-r", then the country; without a country it ends in "-r", as
        // with German.
        assertEquals("pt-rBR", tag(Locale("pt", "BR")))
        assertEquals("de-r", tag(Locale("de")))
    }
}
