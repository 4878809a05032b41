/*
 * Holds one read-only boolean, check, with no other state or behavior.
 */
package com.quaveto.digital.app.model

class EventUnits constructor(
    val check: Boolean
)
