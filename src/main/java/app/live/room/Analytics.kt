/*
 * Writes each event name and its properties as one info log line.
 */
package app.live.room

import android.util.Log

/** Stand-in for the analytics service: each event goes to the log. */
object Analytics {
    fun track(name: String, props: Map<String, Any>) {
        Log.i("Analytics", "$name $props")
    }
}
