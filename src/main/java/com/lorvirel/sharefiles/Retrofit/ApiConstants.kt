/*
 * Keeps fixed app values in a companion object. The private ones can only be read through their
 * getters, while OS and TYPE are compile-time constants used directly.
 */
package com.lorvirel.sharefiles.Retrofit

class ApiConstants {
    companion object {
        private var APP_ID = "111222"
        private var secretKey = "12345678"
        const val OS = "1"
        private var osType = "1"
        private var appType = "1"
        const val TYPE = "Banner Ads"

        fun getAppId(): String {
            return APP_ID
        }

        fun getSecretKey(): String {
            return secretKey
        }

        fun getOsType(): String {
            return osType
        }

        fun getAppType(): String {
            return appType
        }
    }
}
