/*
 * Reports a game role without blocking the caller: reportRole copies RoleInfo fields into a string
 * map and hands it to ApiClient.apiService.updateGameRole inside a coroutine, returning the Job.
 */
package com.valmelor.global.gamesdk.internal

import com.valmelor.global.gamesdk.RoleInfo
import com.valmelor.global.gamesdk.proguard.api.ApiClient
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RoleReporter {

    fun reportRole(roleInfo: RoleInfo): Job {
        // GlobalScope ties the request to no lifecycle, so it outlives the caller unless the
        // returned Job is cancelled.
        return GlobalScope.launch {
            val map: Map<String, String> = mapOf(
                "dataType" to "${roleInfo.behavior.value}",
                "game_uid" to roleInfo.userId,
                "roleid" to roleInfo.id,
                "rolename" to roleInfo.name,
                "rolelevel" to "${roleInfo.level}",
                "serverid" to roleInfo.serverId,
                "servername" to roleInfo.serverName,
                "coin_num" to "${roleInfo.virtualCurrencyAmount}"
            )
            // Failures are printed and swallowed, so the Job still completes normally.
            try {
                ApiClient.apiService.updateGameRole(map)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }
}
