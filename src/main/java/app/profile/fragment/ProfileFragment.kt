/*
 * Shows the profile screen: the user's name, picture and a grid of their created packs, and sends
 * taps to the editor and pack screens. onViewCreated wires it all up: it builds the adapter and
 * the view model, feeds vm.userPacks into the adapter, loads the saved name, and then either
 * stores a picture handed over through newInstance or shows the saved one. A handed-over buffer is
 * written on the IO dispatcher before showProfilePicture runs, so the view reads the file only
 * after it is complete. Name edits go through a dialog that updates the label, setProfileName and
 * vm.updateProfileUsername together.
 */
package app.profile.fragment

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.analytics.LogParam
import app.analytics.getLocalProfileImage
import app.analytics.getProfilePicture
import app.analytics.getProfileUsername
import app.analytics.TimeUtils.getTimeString
import app.analytics.logEvent
import app.analytics.setLocalProfileImage
import app.analytics.setProfileName
import app.analytics.FragmentTransactions.transactionAnimatedFromLeft
import app.profile.viewmodel.UserApiViewModel
import app.sticker.userpack.UserPackApiModel
import app.ui.adapter.PackAdapter
import com.dravevex.sticky.R
import com.dravevex.sticky.main.view.MainActivity
import com.dravevex.sticky.util.view.CircularImageView
import com.google.android.material.textfield.TextInputEditText
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import editor.fragment.EditorFragment
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implementing PackListener lets the adapter report pack taps to onPackSelected and create
 * requests to onCreatePack.
 */
class ProfileFragment : Fragment(),
    PackAdapter.PackListener {

    /**
     * The listener onViewCreated registers; PackLayoutListener unregisters itself once the span is
     * set.
     */
    lateinit var packLayoutListener: ViewTreeObserver.OnGlobalLayoutListener

    /**
     * Created with an empty list in onViewCreated before the observer is registered, so the
     * observer never reaches an uninitialized adapter.
     */
    private lateinit var packsAdapter: PackAdapter

    private lateinit var vm: UserApiViewModel
    private lateinit var imm: InputMethodManager

    /**
     * A null list is ignored, so the grid keeps its previous packs instead of being cleared.
     */
    private val observerUserPacks = Observer<List<UserPackApiModel>> { t ->
        t?.let {
            packsAdapter.setUserPacks(it)
        }
    }

    /**
     * There is no addToBackStack here, so unlike onCreatePack and onPackSelected this replacement
     * is not recorded on the back stack.
     */
    private fun editProfilePicture() {
        requireActivity().supportFragmentManager.commit {
            replace(R.id.main_fragment_container, EditorFragment.newInstance(null, true, null, null))
        }
    }

    /**
     * Writes the buffer to the existing local picture file, overwriting it. If there is none, it
     * uses a new file in filesDir named from the time string plus ".webp". The view is refreshed
     * only after the IO block finishes, and not at all once that view is gone.
     */
    private fun addProfilePicture(imgBuffer: ByteArray) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Store the received image as the local profile picture
            withContext(Dispatchers.IO) {
                val pictureFile = getLocalProfileImage() ?: File(
                    requireContext().filesDir,
                    getTimeString() + ".webp"
                )
                if (!pictureFile.exists()) pictureFile.createNewFile()

                // FileOutputStream opens in overwrite mode, so an older, larger picture leaves no
                // trailing bytes behind the new one.
                val outputStream = FileOutputStream(pictureFile)
                outputStream.write(imgBuffer)
                outputStream.close()

                setLocalProfileImage(pictureFile)
                // Runs inside the IO block, after the new file has been recorded with
                // setLocalProfileImage.
                vm.setUserProfile()
            }

            // lifecycleScope resumes on the main thread here, so the view is touched only after
            // the IO work is done.
            showProfilePicture()
            requireActivity().logEvent("mypacks_ch_picture", LogParam("success", "1"))
        }
    }


    private fun showProfilePicture() {
        val path = getLocalProfileImage()

        val image = requireView().findViewById<CircularImageView>(R.id.profile_image)
        if (image != null) {
            // The no-cache policies make Picasso reread the file each time; otherwise a picture
            // overwritten at the same path could still show the old cached bitmap.
            if (path != null && path.exists()) {
                Picasso.get()
                    .load(path)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(R.drawable.ic_loading_animated)
                    .into(image)
            } else {
                // Used only when there is no local file. A null or blank picture string leaves the
                // image view as it is, with no placeholder set.
                lifecycleScope.launch {
                    val profilePicture = getProfilePicture()
                    if (!profilePicture.isNullOrBlank()) {
                        Picasso.get()
                            .load(Uri.parse(profilePicture))
                            .placeholder(R.drawable.ic_loading_animated)
                            .into(image)
                    }
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun showEditUsernameDialog() {
        // The dialog is not cancelable, so only the two buttons close it, and each one hides the
        // keyboard before dismissing.
        val dialog = AlertDialog.Builder(requireContext(), R.style.CustomDialog)
            .setCancelable(false)
            .create()

        val dialogView =
            LayoutInflater.from(requireContext()).inflate(R.layout.layout_dialog_edit_username, null)
        val userNameTextView = dialogView.findViewById<TextInputEditText>(R.id.dialog_username_value)
        val cancelBtn = dialogView.findViewById<AppCompatButton>(R.id.dialog_cancel_btn)
        val okBtn = dialogView.findViewById<AppCompatButton>(R.id.dialog_ok_btn)

        // Prefills the field asynchronously. A stored name equal to the default your_user_name
        // text leaves the field empty, so the user does not start from placeholder text.
        lifecycleScope.launch {
            val profileUserName = getProfileUsername()
            if (profileUserName == requireContext().getString(R.string.your_user_name)) {
                return@launch
            }
            if (!profileUserName.isNullOrBlank()) {
                userNameTextView.setText(profileUserName)
            }
        }

        cancelBtn.setOnClickListener {
            imm.hideSoftInputFromWindow(userNameTextView.windowToken, 0)
            dialog.dismiss()
            requireActivity().logEvent("mypacks_ch_profile_name", LogParam("success", "0"))
        }

        okBtn.setOnClickListener {
            val value = userNameTextView.text.toString()

            val profileName = requireView().findViewById<AppCompatTextView>(R.id.profile_name)
            // Only the label falls back to the default text. setProfileName still receives the raw
            // value, so an input of "  " is stored as "  " while the screen shows the default
            // string.
            profileName?.text = if (value.isBlank()) {
                requireContext().getString(R.string.your_user_name)
            } else {
                value
            }

            setProfileName(value)
            vm.updateProfileUsername()

            imm.hideSoftInputFromWindow(userNameTextView.windowToken, 0)
            dialog.dismiss()
            requireActivity().logEvent("mypacks_ch_profile_name", LogParam("success", "1"))
        }

        dialog.setView(dialogView)
        dialog.show()
    }

    /**
     * Passes a null pack, which the pack screen is given as the create case. The back-stack entry
     * makes back return to this screen.
     */
    override fun onCreatePack() {
        val transaction = transactionAnimatedFromLeft(requireActivity().supportFragmentManager)
        transaction.addToBackStack(null)
        transaction.replace(R.id.main_fragment_container, UserPackFragment.newInstance(null, null))
        transaction.commit()
        requireActivity().logEvent("mypacks_cl_add_pack")
    }

    companion object {
        /**
         * Shared by every instance. newInstance sets it for onViewCreated to read, instead of
         * passing it in fragment arguments; onViewCreated takes it once.
         */
        private var profileImage: ByteArray? = null

        /**
         * The buffer is written to the shared field before the fragment exists, so a second call
         * made before the first fragment's view is created replaces the first buffer.
         */
        fun newInstance(imgBuffer: ByteArray?): ProfileFragment {
            profileImage = imgBuffer
            return ProfileFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    /**
     * If the view was never created, vm is still uninitialized and removeObserver throws. The
     * exception is logged rather than rethrown.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            lifecycleScope.cancel()
            vm.userPacks.removeObserver(observerUserPacks)
        } catch (e: Exception) {
            Log.d(ProfileFragment::class.java.simpleName, e.toString())
        }
    }

    override fun onPackSelected(userPack: UserPackApiModel) {
        val transaction = transactionAnimatedFromLeft(requireActivity().supportFragmentManager)
        transaction.addToBackStack(null)
        transaction.replace(R.id.main_fragment_container, UserPackFragment.newInstance(userPack, null))
        transaction.commit()

        // A null pack name is logged as an empty string.
        requireActivity().logEvent("mypacks_cl_pack", LogParam("id", userPack.pack.packId), LogParam("name", userPack.pack.name ?: ""))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        val mainActivity = requireActivity() as MainActivity
        mainActivity.showDonation()

        imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        packsAdapter = PackAdapter(mutableListOf(), this)
        vm = defaultViewModelProviderFactory.create(UserApiViewModel::class.java)

        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed even though the
        // fragment may live on in the back stack.
        vm.userPacks.observe(viewLifecycleOwner, observerUserPacks)

        val btnBack = requireView().findViewById<AppCompatImageView>(R.id.profile_back_btn)
        btnBack.setOnClickListener {
            requireActivity().supportFragmentManager.popBackStackImmediate()
            requireActivity().logEvent("mypacks_cl_x")
        }

        lifecycleScope.launch {
            val profileName = getProfileUsername()
            val nameView = requireView().findViewById<AppCompatTextView>(R.id.profile_name)
            if (nameView != null) {
                // The default your_user_name text is shown when no name is stored or the stored
                // name is blank.
                nameView.text = if (profileName.isNullOrBlank()) requireContext().getString(R.string.your_user_name) else profileName
            }
        }

        val packGrid =
            requireView().findViewById<RecyclerView>(R.id.profile_created_pack_grid)
        packGrid.adapter = packsAdapter
        // The listener is registered before the first layout pass, so it can read the grid's
        // measured size.
        packLayoutListener = PackLayoutListener(packGrid, this)
        packGrid.viewTreeObserver.addOnGlobalLayoutListener(packLayoutListener)

        val editOptionView = requireView().findViewById<AppCompatImageView>(R.id.profile_option_btn)
        editOptionView.setOnClickListener { showEditUsernameDialog() }

        requireView().findViewById<CircularImageView>(R.id.profile_image).setOnClickListener {
            editProfilePicture()
        }

        // Clearing the field after use means a later view recreation, for example on return from
        // the back stack, shows the saved file instead of writing the same bytes again.
        if (profileImage != null) {
            addProfilePicture(profileImage!!)
            profileImage = null
        } else {
            showProfilePicture()
        }

        requireActivity().logEvent("mypacks_pr")
    }

}
