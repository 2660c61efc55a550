/*
 * Wraps the NotificationChannel constructor in a static helper, next to an empty one.
 */
package com.synovia.app.platform.notify

import android.app.NotificationChannel

class NotificationChannels {
  companion object {
    @JvmStatic
    inline fun noOp() {
    }
    @JvmStatic
    inline fun createChannel(id: String, name: CharSequence, importance: Int) = NotificationChannel(id, name, importance)
  }
}
