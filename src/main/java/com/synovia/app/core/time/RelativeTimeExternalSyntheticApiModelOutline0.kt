package com.synovia.app.core.time

import android.app.NotificationChannel

/**
 * Static helpers with no state.
 */
class RelativeTimeExternalSyntheticApiModelOutline0 {
  companion object {
    @JvmStatic
    inline fun noOp() {
    }
    /**
     * NotificationChannel exists only from API 26, so callers must check the SDK level first.
     */
    @JvmStatic
    inline fun createChannel(id: String, name: CharSequence, importance: Int) = NotificationChannel(id, name, importance)
  }
}
