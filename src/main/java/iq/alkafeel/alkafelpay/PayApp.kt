/*
 * Application setup that runs once per process. Inside LeakCanary's analyzer process it stops at
 * once. Otherwise it installs LeakCanary, forces an English default locale, turns off Crashlytics
 * for non-release builds, starts Koin, and makes sure an "iid" value exists in the Koin-provided
 * SharedPreferences. Koin has to start first because those preferences come from its root scope.
 */
package iq.alkafeel.alkafelpay

import android.app.Application
import android.content.SharedPreferences
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.leakcanary.LeakCanary
import iq.alkafeel.alkafelpay.di.appModule
import iq.alkafeel.alkafelpay.di.repoModule
import iq.alkafeel.alkafelpay.di.viewModelModule
import java.util.Locale
import java.util.UUID
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin

class PayApp : Application () {

    override fun onCreate() {
        super.onCreate()
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return
        }
        LeakCanary.install(this)
        // Normal app init code...

        Locale.setDefault(Locale.ENGLISH)
        // A build type such as "debug" turns collection off; "release", or any name ending in it,
        // keeps the default.
        if(!BuildConfig.BUILD_TYPE.endsWith("release"))
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false)
        startKoin{
            androidLogger()
            androidContext(this@PayApp)
            modules(listOf(appModule, repoModule, viewModelModule))
        }

        val preferences = getKoin().rootScope.get<SharedPreferences>()
        val iidAvailable = preferences.getString("iid",null)
        // Only a launch with no stored value writes a new random UUID; later launches keep that
        // one. apply saves asynchronously.
        if (iidAvailable == null){
            preferences.edit().putString("iid", UUID.randomUUID().toString()).apply()
        }



    }


}
