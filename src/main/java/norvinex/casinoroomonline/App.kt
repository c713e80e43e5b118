/*
 * Starts AppsFlyer attribution with the key from resources and a listener that only logs
 * conversion and attribution results. It then initialises Repository so that activities can read
 * the stored URL.
 */
package norvinex.casinoroomonline

import android.app.Application
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import timber.log.Timber

class App: Application() {
    override fun onCreate() {
        super.onCreate()

        val conversionListener: AppsFlyerConversionListener? = object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
                Timber.d(" onConversionDataSuccess")
                conversionData?.forEach { Timber.d("onInstallConversionDataLoaded: ${it.key}=${it.value}") }
            }

            override fun onConversionDataFail(errorMessage: String?) { Timber.w("onConversionDataFail: $errorMessage") }

            override fun onAppOpenAttribution(conversionData: MutableMap<String, String>?) {
                Timber.d(" onAppOpenAttribution")
                conversionData?.forEach { Timber.d("onAppOpenAttribution: ${it.key}=${it.value}") }
            }

            override fun onAttributionFailure(errorMessage: String?) { Timber.w("onAttributionFailure: $errorMessage") }
        }
        // init registers the key and listener before start begins tracking on the next line.
        AppsFlyerLib.getInstance().init(getString(R.string.af_key), conversionListener, this)
        AppsFlyerLib.getInstance().setDebugLog(false)
        AppsFlyerLib.getInstance().start(this)

        // Repository must be initialised here, before any activity calls getNewUrl, or its
        // lateinit preferences field would throw.
        Repository.init(this)
    }
}
