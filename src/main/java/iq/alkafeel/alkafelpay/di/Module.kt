/*
 * Declares the Koin graph in three modules. appModule builds the shared infrastructure: the
 * Retrofit service, the OkHttp client, Gson, preferences and the Room database. repoModule builds
 * one singleton repository per feature on top of RemoteSource and DB, and viewModelModule builds
 * view models from those repos. Resolution runs downward: a view model asks for a repo, the repo
 * pulls the RemoteSource singleton, and that pulls the OkHttpClient and Gson singletons. Each
 * get() is resolved when a definition is first built, so all three modules have to be loaded into
 * the same Koin context.
 */
package iq.alkafeel.alkafelpay.di

import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.preference.PreferenceManager
import android.provider.Settings
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.google.gson.GsonBuilder
import iq.alkafeel.alkafelpay.PayApp
import iq.alkafeel.alkafelpay.repo.BenefitsRepo
import iq.alkafeel.alkafelpay.repo.CardsRepo
import iq.alkafeel.alkafelpay.repo.CustomerRepo
import iq.alkafeel.alkafelpay.repo.LoginRepo
import iq.alkafeel.alkafelpay.repo.NotificationsRepo
import iq.alkafeel.alkafelpay.repo.SellCentersRepo
import iq.alkafeel.alkafelpay.repo.SubAccountsRepo
import iq.alkafeel.alkafelpay.repo.TransactionsRepo
import iq.alkafeel.alkafelpay.repo.WalletsRepo
import iq.alkafeel.alkafelpay.source.DB
import iq.alkafeel.alkafelpay.source.RemoteSource
import iq.alkafeel.alkafelpay.utils.CrashUtils
import iq.alkafeel.alkafelpay.utils.Int2BooleanTypeAdapter
import iq.alkafeel.alkafelpay.utils.Json2StringTypeAdapter
import iq.alkafeel.alkafelpay.utils.LoggingInterceptor
import iq.alkafeel.alkafelpay.utils.UserAgentInterceptor
import iq.alkafeel.alkafelpay.viewModel.BenefitsViewModel
import iq.alkafeel.alkafelpay.viewModel.CardAmountsViewModel
import iq.alkafeel.alkafelpay.viewModel.CardCatsViewModel
import iq.alkafeel.alkafelpay.viewModel.CardPurchasesViewModel
import iq.alkafeel.alkafelpay.viewModel.LoginViewModel
import iq.alkafeel.alkafelpay.viewModel.MainViewModel
import iq.alkafeel.alkafelpay.viewModel.NotificationsViewModel
import iq.alkafeel.alkafelpay.viewModel.SellCentersViewModel
import iq.alkafeel.alkafelpay.viewModel.SubAccountsViewModel
import iq.alkafeel.alkafelpay.viewModel.TransactionViewModel
import iq.alkafeel.alkafelpay.viewModel.TransactionsViewModel
import iq.alkafeel.alkafelpay.viewModel.TransferViewModel
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

val appModule = module {

    // Built once, on first request. The payments.url property is read at that moment, so changing
    // it later only takes effect after a new Koin graph is started.
    single {
        // Retrofit requires the base URL to end with "/". Endpoint paths in RemoteSource are
        // resolved against it.
        val url = System.getProperty("payments.url", "https://payments.example/mobile/")
        val builder = Retrofit.Builder().baseUrl(url)
        val okHttpClient = get<OkHttpClient>()
        // Scalars is added before Gson so plain String and primitive bodies are read as raw text.
        // Retrofit uses the first converter that accepts a type.
        builder.client(okHttpClient)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(get()))
            .build()
            .create(RemoteSource::class.java)
    }

    // Built once. A failed read of the secure setting is logged and replaced by an empty name, so
    // that read alone does not stop the client from being built.
    single {
        // the device's bluetooth name goes into the user agent; empty if it can't be read
        val name: String = try {
            Settings.Secure.getString(get<PayApp>().contentResolver, "bluetooth_name")
        } catch (e: Exception) {
            CrashUtils.logCrash(e); ""
        }
        // request logging and the http inspector are only attached to debuggable builds
        val debuggable = (get<PayApp>().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        val builder = OkHttpClient.Builder()
        if (debuggable) builder.addInterceptor(LoggingInterceptor())
        // Interceptors run in the order added, so the logger sees each request before the user
        // agent is set, and Chucker sees it after.
        builder.addInterceptor(UserAgentInterceptor(name))
        if (debuggable) builder.addInterceptor(ChuckerInterceptor(get<PayApp>()))
        // With these values a connection attempt gives up after 5 s, and a read that waits more
        // than 30 s for data fails.
        builder
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    single {
        // Boolean::class.java is the primitive boolean, so only non-null Boolean fields go through
        // Int2BooleanTypeAdapter. Nullable Boolean? fields use Gson's default. Retrofit converts
        // with this same Gson instance.
        GsonBuilder().registerTypeAdapter(
            Boolean::class.java,
            Int2BooleanTypeAdapter()
        )
            .registerTypeAdapter(
                String::class.java,
                Json2StringTypeAdapter()
            )
            .create()
    }

    // This cast throws ClassCastException unless the Koin android context is the PayApp
    // application.
    factory { androidContext() as PayApp }

    // The explicit type lets get<SharedPreferences>() resolve this binding.
    single<SharedPreferences> {
        // The default preferences of the app context. MainViewModel receives this same instance.
        PreferenceManager.getDefaultSharedPreferences(androidContext())
    }

    single {
        // Called once per Koin graph. Every repo and MainViewModel share the database it returns.
        DB.getDatabase(androidContext())
    }

}

/**
 * Each repo is a singleton that shares the single RemoteSource and DB instances above.
 */
val repoModule = module {

    // The named arguments bind by parameter name, so reordering a repo's constructor parameters
    // does not break these calls, but renaming them does.
    single {
        BenefitsRepo(remoteSource = get(), db = get())
    }

    single {
        CustomerRepo(remoteSource = get(), db = get())
    }

    single {
        WalletsRepo(remoteSource = get(), db = get())
    }

    single {
        LoginRepo(remoteSource = get(), db = get())
    }


    single {
        TransactionsRepo(remoteSource = get(), db = get())
    }


    single {
        SellCentersRepo(remoteSource = get(), db = get())
    }

    single {
        NotificationsRepo(remoteSource = get(), db = get())
    }

    single {
        SubAccountsRepo(remoteSource = get(), db = get())
    }

    single {
        CardsRepo(remoteSource = get(), db = get())
    }

}

val viewModelModule = module {

    // Koin's viewModel entries create one instance per ViewModelStore owner, and that instance
    // survives configuration changes. The repos passed in are the shared singletons.
    viewModel { LoginViewModel(loginRepo = get()) }

    // MainViewModel is the only view model given the app, preferences and database directly,
    // besides two repos.
    viewModel { MainViewModel(payApp = get(), loginRepo = get(), customerRepo = get(), sharedPreferences = get(), db = get()) }

    viewModel { TransactionsViewModel(repo = get()) }

    viewModel { TransactionViewModel(repo = get()) }

    // TransferViewModel calls RemoteSource directly, with no repo in between.
    viewModel { TransferViewModel(remoteSource = get()) }

    viewModel { SubAccountsViewModel(repo = get()) }

    viewModel { NotificationsViewModel(repo = get()) }

    viewModel { SellCentersViewModel(repo = get()) }

    viewModel { BenefitsViewModel(repo = get()) }

    viewModel { CardCatsViewModel(repo = get()) }

    viewModel { CardAmountsViewModel(repo = get()) }

    viewModel { CardPurchasesViewModel(repo = get()) }

}
