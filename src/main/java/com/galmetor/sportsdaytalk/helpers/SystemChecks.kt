package com.galmetor.sportsdaytalk.helpers

import android.content.Context
import android.os.PowerManager

/**
 * True when the app is not exempt from battery optimisation, so the system may hold back its
 * background work (radio, schedule fetches, pushes).
 */
fun isBatteryOptimizationOn(context: Context): Boolean {
    val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    return !powerManager.isIgnoringBatteryOptimizations(context.packageName)
}
