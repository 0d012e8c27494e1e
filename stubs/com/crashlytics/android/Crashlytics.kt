// Stand-in for Crashlytics (com.crashlytics.android): once started, logs uncaught exceptions locally and passes them on; sends nothing.
package com.crashlytics.android

import android.content.Context
import android.util.Log
import io.fabric.sdk.android.Kit

class Crashlytics : Kit() {
    override fun onStart(context: Context) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            Log.e("Crashlytics", "Uncaught exception in ${thread.name}", e)
            previous?.uncaughtException(thread, e)
        }
    }
}
