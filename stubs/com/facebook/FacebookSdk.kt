// Stand-in for the Facebook SDK's FacebookSdk (facebook-core): answers from the running application's context.
package com.facebook

import android.content.Context
import java.io.File

object FacebookSdk {
    @JvmStatic fun getApplicationContext(): Context =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context

    @JvmStatic fun getCacheDir(): File = getApplicationContext().cacheDir
}
