package com.quaveto.digital

import android.os.Looper
import com.quaveto.digital.app.view.Fragments.AnalogSpeedoMeter
import com.quaveto.digital.app.view.Fragments.DigitalSpeedoMeter
import org.robolectric.Shadows.shadowOf
import java.time.Duration

fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

/** Robolectric keeps static state between tests: drop the meters that one test's MainActivity held. */
fun resetMeters() {
    for (meter in listOf(AnalogSpeedoMeter::class.java, DigitalSpeedoMeter::class.java)) {
        meter.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }
}
