/*
 * Hosts the signed-in app screen and shows every section as a fragment inside R.id.mainFrame. On
 * create it registers a local broadcast receiver and watches the stored login. A valid stored
 * login puts MainFragment in place as the base screen. It then opens any screen asked for by the
 * launch intent. When not arriving from login, it also checks the session with the server through
 * reLogin. Menu and list callbacks push detail fragments onto the back stack above that base
 * screen. hardLogout clears the session and database and returns to LoginActivity. The receiver is
 * unregistered in onDestroy.
 */
package iq.alkafeel.alkafelpay.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import iq.alkafeel.alkafelpay.R
import iq.alkafeel.alkafelpay.model.NotificationTypes
import iq.alkafeel.alkafelpay.response.RequestState
import iq.alkafeel.alkafelpay.ui.f.AboutAccount
import iq.alkafeel.alkafelpay.ui.f.AboutAppFragment
import iq.alkafeel.alkafelpay.ui.f.BenefitsFragment
import iq.alkafeel.alkafelpay.ui.f.CardAmountsFragment
import iq.alkafeel.alkafelpay.ui.f.CardCategoriesFragment
import iq.alkafeel.alkafelpay.ui.f.CardPurchasesFragment
import iq.alkafeel.alkafelpay.ui.f.MainFragment
import iq.alkafeel.alkafelpay.ui.f.NotificationsFragment
import iq.alkafeel.alkafelpay.ui.f.SellCentersFragment
import iq.alkafeel.alkafelpay.ui.f.SubAccountFragment
import iq.alkafeel.alkafelpay.ui.f.SubAccountsFragment
import iq.alkafeel.alkafelpay.ui.f.TransactionFragment
import iq.alkafeel.alkafelpay.ui.f.TransactionsFragment
import iq.alkafeel.alkafelpay.ui.f.TransferFragment
import iq.alkafeel.alkafelpay.utils.CrashUtils
import iq.alkafeel.alkafelpay.utils.FragmentsInteractionListener
import iq.alkafeel.alkafelpay.viewModel.MainViewModel
import iq.alkafeel.common.Toasts

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : AppCompatActivity() , MainFragment.SectionsMenuInteractionListener,
    FragmentsInteractionListener {

    /**
     * Supplied by Koin and scoped to this activity, so it is shared by both login observers and
     * hardLogout.
     */
    val mainViewModel : MainViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resizes the window when the keyboard opens, so input fields in the hosted fragments stay
        // visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setContentView(R.layout.activity_main)

        val filter = IntentFilter()
        // Both broadcast actions go through the same showNotification routing as the launch
        // intent, so a notification received while this screen is open opens its fragment here.
        filter.addAction("com.alkafeel.alkafelpay.TransactionDetails")
        filter.addAction("com.alkafeel.alkafelpay.NotificationDetails")
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationBroadcastReceiver, filter)

        // Arriving straight from login means the server session is fresh: the current login is
        // emitted and the FCM token sent right away, with no reLogin round trip.
        if (intent.hasExtra("fromLogin")){
            mainViewModel.login.observe(this, Observer { response ->
                if (response.state == RequestState.LOCAL){
                    // A stored login needs both a customer and a wallet; if either is missing, the
                    // session is unusable and the user is logged out.
                    if (response.data?.customer != null && response.data?.wallet != null) {
                        mainViewModel.emitCurrentLogin()
                          mainViewModel.sendFcmToken()
                        setFragment(MainFragment())

                          // Runs after setFragment, so a requested detail screen is added on top
                          // of MainFragment and going back returns to it.
                          showNotification(intent)
                      }else {
                          hardLogout()
                      }
                }
            })
        }else {
            mainViewModel.login.observe(this, Observer { localResponse ->
                if (localResponse.state == RequestState.LOCAL) {
                    if (localResponse.data?.customer != null && localResponse.data?.wallet != null) {
                        // The main screen is shown from cached data first, and the server check
                        // below runs behind it.
                        setFragment(MainFragment())

                        showNotification(intent)
                        mainViewModel.reLogin().observe(this, Observer { apiResponse ->
                            if (apiResponse.state == RequestState.SUCCESS){
                                  mainViewModel.sendFcmToken()
                              }
                            // A network-level ERROR only shows a toast, so the user stays signed
                            // in offline on cached data.
                            if (apiResponse.state == RequestState.ERROR){
                                Toasts.error(this,apiResponse.message ?: "فشل التحميل, تحقق من الاتصال بشبكة الانترنت")
                            }else if (apiResponse.state == RequestState.BAD) {
                            Toasts.error(this, apiResponse.message ?: "فشل التحميل, تحقق من الاتصال بشبكة الانترنت")
                                // For a BAD response only state codes -4 and -7 force a logout; 0
                                // and any other code leave the session as it is.
                                when (apiResponse.data?.state?.code) {
                                    0 -> {}
                                    -4 , -7 -> hardLogout()
                                }
                            }
                        })
                    }else {
                        hardLogout()
                    }
                }
            })
        }
    }

    private fun showNotification(intent: Intent){
        // A missing action means nothing is opened, and ACTION_MAIN is an ordinary launch.
        val action = intent.getStringExtra("action") ?: return
        if (action == Intent.ACTION_MAIN) return
        if (action == Intent.ACTION_VIEW){
            val url = intent.getStringExtra("dataString") ?: return
            // Only "kwallet:" followed by exactly 16 characters is accepted, so 8 + 16 = 24;
            // substring(8) then yields the 16-character account used to prefill a transfer.
            if (url.length != 24 || !url.startsWith("kwallet:")) return
            val account = url.substring(8)
            addFragment(TransferFragment.newInstance(account))
            return
        }
        // Actions that NotificationTypes does not map to Notification or Transaction are ignored.
        // A missing or non-numeric "id" opens transaction 0.
        when(NotificationTypes.fromAction(action)){
            NotificationTypes.Notification -> addFragment(NotificationsFragment())
            NotificationTypes.Transaction -> addFragment(TransactionFragment.newInstance(intent.getStringExtra("id")?.toLongOrNull() ?: 0))
            else -> {}
        }
    }


    /**
     * Registered in onCreate and removed in onDestroy, so broadcasts are routed only while this
     * activity exists.
     */
    val notificationBroadcastReceiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            this@MainActivity.showNotification(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationBroadcastReceiver)
    }

    /**
     * Replaces the content without a back stack entry, so this fragment becomes the base screen.
     * An exception from the transaction is discarded and the current screen stays.
     */
    protected fun setFragment(fragment: Fragment) {
        try {
            supportFragmentManager.beginTransaction().replace(R.id.mainFrame, fragment).commit()
        }catch (e:Exception){ }
    }

    /**
     * Stacks the fragment over the current one with a back stack entry, so Back or onBack removes
     * it with the slide-out animation.
     */
    protected fun addFragment(fragment: Fragment){
        try {
            supportFragmentManager.beginTransaction().setCustomAnimations(
                R.anim.slide_from_right, R.anim.slide_to_right,
                R.anim.slide_from_right, R.anim.slide_to_right
            )
                .add(R.id.mainFrame,fragment).addToBackStack(null).commit()
       }catch (e:Exception){ }
    }

    /**
     * Popping inclusively with a null name clears every added fragment, leaving only the base
     * fragment set by setFragment. Failures are printed and sent to CrashUtils.
     */
    protected fun backStackAllFragments() {
        try {
            val fm = supportFragmentManager
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
            CrashUtils.logCrash(e)
        }
    }

    /**
     * Each menu callback pushes a fresh section fragment with addFragment, so sections stack and
     * unwind in order.
     */
    override fun aboutAccount() {
        addFragment(AboutAccount())
    }

    override fun aboutApp() {
        addFragment(AboutAppFragment())
    }

    override fun notifications() {
        addFragment(NotificationsFragment())
    }

    override fun sellCenters() {
        addFragment(SellCentersFragment())
    }

    override fun transfer() {
        addFragment(TransferFragment())
    }

    override fun benefits() {
        addFragment(BenefitsFragment())
    }

    override fun reports() {
        addFragment(TransactionsFragment())
    }

    override fun children() {
        addFragment(SubAccountsFragment())
    }

    override fun cardsCategories() {
        addFragment(CardCategoriesFragment())
    }

    override fun cardsPurchases() {
        addFragment(CardPurchasesFragment())
    }

    /**
     * The DB reset runs on IO in GlobalScope, so it is not cancelled when finish() destroys this
     * activity. Finishing keeps Back from returning to the signed-out main screen.
     */
    fun hardLogout(){
        mainViewModel.logout(false)
        val intent = Intent(this@MainActivity, LoginActivity::class.java)
        GlobalScope.launch(Dispatchers.IO) {  mainViewModel.resetDB() }
        startActivity(intent)
        finish()
    }

    /**
     * The id is ignored; only the topmost back stack entry is removed.
     */
    override fun onBack(id: Int) {
        supportFragmentManager.popBackStack()
    }

    /**
     * List-click callbacks open the detail screen for the clicked item's id on top of the list.
     */
    override fun onSubAccountClicked(id: Long) {
        addFragment(SubAccountFragment.newInstance(id))
    }

    override fun onTransactionClicked(id: Long) {
        addFragment(TransactionFragment.newInstance(id))
    }

    override fun onCardCategoryClicked(id: Long) {
        addFragment(CardAmountsFragment.instance(id))
    }
}
