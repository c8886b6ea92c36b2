/*
 * A single shared click listener whose onClick ignores every click it receives.
 */
package app.profile.fragment

import android.view.View

object EmptyClickListener :View.OnClickListener {
    override fun onClick(v: View?) {}
}
