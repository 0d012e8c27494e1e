// Stand-in for Fabric (io.fabric.sdk.android): keeps the kits it was started with and starts each; nothing is sent anywhere.
package io.fabric.sdk.android

import android.content.Context

abstract class Kit {
    abstract fun onStart(context: Context)
}

class Fabric private constructor(val context: Context, val kits: List<Kit>) {
    companion object {
        @Volatile var instance: Fabric? = null
            private set

        @JvmStatic fun with(context: Context, vararg kits: Kit): Fabric = synchronized(this) {
            instance ?: Fabric(context.applicationContext ?: context, kits.toList()).also { f ->
                instance = f
                f.kits.forEach { it.onStart(f.context) }
            }
        }
    }
}
