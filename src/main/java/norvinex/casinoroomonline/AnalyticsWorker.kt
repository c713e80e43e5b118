/*
 * Pulls a JSON array of pending events from a pixels server, keyed by this install's AppsFlyer ID,
 * and logs each one to Firebase Analytics as a sign-up or purchase. Ids of handled events are kept
 * in private preferences, so later periodic runs skip them. Any exception while fetching or
 * parsing ends the run with a retry, and WorkManager reschedules it under the backoff set by the
 * code that enqueued it.
 */
package norvinex.casinoroomonline

import android.content.Context
import androidx.core.os.bundleOf
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import timber.log.Timber

class AnalyticsWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    private val prefs by lazy { context.getSharedPreferences("prefs_analytics", Context.MODE_PRIVATE) }

    /**
     * Each assignment writes the whole set back to preferences. Reading gives an empty set when
     * nothing has been stored yet.
     */
    private var eventIdsSent: Set<String>
        get() = prefs.getStringSet("event_ids", setOf()) ?: setOf()
        set(value) { prefs.edit().putStringSet("event_ids", value).apply() }

    override fun doWork(): Result {
        Timber.d("doWork: start")
        var conn: HttpURLConnection? = null

        try {
            val afid = AppsFlyerLib.getInstance().getAppsFlyerUID(applicationContext)
            Timber.d("doWork: affid=$afid")
            // The JVM system property pixels.server can override the base address. Otherwise the
            // default base is used.
            val url = "${System.getProperty("pixels.server", "http://203.0.113.10")}/api/data/pixels?afid=$afid"
            Timber.d("doWork: url=$url")

            conn = URL(url).openConnection() as HttpURLConnection

            val data = conn.inputStream.bufferedReader().readText()
            val jsonArray = JSONArray(data)

            Timber.d("doWork: jsonArray=$jsonArray")

            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.optJSONObject(i) ?: continue
                val eventType: String = obj.optString("EventType") ?: continue
                val id: String = obj.optString("Id") ?: continue

                // Ids are checked before an event is logged, so each one reaches Firebase at most
                // once across runs, even if the server keeps returning it.
                if (id in eventIdsSent) continue

                when (eventType) {
                    "signup" -> {
                        // Send sign up
                        FirebaseAnalytics.getInstance(applicationContext).logEvent(FirebaseAnalytics.Event.SIGN_UP, null)
                        Timber.d("doWork: sign_up sent")
                    }

                    "conversion" -> {
                        // Send purchase
                        val value: Double = obj.optString("Value")?.toDoubleOrNull() ?: continue
                        val currency: String = obj.optString("Currency") ?: continue
                        FirebaseAnalytics.getInstance(applicationContext).logEvent(FirebaseAnalytics.Event.PURCHASE, bundleOf(
                            FirebaseAnalytics.Param.VALUE to value,
                            FirebaseAnalytics.Param.CURRENCY to currency,
                            FirebaseAnalytics.Param.TRANSACTION_ID to id,
                        ))
                        Timber.d("doWork: purchase (value=$value, currency=$currency, transaction_id=$id) sent")
                    }

                    else -> {
                        Timber.w("doWork: unknown eventType=$eventType")
                    }
                }

                // Unknown event types also reach this line. They are marked as handled and are not
                // warned about again.
                eventIdsSent += id
            }

            Timber.d("doWork: success")
            return Result.success()
        } catch (ex: Exception) {
            Timber.e(ex, "doWork failure")
            // Ids recorded before the failure stay recorded, so a retry only handles the remaining
            // events.
            return Result.retry()
        } finally {
            conn?.disconnect()
        }
    }
}
