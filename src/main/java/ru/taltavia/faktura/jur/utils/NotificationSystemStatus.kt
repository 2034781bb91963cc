package ru.taltavia.faktura.jur.utils

/**
 * What the system allows of the app's notifications; toString() is the value sent to analytics.
 */
sealed class NotificationSystemStatus {
    object AllEnabled : NotificationSystemStatus() {
        override fun toString() = "all_enabled"
    }

    object AllDisabled : NotificationSystemStatus() {
        override fun toString() = "all_disabled"
    }

    /** [channels]: ids of the disabled channels, comma separated. */
    class PartiallyDisabled(val channels: String) : NotificationSystemStatus() {
        override fun toString() = "partially_disabled: $channels"
    }
}
