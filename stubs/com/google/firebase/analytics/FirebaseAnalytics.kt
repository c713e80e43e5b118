// Stand-in for Firebase Analytics (not served, and its servers can't be had here): logEvent writes each event with its params to the Android log.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics {
    fun logEvent(name: String, params: Bundle?) {
        Log.i("FirebaseAnalytics", "logEvent $name, params=$params")
    }

    object Event {
        const val SIGN_UP = "sign_up"
        const val PURCHASE = "purchase"
    }

    object Param {
        const val VALUE = "value"
        const val CURRENCY = "currency"
        const val TRANSACTION_ID = "transaction_id"
    }

    companion object {
        /**
         * Ignores context and returns a new instance each call; Firebase returns one shared
         * instance.
         */
        fun getInstance(context: Context) = FirebaseAnalytics()
    }
}
