/*
 * Shows the signed-in customer's wallet details, read once from the activity-shared MainViewModel,
 * and on first visit walks the user through them with a showcase tour. onCreateView inflates the
 * layout and caches the views in lateinit fields, and onViewCreated must run after it to fill
 * them. The labels and the wallet's QR image are filled only when both customer and wallet are
 * present. The QR bitmap is built off the main thread and handed to Glide on the main thread. The
 * tour runs whether or not data was shown, and a SharedPreferences flag records that it has been
 * started.
 */
package iq.alkafeel.alkafelpay.ui.f

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import iq.alkafeel.alkafelpay.R
import iq.alkafeel.alkafelpay.utils.CopyAndShareUtils
import iq.alkafeel.alkafelpay.utils.FragmentsInteractionListener
import iq.alkafeel.alkafelpay.utils.QRUtils
import iq.alkafeel.alkafelpay.viewModel.MainViewModel
import iq.alkafeel.common.DensityUtils
import iq.alkafeel.common.ui.TextView

import java.text.DecimalFormat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.core.KoinComponent

import uk.co.deanwild.materialshowcaseview.IShowcaseListener
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig

/*
* this fragment shows information about the customer's wallet
* it uses MainViewModel to get data
* */


class AboutAccount : Fragment(), KoinComponent {
    /**
     * Resolved by Koin at activity scope, so this fragment reads the same customer and wallet that
     * sibling fragments of the host activity set.
     */
    val mainViewModel : MainViewModel by sharedViewModel()
    lateinit var backIcon: View
    lateinit var nameTextView: TextView
    lateinit var walletNumber: TextView
    lateinit var typeTextView: TextView
    lateinit var parentTextView: TextView
    lateinit var exchangeLimitTextView: TextView

    lateinit var copyIcon : View
    lateinit var qrImageView : ImageView

    /**
     * Assigned in onAttach from the host activity; the back button reports through it.
     */
    var fragmentsInteractionListener : FragmentsInteractionListener?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_about_account,container,false)
        backIcon = root.findViewById(R.id.backIcon)
        nameTextView = root.findViewById(R.id.name)
        walletNumber = root.findViewById(R.id.walletNumber)
        typeTextView = root.findViewById(R.id.type)
        parentTextView = root.findViewById(R.id.parent)
        exchangeLimitTextView = root.findViewById(R.id.exchangeLimit)
        copyIcon = root.findViewById(R.id.copyIcon)
        qrImageView = root.findViewById(R.id.qrImageView)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //set on back action
        backIcon.setOnClickListener {
            // Passes this fragment's container id so the host knows which fragment asked to go
            // back.
            fragmentsInteractionListener?.onBack(id)
        }

        //get customer and wallet from view model
        val customer = mainViewModel.customer
        val wallet = mainViewModel.wallet

        // When either value is null, the labels keep their layout defaults, copying does nothing
        // and no QR image is loaded.
        if(customer!=null && wallet != null) {
            nameTextView.text = customer.name
            walletNumber.text = wallet.number

            copyIcon.setOnClickListener { CopyAndShareUtils.copy(context ,wallet.number) }

            // A non-null parent marks a secondary account, which is the only case that shows the
            // parent name and spending limit.
            if (customer.parent != null) {
                typeTextView.text = "ثانوي"
                val parentCustomer = customer.parent!!
                parentTextView.text = "الحساب الرئيسي: ${parentCustomer.name}"
                // Both type and amount must be positive to show a limit; otherwise the "no limit"
                // text below is used.
                if ((wallet.exchangeLimitType > 0) && (wallet.exchangeLimit > 0)) {
                    // Groups thousands, e.g. a limit of 1500000 with currency2 "IQD" gives
                    // "1,500,000 IQD". The separator follows the default locale.
                    val balanceString = DecimalFormat("#,###").format(wallet.exchangeLimit) +
                            " ${wallet.currency2}"
                    // Types 1, 2 and 3 select the daily, weekly and monthly wording. Any other
                    // positive type matches no branch and leaves the text unchanged.
                    when (wallet.exchangeLimitType) {
                        0 -> {
                            exchangeLimitTextView.text = "لا يوجد حد للصرف"
                        }
                        1 -> {
                            exchangeLimitTextView.text = "يسمح بصرف $balanceString في كل يوم"
                        }
                        2 -> {
                            exchangeLimitTextView.text = "يسمح بصرف $balanceString في كل اسبوع"
                        }
                        3 -> {
                            exchangeLimitTextView.text = "يسمح بصرف $balanceString في كل شهر"
                        }
                    }
                } else {
                    exchangeLimitTextView.text = "لا يوجد حد للصرف"
                }

            } else { //for primary
                typeTextView.text = "رئيسي"
                parentTextView.visibility = View.GONE
                exchangeLimitTextView.visibility = View.GONE
            }

            // QR encoding is CPU work, so it runs on the Default dispatcher. The job is tied to
            // the fragment's lifecycle, so it is cancelled when the fragment is destroyed.
            lifecycleScope.launch(Dispatchers.Default) {
                // The payload is the wallet number prefixed with "kwallet:". The square side is
                // 200dp converted to pixels for the current screen density.
                val bitmap = QRUtils.create("kwallet:" + wallet.number,
                    DensityUtils.dp2px(200).toInt(), DensityUtils.dp2px(200).toInt())
                // Glide and the ImageView must be used on the main thread, so the finished bitmap
                // is switched back to Main.
                withContext(Dispatchers.Main) {
                    Glide.with(this@AboutAccount)
                        .load(bitmap)
                        .transform(RoundedCorners(32))
                        .into(qrImageView)
                }
            }

        }
        setupShowCase()
    }



    /**
     * Shows the four-step tour at most once per stored flag.
     */
    private fun setupShowCase() {
        // SharedPreferences comes from Koin's root scope rather than from a Context.
        val prefs : SharedPreferences = getKoin().rootScope.get()
        // The flag key is this class's simple name, and a missing key counts as not yet shown.
        val pref = prefs.getBoolean(this::class.java.simpleName, false)
        // Marks the tour as shown before it starts, so leaving the screen mid-tour does not show
        // it again.
        prefs.edit().putBoolean(this::class.java.simpleName, true).apply()
        if(!pref){
            val config = ShowcaseConfig()
            config.delay = 0
            config.renderOverNavigationBar = true
            // Each step targets one of the views cached in onCreateView, in the order type, wallet
            // number, copy icon, QR image.
            val sequence = MaterialShowcaseSequence(activity)
            sequence.config = config
            sequence
                .addSequenceItem(
                    typeTextView,
                    getString(R.string.ShowCase_accountType),
                    getString(R.string.ShowCase_Next)
                )
                .addSequenceItem(
                    walletNumber,
                    getString(R.string.ShowCase_walletNumber),
                    getString(R.string.ShowCase_Next)
                )
                .addSequenceItem(
                    copyIcon,
                    getString(R.string.ShowCase_walletNumberCopy),
                    getString(R.string.ShowCase_Next)
                )
                .addSequenceItem(
                    MaterialShowcaseView.Builder(activity)
                        .setContentText(getString(R.string.ShowCase_walletNumberQR))
                        .setDismissText("انهاء")
                        .setTarget(qrImageView)
                        .renderOverNavigationBar()
                        .setSequence(true)
                        .setListener(object: IShowcaseListener{
                            override fun onShowcaseDisplayed(showcaseView: MaterialShowcaseView?) {

                            }

                            override fun onShowcaseDismissed(showcaseView: MaterialShowcaseView?) {
                                prefs.edit().putBoolean(javaClass.simpleName, true).apply()
                            }

                        })
                        .build()
                )
                .start()
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement FragmentsInteractionListener; otherwise this cast
        // throws ClassCastException when the fragment is attached.
        fragmentsInteractionListener = context as FragmentsInteractionListener
    }
}
