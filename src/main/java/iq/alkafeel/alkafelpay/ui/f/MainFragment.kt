/*
 * Drives the wallet's main screen. It shows the balance and wallet number from the activity-shared
 * MainViewModel login data. Taps on the feature buttons and on an account popup menu are routed to
 * the host activity through SectionsMenuInteractionListener. onCreateView binds the views, and
 * onViewCreated wires the clicks, builds the popup and the one-time showcase tour, then observes
 * login. A swipe runs refresh(), which observes a fresh reLogin() result. The host is attached as
 * listener in onAttach and dropped in onDetach, and the popup lives from onViewCreated until
 * onDestroyView.
 */
package iq.alkafeel.alkafelpay.ui.f

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.transition.TransitionManager
import cn.pedant.SweetAlert.SweetAlertDialog
import iq.alkafeel.alkafelpay.R
import iq.alkafeel.alkafelpay.model.Customer
import iq.alkafeel.alkafelpay.model.Wallet
import iq.alkafeel.alkafelpay.response.RequestState
import iq.alkafeel.alkafelpay.ui.MainActivity
import iq.alkafeel.alkafelpay.utils.Dialogs
import iq.alkafeel.alkafelpay.utils.dimBehind
import iq.alkafeel.alkafelpay.utils.makeGone
import iq.alkafeel.alkafelpay.utils.makeVisible
import iq.alkafeel.alkafelpay.viewModel.MainViewModel
import iq.alkafeel.common.DensityUtils
import iq.alkafeel.common.Toasts
import iq.alkafeel.common.ui.TextViewBold
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import uk.co.deanwild.materialshowcaseview.IShowcaseListener
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig

class MainFragment : Fragment() {

    // Views
    lateinit var progressBar: View
    lateinit var balance: TextViewBold
    lateinit var walletNumber: TextView
    lateinit var payButton: View
    lateinit var personIcon: View
    lateinit var notificationButton: LinearLayout
    lateinit var reportsButton: LinearLayout
    lateinit var childrenButton: LinearLayout
    lateinit var transferButton: LinearLayout
    lateinit var sellCentersButton: LinearLayout
    lateinit var benefitsButton: LinearLayout
    /**
     * Scene root for every beginDelayedTransition call, so only changes inside it, such as the
     * progress bar showing or hiding, are animated.
     */
    lateinit var balanceContainer: LinearLayout
    lateinit var refreshLayout: SwipeRefreshLayout


    /**
     * sharedViewModel() already returns a Lazy, so this property is a Lazy of a Lazy and callers
     * go through mainViewModel.value. Koin scopes the model to the activity, so other fragments of
     * the same activity see the same login data.
     */
    val mainViewModel by lazy { sharedViewModel<MainViewModel>() }
    /**
     * Built in setUpAccountMenu during onViewCreated; onDestroyView dismisses it, so it must have
     * been created by then or the lateinit access throws.
     */
    lateinit var popupWindow: PopupWindow

    // Listener
    var sectionsMenuInteractionListener: SectionsMenuInteractionListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The cast requires the layout's root to be a SwipeRefreshLayout; it is kept as
        // refreshLayout for the pull-to-refresh gesture.
        val layout = inflater.inflate(R.layout.fragment_main2, container, false) as SwipeRefreshLayout

        refreshLayout = layout
        personIcon = layout.findViewById(R.id.accountIcon)
        balanceContainer = layout.findViewById(R.id.balanceContainer)
        balance = layout.findViewById(R.id.balance)
        walletNumber = layout.findViewById(R.id.walletNumber)
        progressBar = layout.findViewById(R.id.progressBar)

        // all feature buttons
        payButton = layout.findViewById(R.id.payIconContainer)
        notificationButton = layout.findViewById(R.id.main_notification)
        sellCentersButton = layout.findViewById(R.id.main_sellCenters)
        transferButton = layout.findViewById(R.id.main_transfer)
        benefitsButton = layout.findViewById(R.id.main_benefits)
        reportsButton = layout.findViewById(R.id.main_reports)
        childrenButton = layout.findViewById(R.id.main_children)

        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Click handlers, the account popup and the showcase are set up before observing, so the
        // first emitted login state finds every view already wired.
        setUpViews()
        // --------------------------
        // view model observing
        // --------------------------
        mainViewModel.value.login.observe(viewLifecycleOwner , Observer{res->
            when(res.state){
                // SUCCESS hides the progress bar even when customer or wallet is missing; the
                // early return only skips filling in the values.
                RequestState.SUCCESS->{
                    // beginDelayedTransition has to run before the visibility change so that the
                    // change inside balanceContainer is animated.
                    TransitionManager.beginDelayedTransition(balanceContainer)
                    progressBar.makeGone()
                    val customer = res.data?.customer
                    val wallet = res.data?.wallet
                    if(customer == null || wallet== null)return@Observer
                    setViewVals(customer, wallet)
                }
                RequestState.LOADING->{
                    TransitionManager.beginDelayedTransition(balanceContainer)
                    progressBar.makeVisible()
                }
                // LOCAL fills in values but leaves the progress bar as it is, so a bar shown by an
                // earlier LOADING stays until a SUCCESS or other state hides it.
                RequestState.LOCAL->{
                    val customer = res.data?.customer
                    val wallet = res.data?.wallet
                    if(customer == null || wallet== null)return@Observer
                    setViewVals(customer, wallet)
                }
                else -> {
                    val customer = res.data?.customer
                    val wallet = res.data?.wallet
                    // Any other state still shows the data when both parts are present, and ends
                    // the loading.
                    if(customer != null && wallet != null) setViewVals(customer, wallet)
                    TransitionManager.beginDelayedTransition(balanceContainer)
                    progressBar.makeGone()
                }
            }
        })
        // Each pull calls refresh, which observes a new LiveData from reLogin().
        refreshLayout.setOnRefreshListener { refresh() }

    }
    /**
     * Pay uses its own listener class, while the other feature buttons forward to the host
     * listener and do nothing when none is attached, since the calls are null-safe. Buttons
     * disabled by setViewVals do not fire these handlers.
     */
    private fun setUpViews(){

        setUpAccountMenu()
        // set up menu feature buttons interactions :-)
        payButton.setOnClickListener(PayButtonClickListener(this))
        notificationButton.setOnClickListener { sectionsMenuInteractionListener?.notifications() }
        sellCentersButton.setOnClickListener { sectionsMenuInteractionListener?.sellCenters() }
        transferButton.setOnClickListener { sectionsMenuInteractionListener?.transfer() }
        benefitsButton.setOnClickListener { sectionsMenuInteractionListener?.benefits() }
        reportsButton.setOnClickListener { sectionsMenuInteractionListener?.reports() }
        childrenButton.setOnClickListener { sectionsMenuInteractionListener?.children() }
        setupShowCase()
    }
    /**
     * Observes the LiveData from reLogin() with viewLifecycleOwner, so the observer ends with the
     * view. LOADING shows the progress bar. BAD and ERROR show the message as an error toast, hide
     * the bar and stop the refresh spinner, while SUCCESS only stops the spinner. States other
     * than these four are ignored.
     */
    internal fun refresh(){
        mainViewModel.value.reLogin().observe(viewLifecycleOwner,Observer{ res->
            when(res.state){
                RequestState.SUCCESS->{
                    refreshLayout.isRefreshing = false
                }
                RequestState.LOADING->{
                    TransitionManager.beginDelayedTransition(balanceContainer)
                    progressBar.makeVisible()
                }
                RequestState.BAD->{
                    Toasts.error(activity,res.message!!)
                    progressBar.makeGone()
                    refreshLayout.isRefreshing = false

                    val state = res.data?.state
                    // A BAD result whose state code is -4 also calls hardLogout, but only when the
                    // host is a MainActivity; any other host skips it through the safe cast.
                    if(state!=null && state.code == -4){
                        (activity as? MainActivity)?.hardLogout()
                    }

                }
                RequestState.ERROR->{
                    Toasts.error(activity,res.message!!)
                    progressBar.makeGone()
                    refreshLayout.isRefreshing = false
                }
            }
        })
    }

    /**
     * The tour runs only while the preference keyed by this class's simple name is false. The flag
     * is set to true before the sequence starts, so the tour is not shown again even if it is
     * interrupted.
     */
    private fun setupShowCase() {
        val sharedPreferences = get<SharedPreferences>()
        // getBoolean defaults to false, so when the key has never been written the tour is shown.
        val shown = sharedPreferences.getBoolean(this::class.java.simpleName, false)
        if (!shown) {
            sharedPreferences.edit().putBoolean(this::class.java.simpleName, true).apply()

            //three lines to config settings
            val config = ShowcaseConfig()
            // A delay of 0 shows each step without waiting before it appears.
            config.delay = 0
            config.setRenderOverNavigationBar(true)
            config.setSkipText(getString(R.string.ShowCase_skip))


            val sequence = MaterialShowcaseSequence(activity)
            sequence.setConfig(config)

            // Steps appear in the order added: the balance first, then the feature buttons, with
            // the account icon last.
            sequence
                .addSequenceItem(balance,getString(R.string.ShowCase_balance), getString(R.string.ShowCase_Next))
                .addSequenceItem(payButton,getString(R.string.ShowCase_payIcon), getString(R.string.ShowCase_Next))
                .addSequenceItem(notificationButton,getString(R.string.ShowCase_notifications), getString(R.string.ShowCase_Next))
                .addSequenceItem(sellCentersButton, getString(R.string.ShowCase_sellCenters), getString(R.string.ShowCase_Next))
                .addSequenceItem(transferButton,getString(R.string.ShowCase_transfer), getString(R.string.ShowCase_Next))
                .addSequenceItem(benefitsButton,getString(R.string.ShowCase_benefits), getString(R.string.ShowCase_Next))
                .addSequenceItem(reportsButton,getString(R.string.ShowCase_reports), getString(R.string.ShowCase_Next))
                .addSequenceItem(childrenButton,getString(R.string.ShowCase_children), getString(R.string.ShowCase_Next))
                .addSequenceItem(requireView().findViewById<AppCompatImageView>(R.id.accountIcon),getString(R.string.ShowCase_accountIcon), "", "انهاء")

            MaterialShowcaseView.Builder(activity)
                .setContentText(getString(R.string.ShowCase_accountIcon))
                .setDismissText("")
                .setTarget(requireView().findViewById<AppCompatImageView>(R.id.accountIcon))
                .renderOverNavigationBar()
                .setSequence(true)
                .setListener(
                    object : IShowcaseListener {
                        override fun onShowcaseDismissed(showcaseView: MaterialShowcaseView) {
                            sharedPreferences.edit().putBoolean(this::class.java.simpleName, false)
                        }

                        override fun onShowcaseDisplayed(showcaseView: MaterialShowcaseView) {

                        }
                    }
                )

            //Start
            sequence.start()
        }
    }

    /**
     * Menu entries are found by child index 0 to 11 of la_account_menu, so reordering the layout's
     * children would bind handlers to the wrong entries. The four lambda handlers close the popup
     * before forwarding to the host listener.
     */
    private fun setUpAccountMenu() {
        val accountLayout =
            LayoutInflater.from(activity).inflate(R.layout.la_account_menu, null) as LinearLayout
        val aboutMe = accountLayout.getChildAt(0)
        val children = accountLayout.getChildAt(1)
        val notification = accountLayout.getChildAt(2)
        val reclamations = accountLayout.getChildAt(3)
        val aboutUs = accountLayout.getChildAt(4)
        val rechargeCategories = accountLayout.getChildAt(5)
        val myPurchases = accountLayout.getChildAt(6)
        val terms = accountLayout.getChildAt(7)
        val logout = accountLayout.getChildAt(8)

        aboutUs.setOnClickListener {
            popupWindow.dismiss()
            sectionsMenuInteractionListener?.aboutApp()
        }
        aboutMe.setOnClickListener {
            popupWindow.dismiss()
            sectionsMenuInteractionListener?.aboutAccount()
        }

        notification.setOnClickListener {
            popupWindow.dismiss()
            sectionsMenuInteractionListener?.notifications()
        }

        children.setOnClickListener {
            popupWindow.dismiss()
            sectionsMenuInteractionListener?.children()
        }

        rechargeCategories.setOnClickListener(CardCategoriesClickListener(this))
        myPurchases.setOnClickListener(CardPurchasesClickListener(this))
        terms.setOnClickListener(TermsClickListener(this))
        logout.setOnClickListener(LogoutClickListener(this))
        accountLayout.getChildAt(9).setOnClickListener(ChangePinClick(this))
        accountLayout.getChildAt(10).setOnClickListener(ChangePasswordClick(this))
        accountLayout.getChildAt(11).setOnClickListener(DeactivateClickListener(this))
        // The popup is 150dp wide and as tall as its content. It is focusable (the last argument),
        // so it takes focus while open.
        popupWindow = PopupWindow(
            accountLayout, DensityUtils.dp2px(150).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT, true
        )
        // A background drawable together with isOutsideTouchable lets a touch outside the popup
        // close it.
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.isOutsideTouchable = true
        popupWindow.setTouchInterceptor(NoopTouchListener)
        personIcon.setOnClickListener {
            // Offsets are dp converted to pixels. Shifting 122dp left and 8dp up from the icon's
            // bottom-left places the 150dp wide menu so its right edge lies 28dp past the icon's
            // left edge (150 − 122).
            popupWindow.showAsDropDown(
                personIcon,
                -DensityUtils.dp2px(122).toInt(),
                -DensityUtils.dp2px(8).toInt()
            )
            popupWindow.dimBehind()
        }
    }


    /**
     * The balance text joins balance2 and currency2 with a space, e.g. 2500 and IQD give "2500
     * IQD". Sections are restricted only when the customer has a parent. Then benefits, children
     * and transfer are disabled, while reports and notifications are disabled when their flag is 0
     * and enabled for any other value. For a customer without a parent, no button state is
     * changed.
     */
    private fun setViewVals(customer: Customer, wallet: Wallet) {
        balance.text = "${wallet.balance2} ${wallet.currency2}"
        walletNumber.text = wallet.number
        if (customer.parent != null) {
            // sub accounts get a restricted set of sections
            benefitsButton.setEnabled(false)
            disableMenuIcon(benefitsButton)
            childrenButton.setEnabled(false)
            disableMenuIcon(childrenButton)
            transferButton.setEnabled(false)
            disableMenuIcon(transferButton)
            if (customer.reports == 0) {
                reportsButton.setEnabled(false)
                disableMenuIcon(reportsButton)
            } else {
                reportsButton.setEnabled(true)
                enableMenuIcon(reportsButton)
            }
            if (customer.notifications == 0) {
                notificationButton.setEnabled(false)
                disableMenuIcon(notificationButton)
            } else {
                notificationButton.setEnabled(true)
                enableMenuIcon(notificationButton)
            }
        }
    }

    /**
     * Expects the icon as child 0 and the title as child 1 of the button, otherwise the casts
     * throw. Only the look changes here; the caller sets the enabled state.
     */
    private fun disableMenuIcon(menuIcon: LinearLayout) {
        val iconView = menuIcon.getChildAt(0) as AppCompatImageView
        val titleView = menuIcon.getChildAt(1) as AppCompatTextView
        ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(Color.LTGRAY))
        titleView.setTextColor(Color.LTGRAY)
    }

    /**
     * Clearing the tint list restores the image's own colors, and the title goes back to
     * R.color.mainViewFont.
     */
    private fun enableMenuIcon(menuIcon: LinearLayout) {
        val iconView = menuIcon.getChildAt(0) as AppCompatImageView
        val titleView = menuIcon.getChildAt(1) as AppCompatTextView
        ImageViewCompat.setImageTintList(iconView, null)
        titleView.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.mainViewFont
            )
        )
    }

    /**
     * On API 23 and above, returns whether the app may write system settings. When it may not, it
     * also shows a confirm dialog and returns false without waiting for the answer. Below API 23
     * it returns true.
     */
    private fun checkSystemWritePermission(): Boolean {
        var retVal = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retVal = Settings.System.canWrite(context)
            if (!retVal) Dialogs.confirm(
                requireActivity(),
                "تأكيد",
                "يجب رفع اضاءة الهاتف الى اعلى درجة لمسح الQR بشكل اسرع, هل تريد السماح للتطبيق برفع الاضائة تلقائيا؟",
                object : Dialogs.ConfirmDialogListener {
                    override fun onYes(dialog: SweetAlertDialog): Boolean {
                        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        // The package: URI opens the write-settings screen for this app.
                        intent.data = Uri.parse("package:" + activity!!.packageName)
                        startActivity(intent)
                        return true
                    }

                    override fun onNo(dialog: SweetAlertDialog): Boolean {
                        return true
                    }
                }
            )
        }
        return retVal
    }

    // Side menu sections interaction listener
    interface SectionsMenuInteractionListener {
        fun aboutAccount()
        fun aboutApp()
        fun children()
        fun benefits()
        fun reports()
        fun notifications()
        fun transfer()
        fun sellCenters()
        fun cardsCategories()
        fun cardsPurchases()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement SectionsMenuInteractionListener; if it does not, this
        // cast throws when the fragment is attached.
        this.sectionsMenuInteractionListener = context as SectionsMenuInteractionListener?
    }

    /**
     * The account menu is closed with the view, so an open menu does not outlive it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        popupWindow.dismiss()
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the null-safe calls in the click handlers do nothing once the fragment has
        // left its host.
        sectionsMenuInteractionListener = null
    }
}
