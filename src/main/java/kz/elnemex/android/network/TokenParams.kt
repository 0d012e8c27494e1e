/*
 * Groups fourteen required string values into a single data class, so they get value-based
 * equality, copy and toString.
 */
package kz.elnemex.android.network

/**
 * Each property is a non-null var, so all must be given at construction; reassigning one later
 * changes the equals and hashCode results.
 */
data class TokenParams(
        var udid: String,
        var pushToken: String,
        var model: String,
        var platform: String,
        var osVersion: String,
        var idfa: String,
        var locale: String,
        var applicationPackageName: String,
        var applicationVersion: String,
        var externalToken: String,
        var externalType: String,
        var installId: String,
        var appsflyerId: String,
        var oneSignalPushToken: String
)
