/*
 * Loads an image URL into a view through Glide, tied to the fragment's lifecycle.
 */
package iq.alkafeel.alkafelpay.utils

import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide

object GlideUtils {

    fun load(fragment: Fragment, url: String, imageView: ImageView) {
        Glide.with(fragment).load(url).into(imageView)
    }
}
