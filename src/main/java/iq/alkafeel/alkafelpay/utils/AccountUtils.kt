/*
 * Checks a candidate password against length, character-mix and allowed-character rules in that
 * order, shows a warning toast through Toasts for the first rule that fails and returns false, and
 * returns true only when every rule passes.
 */
package iq.alkafeel.alkafelpay.utils

import android.app.Activity
import iq.alkafeel.common.Toasts

object AccountUtils {

    fun isPasswordValid(activity: Activity, password: String): Boolean {
        // Passwords shorter than 8 characters, the empty one too, get the length warning.
        if (password.length !in 0..7) {
            // Each class only has to appear once anywhere in the string: "Abcdefg1" passes, while
            // "abcdefg1" gets the mixed-case-and-digits warning.
            if ("[a-z]".toRegex().containsMatchIn(password) &&
                "[A-Z]".toRegex().containsMatchIn(password) &&
                "[0-9]".toRegex().containsMatchIn(password)
            ) {
                // The first character must be a letter or digit, and the rest may also use ! @ # $
                // % & *, so "!Abcdef1" or "Abcdef1?" are rejected here.
                if (!"^[a-zA-Z\\d][a-zA-Z\\d!@#\$%&*]*\$".toRegex().matches(password)) {
                    Toasts.warn(
                        activity,
                        "حقل الرمز السري يحتوي على رموز غير مقبولة"
                    )
                    return false
                }
                return true
            } else {
                Toasts.warn(
                    activity,
                    "يجب ان يحتوي الرمز السري على حروف كبيرة و صغيرة و ارقام"
                )

                return false
            }

        } else {
            Toasts.warn(
                activity,
                "يجب ان يكون طول الرمز السري 8 رموز او اكثر"
            )

            return false
        }
    }
}
