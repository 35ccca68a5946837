/*
 * Installs a process-wide uncaught exception handler that writes a text report to a file named by
 * the time in milliseconds, under the Crash folder of the external cache. The report holds build,
 * device, user and stack trace details. The handler then hands the exception to the handler that
 * was installed before it. Installing also starts an upload pass over saved logs. A file is
 * deleted only when the server answers code 0, so a log from a crash is sent on a later start, and
 * failed uploads are retried then.
 */
package com.valmelor.global.gamesdk.proguard.crash

import android.content.Context
import android.os.Build
import android.text.format.DateFormat
import android.util.Log
import com.valmelor.global.gamesdk.SdkBuild
import com.valmelor.global.gamesdk.proguard.api.ApiClient
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.device.AppVersion
import com.valmelor.global.gamesdk.proguard.device.LocaleUtils
import com.valmelor.global.gamesdk.proguard.device.DeviceInfo
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.PrintWriter
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal class CrashReporter {

  companion object {

    private const val TAG: String = "Crash"

    private const val CRASH_DIR_NAME: String = "Crash"

    private const val BUFFER_SIZE: Int = 8192

    fun install(context: Context) {
      // The CrashHandler is built before it is set as the default, so it captures the previous
      // handler.
      Thread.setDefaultUncaughtExceptionHandler(CrashHandler(context))
      // 处理历史上传失败的崩溃日志
      CrashUploader(context).uploadCrashLogs()
    }
  }

  private class CrashHandler(
    private val context: Context
  ) : Thread.UncaughtExceptionHandler {

    /**
     * Holds whatever handler was the default before this one, or null if there was none.
     */
    private var defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

    private val cpuAbi: String
      get() = if (Build.VERSION.SDK_INT >= 21) {
        // On API 21 and above, the first entry of SUPPORTED_ABIS is the device's preferred ABI.
        Build.SUPPORTED_ABIS[0]
      } else {
        @Suppress("DEPRECATION") Build.CPU_ABI
      }

    private fun writeCrashLog(tr: Throwable) {

      val crashDate = DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())

      val logFile = createLogFile()

      PrintWriter(
        BufferedWriter(FileWriter(logFile))
      ).use { writer ->
        writer.println("ValmeLorGlobalSDK-General Crashed.")
        writer.println("Date: $crashDate")
        val userProfile = AppCache.getUserProfileOrNull()
        if (userProfile != null) {
          writer.println("Login User ID: ${userProfile.userId}")
        }
        writer.println("SDK version: ${SdkBuild.getVersionName()} ---- ${SdkBuild.getVersionCode()}")
        writer.println("APP version: ${AppVersion.getVersionName(context)} ---- ${AppVersion.getVersionCode(context)}")
        writer.println("Android Version: ${Build.VERSION.SDK_INT}")
        writer.println("Vendor: ${Build.MANUFACTURER}")
        writer.println("Model: ${Build.MODEL}")
        writer.println("Lang: ${LocaleUtils.getLocaleTag(context)}")
        writer.println("CPU ABI: $cpuAbi")
        writer.println()
        tr.printStackTrace(writer)
        writer.flush()
      }

      Log.d(TAG, "Crash log written in ${logFile.path}.")
    }

    private fun createLogFile(): File {
      // Upload later reads this same folder, so both sides must use the same path.
      val crashDir = File(context.externalCacheDir, CRASH_DIR_NAME)
      if (!crashDir.exists()) {
        crashDir.mkdirs()
      }
      return File(crashDir, "${System.currentTimeMillis()}.log")
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
      Log.d(TAG, "开始写入崩溃日志")
      // Write failures are caught so the exception still reaches the previous handler.
      try {
        writeCrashLog(e) // 保存
      } catch (exception: Exception) {
        Log.e(TAG, "崩溃日志写入失败", exception)
      }
      // With no previous handler, the process exits with status 0.
      defaultHandler?.uncaughtException(t, e) ?: exitProcess(0)
    }
  }

  private class CrashUploader(
    private val context: Context
  ) {

    /**
     * Files under 8192 bytes are sent whole, and larger ones only up to their first 8192 bytes.
     */
    private fun readFileContent(f: File): String = if (f.length() < BUFFER_SIZE) {
      f.readText() // 对于小文件，直接读取（文件内部会完成关闭操作）
    } else {
      // 对于大文件，从头读取 BUFFER_SIZE 个字节
      val bytes = ByteArray(BUFFER_SIZE)
      val fis = FileInputStream(f)
      fis.read(bytes)
      fis.close()
      String(bytes)
    }

    /**
     * Returns at once, and the file and network work runs on the IO dispatcher.
     */
    fun uploadCrashLogs() = GlobalScope.launch {
      val crashDir = File(context.externalCacheDir, CRASH_DIR_NAME)
      if (!crashDir.exists()) {
        return@launch
      }
      // For example, RELEASE "13" with SDK_INT 33 gives "13(33)".
      val os = "${Build.VERSION.RELEASE}(${Build.VERSION.SDK_INT})"
      val model = DeviceInfo.getModelWithRelease()
      val deferred = async(Dispatchers.IO) {
        // A null listing, as for an unreadable folder, uploads nothing.
        val files = crashDir.listFiles() ?: return@async
        for (file in files) {
          try {
            val content = readFileContent(f = file)
            // execute() blocks, so files are sent one at a time.
            val response = ApiClient.apiService.reportCrash(log = content, model = model, version = os).execute()
            if (response.isSuccessful) {
              val entity = response.body()
              // A failed request or any other code keeps the file for the next start.
              if (entity?.code == 0) {
                Log.d(TAG, "Upload crash log success.")
                file.delete() // 删除该日志文件
              }
            }
          } catch (e: Exception) {
            // Each file's error is caught on its own, so one bad file does not stop the rest.
            e.printStackTrace()
          }
        }
      }
      deferred.start()
    }
  }
}
