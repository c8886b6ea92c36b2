package app.profile.fragment

import android.view.View
import androidx.appcompat.widget.SwitchCompat

class PackStatusToggleListener(
    private val toggle: SwitchCompat,
    private val publicLabel: String,
    private val privateLabel: String,
    private val fragment: UserPackFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Any other status value leaves the text, status and toggle unchanged.
        when (fragment.userPack.pack.userStatus) {
            "private" -> {
                toggle.text = publicLabel
                fragment.userPack.pack.userStatus = "public"
                toggle.isChecked = false
            }
            "public", "default" -> {
                toggle.text = privateLabel
                fragment.userPack.pack.userStatus = "private"
                toggle.isChecked = true
            }
        }
        // Only a saved pack has its new status pushed through the view model.
        if (UserPackFragment.isPackSaved) fragment.vm.updatePackUserStatus(fragment.userPack.pack)
    }
}
