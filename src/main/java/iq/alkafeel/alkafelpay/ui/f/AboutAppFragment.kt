/*
 * Shows the about screen: it inflates fragment_about_app, sets the version label, loads the wallet
 * image with Glide and sends back clicks to the hosting activity. The host is stored as the
 * listener in onAttach, which runs before onCreateView.
 */
package iq.alkafeel.alkafelpay.ui.f

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import iq.alkafeel.alkafelpay.R
import iq.alkafeel.alkafelpay.utils.FragmentsInteractionListener
import org.koin.core.KoinComponent

class AboutAppFragment : Fragment(), KoinComponent {

    var fragmentsInteractionListener: FragmentsInteractionListener? = null
    lateinit var versionText: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_about_app, container, false)
        versionText = view.findViewById(R.id.version)
        // The version text is a fixed literal, not read from the package info.
        versionText.text = "نسخة التطبيق: 1.0.8"
        view.findViewById<View>(R.id.backIcon).setOnClickListener {
            fragmentsInteractionListener?.onBack(id)
        }


        val imageView: ImageView = view.findViewById(R.id.imageView)
        // Glide.with(this) ties the load to this fragment's lifecycle.
        Glide.with(this)
            .load(R.drawable.wallet)
            .into(imageView)


        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement FragmentsInteractionListener, or this cast throws
        // ClassCastException.
        fragmentsInteractionListener = context as FragmentsInteractionListener
    }


}
