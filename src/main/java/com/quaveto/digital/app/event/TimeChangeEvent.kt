package com.quaveto.digital.app.event

/** The trip's counted time in ms, posted every second while it runs. */
class TimeChangeEvent(val totalTime: Long)
