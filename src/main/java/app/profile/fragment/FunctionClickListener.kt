/*
 * Wraps a no-argument function as a click listener that runs it on each click, ignoring the view.
 */
package app.profile.fragment

import android.view.View

class FunctionClickListener(private val function: () -> Unit) :View.OnClickListener {
    override fun onClick(v: View) = function()
}
