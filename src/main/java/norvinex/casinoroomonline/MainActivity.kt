/*
 * Hosts one WebView that loads either the URL stored in Repository or the fixed default site, with
 * the AppsFlyer ID and the Firebase instance ID added as query parameters. Links whose host ends
 * with one of a fixed set of domains, and mailto links, are handed to an external app. The first
 * page that finishes loading has its query removed and is saved as the URL for later launches. The
 * activity also enqueues AnalyticsWorker as a unique six-hour periodic job.
 */
package norvinex.casinoroomonline

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.work.BackoffPolicy
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.appsflyer.AppsFlyerLib
import com.google.firebase.iid.FirebaseInstanceId
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_main.*
import timber.log.Timber

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val originalUrl = Uri.parse("https://casinoroom.online")
        // newUrl is read only once, here. A URL saved during this session takes effect on the next
        // launch.
        val newUrl = if (Repository.getNewUrl() != null) Uri.parse(Repository.getNewUrl()) else null
        val context = this
        // Because the site's own hosts are in this list, links tapped inside it leave the WebView.
        // The first loadUrl call does not pass through shouldOverrideUrlLoading.
        val domainsOpenViaBrowser = listOfNotNull(
            "netent-static.casinomodule.com",
            "gtly.to",
            "unbouncepages.com",
            originalUrl.host ?: "",
            newUrl?.host,
        )
        webView.settings.apply {
            loadsImagesAutomatically = true
            allowFileAccess = true
            javaScriptEnabled = true
            builtInZoomControls = true
            displayZoomControls = false
            domStorageEnabled = true
            databaseEnabled = true
            mediaPlaybackRequiresUserGesture = false
            setSupportZoom(true)
        }
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                urlString: String?
            ): Boolean {
                val uri = Uri.parse(urlString)
                // Matching uses endsWith, so a subdomain such as a.unbouncepages.com also matches
                // its listed domain.
                if ((urlString ?: "").startsWith("mailto:") || domainsOpenViaBrowser.any { uri.host?.endsWith(it) == true }) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
                    try {
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                    // Returning true stops the WebView from loading the URL, even when no app
                    // could handle the intent.
                    return true
                }
                return super.shouldOverrideUrlLoading(view, urlString)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                if (Repository.getNewUrl().isNullOrEmpty()) {
                    Repository.setNewUrl(Uri.parse(url).buildUpon().clearQuery().toString())
                }
            }
        }
        webView.webChromeClient = WebChromeClient()
        webView.clearCache(false)
        // Loading waits for the instance ID request to complete. If it fails, null is passed as
        // the gacid value.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener{ loadUrl((newUrl ?: originalUrl), if (it.isSuccessful) it.result?.id else null) }

        val periodicWork =
            PeriodicWorkRequestBuilder<AnalyticsWorker>(6L, TimeUnit.HOURS)
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    10000L,
                    TimeUnit.MILLISECONDS
                )
                .build()

        // KEEP leaves a job that is already scheduled untouched, so recreating the activity does
        // not reset its period or backoff.
        WorkManager.getInstance(applicationContext).enqueueUniquePeriodicWork(
            "analytics_work",
            ExistingPeriodicWorkPolicy.KEEP,
            periodicWork
        )
    }

    private fun loadUrl(uri: Uri, cId: String?) {
        val url = uri
            .buildUpon()
            .appendQueryParameter("afid",  AppsFlyerLib.getInstance().getAppsFlyerUID(this))
            .appendQueryParameter("gacid", cId)
            .build().toString()

        webView.loadUrl(url)
        Timber.d("Url=$url")
    }

    override fun onBackPressed() {
        if (webView.canGoBack())
            webView.goBack()
        else
            super.onBackPressed()
    }
}
