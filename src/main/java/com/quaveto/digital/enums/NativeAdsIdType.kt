/*
 * Ties each native ad slot to its ad unit string resource.
 */
package com.quaveto.digital.enums

import com.quaveto.digital.hudspeedometer.gps.odometer.distancemeter.R

enum class NativeAdsIdType(val adUnitId: Int) {
    SPLASH_NATIVE_AM(R.string.admob_native_id)
}
