/*
 * Runs a fixed list of initializers in order on the main dispatcher, each one only after its
 * declared dependencies have been initialized depth first. Every visit builds a new instance by
 * reflection, so a class that is both listed and named as a dependency runs more than once.
 */
package com.valmelor.global.gamesdk.proguard.activation

import android.content.Context
import android.os.SystemClock
import com.valmelor.global.gamesdk.proguard.device.XkLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AppInitializer(private val context: Context) {
    fun runInitializers() {
        val initializers = listOf(
            GaidInitializer::class.java,
            DeviceInfoInitializer::class.java,
            ActivateReporter::class.java,
            EmptyInitializer::class.java
        )
        val startTime = SystemClock.elapsedRealtime()
        GlobalScope.launch(Dispatchers.Main) {
            initializers.forEach {
                initializeComponent(it)
            }
        }
        // This measures only the time taken to launch the coroutine, because the initializers run
        // later, so the logged figure leaves out their work.
        val elapsedTime = SystemClock.elapsedRealtime() - startTime
        XkLog.debug("Do AppInitializer elapsed $elapsedTime ms")
    }

    private suspend fun initializeComponent(component: Class<out Initializer>) {
        if (!Initializer::class.java.isAssignableFrom(component)) {
            return
        }
        val initializer = component.getDeclaredConstructor().newInstance()
        val dependencies = initializer.dependencies()
        for (dependency in dependencies) {
            initializeComponent(dependency)
        }

        initializer.initialize(context)
    }

}
