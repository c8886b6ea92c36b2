/*
 * Shows and edits one user sticker pack: its name, description, privacy status, cover image and
 * sticker grid. Changes are saved through UserApiViewModel, and a StickerPack is rebuilt for
 * sharing through WhatsAppHelper. The companion object hands data over: newInstance stores the
 * pack and an incoming sticker image in static fields, and onViewCreated reads them to set up
 * userPack and then add that image or replace an existing sticker's image. New images are written
 * as .webp files under getRootPath and scored by NsfwDetector; the pack is inserted first if it is
 * not saved yet. Most work runs on lifecycleScope, file work on Dispatchers.IO, and a WorkInfo
 * observer drives a sync banner.
 */
package app.profile.fragment

import android.content.Context
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import app.analytics.LogParam as EventParam
import app.analytics.StickerFiles
import app.analytics.TimeUtils
import app.analytics.getProfileUsername
import app.analytics.logEvent
import app.analytics.setGridSpan
import app.analytics.showCustomDialog
import app.analytics.showRatingDialog
import app.analytics.userStickerOptionDialog
import app.api.model.PackApi
import app.api.model.StickerApi
import app.profile.viewmodel.UserApiViewModel
import app.resources.ids.ResourceIds
import app.sticker.userpack.UserPackApiModel
import app.sticker.util.AddStickerPackFragment
import app.sticker.util.StickerPack
import app.sticker.util.StickerPackBuilder
import app.sticker.util.WhatsAppHelper
import app.ui.adapter.StickerAdapter
import app.ui.adapter.StickerAdapter.StickerListener
import app.util.image.BitmapUtility
import app.util.image.NsfwDetector
import com.dravevex.sticky.R
import com.dravevex.sticky.main.view.MainActivity
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserPackFragment: AddStickerPackFragment(), StickerListener {

    /**
     * Static state that newInstance sets before the fragment is created; onViewCreated reads it,
     * so newInstance must be called before the view is built.
     */
    companion object {

        /**
         * Image bytes waiting to be stored. AddStickerCoroutine and UpdateStickerCoroutine reset
         * this to null once the bytes are stored, so a later onViewCreated does not store the same
         * image again.
         */
        private var newSticker: ByteArray? = null
        /**
         * When non-null at onViewCreated, newSticker replaces this sticker's image instead of
         * becoming a new sticker. A call to newInstance without an edit argument sets this back to
         * null.
         */
        private var editSticker: StickerApi? = null
        /**
         * Tells whether the pack has been stored. It decides whether the first sticker also
         * inserts the pack, whether back and delete remove a stored pack, and whether privacy
         * changes are saved at once.
         */
        var isPackSaved : Boolean = false
        var userPackModel: UserPackApiModel? = null

        /**
         * A non-null pack marks the pack as saved. A null pack gets a new unsaved one from
         * initUserPack, so passing null with image bytes starts a new pack whose first sticker is
         * those bytes.
         */
        fun newInstance(pack: UserPackApiModel?, sticker: ByteArray?, edit: StickerApi? = null): UserPackFragment {
            if (pack != null)
                isPackSaved = true

            userPackModel = pack ?: initUserPack()
            newSticker = sticker
            editSticker = edit

            return UserPackFragment()
        }

        /**
         * Builds an empty pack with a random UUID packId, the current time and the "default"
         * status, which the privacy switch treats like "public". It also marks the pack unsaved.
         */
        private fun initUserPack() : UserPackApiModel {
            isPackSaved = false
            val p = UserPackApiModel()

            p.pack.packId = UUID.randomUUID().toString()
            p.pack.updatedAt = TimeUtils.getTime()
            p.pack.userStatus = "default"

            return p
        }

    }

    /**
     * Runs when sharing goes ahead. createFakeStickerPack rebuilds stickerPack only for packs with
     * one or two stickers. Other packs keep the stickerPack that showShareButton built, and
     * addStickerPackToWhatsApp then reads its identifier and name.
     */
    private class SharePackAction(private val fragment: UserPackFragment) : () -> Unit {
        override fun invoke() {
            fragment.lifecycleScope.launch {
                fragment.createFakeStickerPack()
                fragment.addStickerPackToWhatsApp(fragment.stickerPack.identifier, fragment.stickerPack.name)
            }
        }
    }

    /**
     * The working pack. The text watchers, the privacy toggle and the sticker operations all
     * change it in place, and the ViewModel calls persist it.
     */
    private lateinit var userPack: UserPackApiModel
    private lateinit var vm: UserApiViewModel
    private lateinit var stickersAdapter: StickerAdapter
    private lateinit var imm: InputMethodManager
    private lateinit var layoutListener: ViewTreeObserver.OnGlobalLayoutListener
    private lateinit var sharedPref: SharedPreferences
    /**
     * Set only by createStickerPack or createFakeStickerPack; checkPack and SharePackAction read
     * it afterwards.
     */
    private lateinit var stickerPack: StickerPack

    /**
     * The watchers set these flags on every text change. Focus loss clears them, so each editing
     * session triggers one save and one log event, not one per keystroke.
     */
    private var hasDescriptionChange = false
    private var hasNameChange = false
    /**
     * Used only to hide the "sync done" banner after a delay.
     */
    private var syncHandler = Handler()

    /**
     * Together these form a small state machine: idle (both false), running, done, then back to
     * idle when syncRunnable fires.
     */
    private var isSyncRunning = false
    private var isSyncDone = false

    /**
     * Hides the banner only if it is still in the done state; it then returns to idle.
     */
    private val syncRunnable = Runnable {
        if (isSyncDone) {
            isSyncDone = false
            requireView().findViewById<LinearLayoutCompat>(ResourceIds.new_pack_sync_status)?.visibility = View.GONE
        }
    }

    /**
     * showLoading runs first; the add and update coroutines started at the end of this method call
     * hideLoading when they finish. userPack must be set before the adapter, the listeners and the
     * sticker handling read it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showLoading()

        (requireActivity() as MainActivity).showDonation()

        sharedPref = requireActivity().getSharedPreferences("Pack", Context.MODE_PRIVATE)

        imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        vm = defaultViewModelProviderFactory.create(UserApiViewModel::class.java)
        vm.syncInfo.observe(viewLifecycleOwner, syncObserver)

        // Falls back to a fresh unsaved pack if the companion field is null.
        userPack = userPackModel ?: initUserPack()
        stickersAdapter = StickerAdapter(userPack.stickers, this)

        // The sticker image files are generated before the cover loads. A brand-new pack that
        // arrives with bytes has no stickers, so its cover is skipped here; StickerImageSaver sets
        // it from the first sticker instead.
        lifecycleScope.launch {
            BitmapUtility.generateStickersImageFile(getRootPath(), userPack.stickers)

            if (userPack.stickers.isNotEmpty() || newSticker == null) {
                showCover(StickerFiles.getPackCoverFile(userPack.pack))
            }
        }

        requireView().findViewById<AppCompatImageView>(ResourceIds.new_pack_back_btn).setOnClickListener {
            hideKeyboard()
            onBack()
            requireActivity().logEvent("mypacks_cl_x")
        }

        requireView().findViewById<AppCompatImageView>(ResourceIds.new_pack_delete_btn).setOnClickListener {
            hideKeyboard()
            showDeleteDialog()
            requireActivity().logEvent("mypacks_cl_pack", EventParam("option", "delete"))
        }

        val privacySwitch = requireView().findViewById<SwitchCompat>(ResourceIds.new_pack_privacy_switch)
        val privateText = getString(R.string.pack_private)
        val publicText = getString(R.string.pack_public)

        // A status other than these three leaves the switch as the layout defines it.
        when(userPack.pack.userStatus) {
            "private" -> {
                privacySwitch.text = privateText
                privacySwitch.isChecked = true
            }
            "public",
            "default" -> {
                privacySwitch.text = publicText
                privacySwitch.isChecked = false
            }
        }

        privacySwitch.setOnClickListener(PackStatusToggleListener(privacySwitch, publicText, privateText, this))

        val name = requireView().findViewById<TextInputEditText>(ResourceIds.new_pack_name_value)
        name.setText(userPack.pack.name)
        name.addTextChangedListener(PackNameWatcher(name, this))
        // Name changes are saved only when the field loses focus and the watcher flagged an edit.
        name.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && hasNameChange) {
                hasNameChange = false
                updateUserPack()
                requireActivity().logEvent("mypacks_cl_pack", EventParam("option", "change_name"))
            }
        }

        val description = requireView().findViewById<TextInputEditText>(ResourceIds.new_pack_desc_value)
        description.setText(userPack.pack.description)
        description.addTextChangedListener(PackDescriptionWatcher(description, this))
        // The Done action hides the keyboard, and that also clears focus, so the focus listener
        // below saves any pending description edit.
        description.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    hideKeyboard()
                    true
                }
                else -> false
            }
        }

        description.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && hasDescriptionChange) {
                hasDescriptionChange = false
                updateUserPack()
                requireActivity().logEvent("mypacks_cl_pack", EventParam("option", "change_description"))
            }
        }

        val recyclerView = requireView().findViewById<RecyclerView>(ResourceIds.new_pack_stickers_grid)
        recyclerView.adapter = stickersAdapter

        // The grid span needs the measured width, so it is computed on the first global layout,
        // and the listener then removes itself.
        layoutListener = GridLayoutListener(recyclerView, this)
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)

        requireView().findViewById<LinearLayoutCompat>(ResourceIds.new_pack_share_btn).setOnClickListener {
            sharePack()
        }

        checkPackInfo()

        // The companion editSticker field decides whether newSticker replaces an existing
        // sticker's image or becomes a new sticker; a null newSticker only hides the loading bar
        // on either path.
        if (editSticker != null) {
            updateSticker(newSticker)
        } else {
            addSticker(newSticker)
        }

        // Builds the StickerPack and shows the share button if the pack already has stickers.
        showShareButton()

        requireActivity().logEvent("mypacks_pr", EventParam("id", userPack.pack.packId), EventParam("name", userPack.pack.name ?: ""))
    }

    /**
     * Runs on Main because it touches views. Without WhatsApp installed, the share button is
     * hidden and a Snackbar stays until dismissed. A pack that is already whitelisted only gets a
     * toast; any other pack gets the share button enabled.
     */
    override suspend fun checkPack() {
        withContext(Main) {
            val hasWhatsApp = WhatsAppHelper.hasWhatsAppInstalled(requireContext())
            if (!hasWhatsApp) {

                requireView().findViewById<LinearLayoutCompat>(ResourceIds.new_pack_share_btn)?.visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(ResourceIds.new_pack_main)?.let {
                    Snackbar.make(it, R.string.whatsapp_error, Snackbar.LENGTH_INDEFINITE).show()
                }

                return@withContext
            }

            val exists = WhatsAppHelper.isWhitelisted(requireContext(), stickerPack.identifier)
            if (exists) {

                Toast.makeText(requireContext(), R.string.details_pack_already_added, Toast.LENGTH_LONG).show()

            } else {

                enableShareButton()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_profile_new_pack, container, false)
    }

    /**
     * Cancels coroutines, the sync observer and any pending banner hide, so none of them calls
     * requireView after the fragment is gone. vm is set only in onViewCreated, so if no view was
     * created, reading it throws; the catch logs that.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            lifecycleScope.cancel()
            vm.syncInfo.removeObserver(syncObserver)
            syncHandler.removeCallbacks(syncRunnable)
        } catch (e: Exception) {
            Log.d(UserPackFragment::class.java.simpleName, e.toString())
        }
    }

    /**
     * Like the update and delete methods below, this first stamps updatedAt and refreshes the
     * share button through onPackUpdate, then saves through the ViewModel.
     */
    fun insertUserSticker(sticker: StickerApi) {
        onPackUpdate()
        vm.insertUserSticker(sticker)
    }

    fun updateUserSticker(sticker: StickerApi) {
        onPackUpdate()
        vm.updateUserSticker(sticker)
    }

    private fun deleteUserSticker(sticker: StickerApi) {
        onPackUpdate()
        vm.deleteUserSticker(sticker)
    }

    /**
     * Unlike the methods around it, this does not call onPackUpdate; it only stores the pack and
     * marks it saved.
     */
    fun insertUserPack(pack: PackApi) {
        vm.insertUserPack(pack)
        isPackSaved = true
    }

    fun updateUserPack() {
        onPackUpdate()
        vm.updateUserPack(userPack.pack)
        isPackSaved = true
    }

    /**
     * Marks the pack unsaved after deleting it, so a later toggle or first sticker treats it as
     * new.
     */
    private fun deleteUserPack() {
        vm.deleteUserPack(userPack)
        isPackSaved = false
    }

    /**
     * Fills in the profile username only when the pack has none and the profile has one; a name
     * already on the pack is kept.
     */
    private fun checkPackInfo() {
        lifecycleScope.launch {
            val userName = getProfileUsername()

            if (userPack.pack.userName.isNullOrBlank() && !userName.isNullOrBlank()) {
                userPack.pack.userName = userName
            }
        }
    }

    /**
     * Builds the StickerPack from the real stickers and writes its list JSON on IO.
     */
    suspend fun createStickerPack() {
        withContext(IO) {
            stickerPack = StickerPackBuilder.createStickerPack(userPack.pack, userPack.stickers, getRootPath())
            StickerPackBuilder.createStickerPackListJson(stickerPack, StickerFiles.getFilesPath())
        }
    }

    /**
     * Only packs with one or two stickers are padded; other sizes return early and keep the
     * current stickerPack. Padding works on a copy, so userPack and the grid stay unchanged. For
     * example, 1 sticker becomes 1 + 2 fake = 3, and 2 stickers become 2 + 1 = 3.
     */
    suspend fun createFakeStickerPack() {
        withContext(IO) {
            val size = userPack.stickers.size

            if (1 > size || 2 < size)
                return@withContext

            val stickers = ArrayList<StickerApi>()
            stickers.addAll(userPack.stickers)

            addFakeSticker(stickers)
            if (size == 1) addFakeSticker(stickers) // pads the list to three stickers

            stickerPack = StickerPackBuilder.createStickerPack(userPack.pack, stickers, getRootPath())
            StickerPackBuilder.createStickerPackListJson(stickerPack, StickerFiles.getFilesPath())
        }
    }

    /**
     * Each fake sticker gets a new UUID. Its file is made by decoding the bundled
     * fake_sticker.webp asset and encoding it again with BitmapUtility.getStickerByteArray into
     * the pack folder. The fake sticker is added to the given list only, never to userPack.
     */
    private fun addFakeSticker(list: MutableList<StickerApi>) {
        val fake = StickerApi()
        fake.packUid = userPack.pack.packId
        fake.uid = UUID.randomUUID().toString()
        fake.updatedAt = TimeUtils.getTime()

        val fakeFile = File(getRootPath(), "${fake.uid}.webp")
        if (!fakeFile.exists()) {
            fakeFile.createNewFile()

            val fakeStream = requireContext().assets.open("fake_sticker.webp")
            val bitmap = BitmapFactory.decodeStream(fakeStream)

            val out = FileOutputStream(fakeFile)
            out.write(BitmapUtility.getStickerByteArray(bitmap))
            out.close()
            fakeStream.close()
            bitmap.recycle()
        }

        list.add(fake)
    }

    private fun addSticker(webp: ByteArray?) {
        lifecycleScope.launch { AddStickerCoroutine(this@UserPackFragment, webp) }
    }

    private fun updateSticker(webp: ByteArray?) {
        lifecycleScope.launch { UpdateStickerCoroutine(this@UserPackFragment, webp) }
    }

    private fun sharePack() {
        hideKeyboard()
        checkShareToWhatsApp(userPack.stickers.size, action = SharePackAction(this))
    }

    /**
     * A count above 30 asks first, and the dialog's second callback still runs the action; the
     * first callback does nothing. For example, 31 stickers open the dialog, while 30 share at
     * once.
     */
    private fun checkShareToWhatsApp(stickersSize: Int, action: () -> Unit) {
        when {
            stickersSize > 30 -> requireContext().showCustomDialog(
                R.string.dialog_ops_title, R.string.dialog_sticker_limit_message, { }, { action() })
            else -> {
                action()
            }
        }
    }

    /**
     * Clearing focus also fires the name and description focus listeners, which save any pending
     * edits.
     */
    private fun hideKeyboard() {
        imm.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)
        activity?.currentFocus?.clearFocus()
    }

    fun hideLoading() {
        requireView().findViewById<ProgressBar>(ResourceIds.new_pack_progress)?.visibility = View.GONE
    }

    /**
     * Leaving a saved pack that has no stickers deletes it.
     */
    private fun onBack() {
        if (userPack.stickers.isEmpty() && isPackSaved) {
            deleteUserPack()
        }

        closeFragment()
    }

    private fun closeFragment() {
        requireActivity().supportFragmentManager.popBackStack()
    }

    /**
     * Cancel only hides the keyboard. Confirm deletes the pack only if it was stored; an unsaved
     * pack is just closed.
     */
    private fun showDeleteDialog() {
        requireContext().showCustomDialog(R.string.dialog_delete_pack_title,
            R.string.dialog_delete_pack_message,
            { hideKeyboard() },
            {
                hideKeyboard()
                if (isPackSaved) {
                    deleteUserPack()
                }
                closeFragment()
            })
    }

    private fun showLoading() {
        requireView().findViewById<ProgressBar>(ResourceIds.new_pack_progress)?.visibility = View.VISIBLE
    }

    override fun onCreateSticker() {
        hideKeyboard()
        requireActivity().logEvent("mypacks_cl_add_sticker")
        (requireActivity() as MainActivity).showEditor(null, false, pack = userPack)
    }

    /**
     * Order of choice: a local cover file that exists, then a remote coverFileURL, otherwise the
     * cover row is hidden. For the local file, Picasso's memory and network caches are skipped
     * because SetCoverCoroutine overwrites the same cover file, and a cached image would show the
     * old cover.
     */
    suspend fun showCover(file: File? = null) {
        withContext(Main) {
            requireView().findViewById<AppCompatImageView>(ResourceIds.new_pack_cover_image)?.let {
                if (file != null && file.exists()) {
                    Picasso.get().load(file)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(it, null)
                } else if (userPack.pack.coverFileURL.isNotBlank()) {
                    Picasso.get().load(Uri.parse(userPack.pack.coverFileURL))
                        .placeholder(R.drawable.ic_loading_animated)
                        .into(it, null)
                } else {
                    requireView().findViewById<LinearLayoutCompat>(ResourceIds.new_pack_cover_item)?.visibility = View.GONE
                    // Returns early so the cover row stays hidden instead of being made visible
                    // below.
                    return@let
                }

                requireView().findViewById<LinearLayoutCompat>(ResourceIds.new_pack_cover_item)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The four callbacks are, in order: edit, delete, set as cover, and cancel.
     */
    override fun onStickerSelected(sticker: StickerApi) {
        requireContext().userStickerOptionDialog(
            {
                hideKeyboard()
                editSticker(sticker)
                requireActivity().logEvent("mypacks_cl_sticker", EventParam("option", "edit"))
            },
            {
                hideKeyboard()
                deleteSticker(sticker)
                requireActivity().logEvent("mypacks_cl_sticker", EventParam("option", "delete"))
            },
            {
                hideKeyboard()
                setCover(sticker)
                requireActivity().logEvent("mypacks_cl_sticker", EventParam("option", "cover"))
            },
            {
                hideKeyboard()
                requireActivity().logEvent("mypacks_cl_sticker", EventParam("option", "cancel"))
            })
    }

    /**
     * Stores the sticker in the companion field read by the update path, then opens the editor on
     * the sticker's existing .webp file.
     */
    private fun editSticker(sticker: StickerApi) {
        editSticker = sticker
        (requireActivity() as MainActivity).showEditor(Uri.fromFile(File(getRootPath(), "${sticker.uid}.webp")), false, pack = userPack, packSticker = sticker)
    }

    /**
     * Updates the grid before saving. If the pack is now empty, the cover is removed; if the
     * deleted sticker's fileURL was the cover URL, the first remaining sticker becomes the cover.
     */
    private fun deleteSticker(sticker: StickerApi) {
        userPack.stickers.remove(sticker)
        stickersAdapter.notifyDataSetChanged()

        if (userPack.stickers.isEmpty()) {
            removeCover()
        } else if (sticker.fileURL == userPack.pack.coverFileURL) {
            setCover(userPack.stickers.first())
        }

        deleteUserSticker(sticker)
    }

    /**
     * SetCoverCoroutine does its file copies on IO; showCover switches back to Main for the view
     * update.
     */
    private fun setCover(sticker: StickerApi) {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                SetCoverCoroutine(this@UserPackFragment, sticker)
            }
        }
    }

    /**
     * Clears the cover URL and saves the pack, so showCover will later hide the row as well.
     */
    private fun removeCover() {
        userPack.pack.coverFileURL = ""
        updateUserPack()

        requireView().findViewById<LinearLayoutCompat>(ResourceIds.new_pack_cover_item)?.visibility = View.GONE
    }

    /**
     * One sticker or more builds the StickerPack and then enables the button; that order ensures
     * stickerPack exists before a share can read it. An empty pack hides the button.
     */
    private fun showShareButton() {
        if (userPack.stickers.size >= 1) {
            lifecycleScope.launch {
                createStickerPack()
                enableShareButton()
            }
        } else {
            requireView().findViewById<LinearLayoutCompat>(ResourceIds.new_pack_share_btn)?.visibility = View.GONE
        }
    }

    private fun enableShareButton() {
        requireView().findViewById<LinearLayoutCompat>(ResourceIds.new_pack_share_btn)?.let {
            it.isEnabled = true
            it.background = ContextCompat.getDrawable(requireContext(), R.drawable.sp_button_share_enabled)
            it.visibility = View.VISIBLE
        }

        requireView().findViewById<AppCompatTextView>(ResourceIds.new_pack_share_btn_text)?.text = getString(R.string.save_to_whatsapp)
    }

    private fun onPackUpdate() {
        userPack.pack.updatedAt = TimeUtils.getTime()
        showShareButton()
    }

    /**
     * Every file for a pack lives in a folder keyed by its packId.
     */
    fun getRootPath() : File {
        return StickerFiles.getRootPath(userPack.pack.packId)
    }

    /**
     * Any work item in RUNNING puts the banner in the running state. When an update has no running
     * item after a run, the state becomes done. For example, [RUNNING, SUCCEEDED] shows "syncing";
     * a later [SUCCEEDED] shows "done" for 3000 ms.
     */
    private val syncObserver : Observer<List<WorkInfo>> = Observer { listInfo ->
        var isRunning = false
        for (state in listInfo.map { it.state }) {
            if (state == WorkInfo.State.RUNNING) {
                isRunning = true
                if (!isSyncRunning) {
                    isSyncRunning = true
                    isSyncDone = false
                    showSync()
                }
            }
        }
        if (!isRunning && isSyncRunning) {
            isSyncRunning = false
            isSyncDone = true
        }

        showSync()
    }

    /**
     * Cancels any pending hide first, so a timer from an earlier done state cannot hide a newer
     * banner.
     */
    private fun showSync() {
        syncHandler.removeCallbacks(syncRunnable)

        if (isSyncRunning) {
            requireView().findViewById<AppCompatImageView>(ResourceIds.new_pack_sync_icon)?.setImageResource(R.drawable.ic_syncing_animated)
            requireView().findViewById<AppCompatTextView>(ResourceIds.new_pack_sync_text)?.text = getString(R.string.syncing_stickers)
            requireView().findViewById<LinearLayoutCompat>(ResourceIds.new_pack_sync_status)?.visibility = View.VISIBLE
        } else if (isSyncDone) {
            requireView().findViewById<AppCompatImageView>(ResourceIds.new_pack_sync_icon)?.setImageResource(R.drawable.ic_sync_done)
            requireView().findViewById<AppCompatTextView>(ResourceIds.new_pack_sync_text)?.text = getString(R.string.syncing_done)
            requireView().findViewById<LinearLayoutCompat>(ResourceIds.new_pack_sync_status)?.let {
                it.visibility = View.VISIBLE
                syncHandler.postDelayed(syncRunnable, 3000L)
            }
        } else {
            requireView().findViewById<LinearLayoutCompat>(ResourceIds.new_pack_sync_status)?.visibility = View.GONE
        }
    }

    /**
     * On the first call the key is stored with the current time and lastTS is 0, so the difference
     * is the full TimeUtils.getTime value. When the difference reaches 3 * 30, the stored time is
     * reset and the activity's dialog is shown. Exceptions are only logged.
     */
    override fun showDonationDialog() {
        try {
            val key = "donationDialogTimestamp"
            var lastTS: Long = if (sharedPref.contains(key)) {
                sharedPref.getLong(key, 0L)
            } else {
                sharedPref.edit().putLong(key, TimeUtils.getTime()).apply()
                0L
            }

            if (TimeUtils.getTime() - lastTS >= 3 * 30) {
                lastTS = TimeUtils.getTime()

                sharedPref.edit().putLong(key, lastTS).apply()

                (requireActivity() as MainActivity).showDonationDialog()
            }
        } catch (e: Exception) {
            Log.d(UserPackFragment::class.java.simpleName, e.toString())
        }
    }

    /**
     * Sets the grid span from the sticker size and margin dimensions, then removes the fragment's
     * layoutListener so this runs only once.
     */
    class GridLayoutListener(
        private val recyclerView: RecyclerView,
        private val fragment: UserPackFragment
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            fragment.lifecycleScope.launch {
                recyclerView.setGridSpan( recyclerView.resources.getDimensionPixelSize(R.dimen.sticker_size), recyclerView.resources.getDimensionPixelSize(R.dimen.sticker_margin))
                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(fragment.layoutListener)
            }
        }
    }

    /**
     * Copies every change into the pack's name and flags it; the save waits until the field loses
     * focus.
     */
    class PackNameWatcher(
        private val input: TextInputEditText,
        private val fragment: UserPackFragment
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(newText: Editable) {
            fragment.userPack.pack.name = input.text.toString()
            fragment.hasNameChange = true
        }

    }

    /**
     * Same as PackNameWatcher, but for the description field.
     */
    class PackDescriptionWatcher(
        private val input: TextInputEditText,
        private val fragment: UserPackFragment
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(newText: Editable) {
            fragment.userPack.pack.description = input.text.toString()
            fragment.hasDescriptionChange = true
        }
    }

    /**
     * Flips between "private" and "public"; "default" counts as public, so it becomes "private".
     * The change is saved at once only for a stored pack. An unsaved pack keeps the status in its
     * PackApi until insertUserPack stores it.
     */
    class PackStatusToggleListener(
        private val toggle: SwitchCompat,
        private val publicLabel: String,
        private val privateLabel: String,
        private val fragment: UserPackFragment
    ) : View.OnClickListener {
        override fun onClick(v: View) {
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
            if (UserPackFragment.isPackSaved) fragment.vm.updatePackUserStatus(fragment.userPack.pack)
        }
    }

    /**
     * Null bytes only hide the loading bar. Otherwise it builds a sticker with a new UUID, saves
     * its image on IO, and adds it to the list and grid. Then it clears newSticker, hides loading
     * and shows the rating dialog.
     */
    suspend fun UserPackFragment.AddStickerCoroutine(
        fragment: UserPackFragment,
        byteArray: ByteArray?
    ) {
        if (byteArray == null) fragment.hideLoading()
        else {
            val sticker = StickerApi()
            sticker.packUid = fragment.userPack.pack.packId
            sticker.uid = UUID.randomUUID().toString()
            sticker.updatedAt = TimeUtils.getTime()
            val file = File(fragment.getRootPath(), sticker.uid + ".webp")
            withContext(Dispatchers.IO) {
                StickerImageSaver(file, byteArray, sticker, fragment)
            }
            fragment.userPack.stickers.add(sticker)
            fragment.stickersAdapter.notifyDataSetChanged()

            UserPackFragment.newSticker = null
            fragment.hideLoading()
            fragment.requireContext().showRatingDialog("Create Sticker")
        }
    }

    /**
     * Writes the bytes only if the file is absent. The empty check runs before the caller adds the
     * sticker, so it picks out a pack's first sticker as the cover. In the NsfwDetector callback,
     * the unsaved pack is inserted before the sticker.
     */
    suspend fun UserPackFragment.StickerImageSaver(
        localFile: File,
        bytes: ByteArray,
        sticker: StickerApi,
        fragment: UserPackFragment
    ) {
        if (!localFile.exists()) {
            localFile.createNewFile()
            val fos = FileOutputStream(localFile)
            fos.write(bytes)
            fos.close()
        }
        if (fragment.userPack.stickers.isEmpty()) fragment.setCover(sticker)
        val bitmap = BitmapFactory.decodeFile(localFile.path)
        NsfwDetector.isNSFW(bitmap) { _, nsfwScore ->
            sticker.aiScore = nsfwScore
            if (!UserPackFragment.isPackSaved) fragment.insertUserPack(fragment.userPack.pack)
            fragment.insertUserSticker(sticker)
        }
    }

    /**
     * Relies on editSticker being set, because the !! throws if it is null; onViewCreated takes
     * this path only when it is non-null. Null bytes skip the update but still hide loading.
     */
    suspend fun UserPackFragment.UpdateStickerCoroutine(
        fragment: UserPackFragment,
        byteArray: ByteArray?
    ) {
        byteArray?.also {
            val sticker = UserPackFragment.editSticker!!
            sticker.updatedAt = TimeUtils.getTime()
            val file = File(fragment.getRootPath(), sticker.uid + ".webp")
            withContext(Dispatchers.IO) {
                UpdateStickerImageSaver(file, byteArray, sticker, fragment)
            }
            fragment.stickersAdapter.notifyDataSetChanged()

            UserPackFragment.newSticker = null
        }
        fragment.hideLoading()
    }

    /**
     * The sticker's uid file name is reused, so the old file is deleted before the new bytes are
     * written. The NSFW score is then stored and the sticker saved.
     */
    suspend fun UserPackFragment.UpdateStickerImageSaver(
        localFile: File,
        bytes: ByteArray,
        sticker: StickerApi,
        fragment: UserPackFragment
    ) {
        if (localFile.exists()) localFile.delete()
        localFile.createNewFile()
        val fos = FileOutputStream(localFile)
        fos.write(bytes)
        fos.close()
        val bitmap = BitmapFactory.decodeFile(localFile.path)
        NsfwDetector.isNSFW(bitmap) { _, nsfwScore ->
            sticker.aiScore = nsfwScore
            fragment.updateUserSticker(sticker)
        }
    }

    /**
     * Copies the sticker file over the pack cover file, regenerates the pack image, saves the pack
     * with a new updatedAt, and then shows the new cover.
     */
    suspend fun UserPackFragment.SetCoverCoroutine(fragment: UserPackFragment, sticker: StickerApi) {
        val coverFile = StickerFiles.createPackCoverFile(fragment.userPack.pack)
        val stickerFile = StickerFiles.getStickerFile(sticker)
        stickerFile.copyTo(coverFile, true)
        BitmapUtility.generateUserPackImageFile(fragment.getRootPath(), fragment.userPack.pack)
        fragment.updateUserPack()
        fragment.showCover(coverFile)
    }
}
