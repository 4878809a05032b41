/*
 * Lists the two connection states, CONNECTED and DISCONNECTED, with no other data.
 */
package com.quaveto.digital.app.model

enum class Connection {
    CONNECTED,
    DISCONNECTED
}
