/*
 * A sticker editor screen that stacks layers (gallery or camera photos, styled text and searched
 * stickers) in a RelativeLayout container, lets the user erase parts of the topmost image layer by
 * hand or through a segmentation model run by EditorViewModel, and on finish turns a cropped
 * snapshot of the container into bytes for the profile, pack or save screens. Arguments are read
 * in onCreate before onViewCreated uses them, and the touch listener is built in onViewCreated
 * before any layer can be added. Before leaving for another screen, the container's children are
 * moved into layerList, and they are attached again when the view is next created. isEditing
 * switches between the normal tool tabs and the eraser layout, and canFinish gates the finish
 * button.
 */
package editor.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.core.view.children
import androidx.core.view.drawToBitmap
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import app.resources.ids.ResourceIds as Ids
import app.api.model.StickerApi
import app.editor.model.EditorFont
import app.editor.model.Tool
import app.tools.adapter.ToolsAdapter
import app.tools.adapter.ToolsAdapter.ToolSelectionListener
import app.editor.viewmodel.EditorViewModel
import app.explore.search.SearchFragment
import app.explore.search.StickerSearchFragment
import app.explore.search.StickerSearchFragment.StickerSelectionListener
import app.sticker.userpack.UserPackApiModel
import app.profile.fragment.ProfileFragment
import app.profile.fragment.SaveToPackFragment
import app.profile.fragment.UserPackFragment
import app.eraser.EraserImageView
import app.eraser.EraserImageView.EraserAction
import app.util.eraser.LayerTouchListener
import app.analytics.LogParam
import app.analytics.checkInternet
import app.analytics.FragmentTransactions.clearStack
import app.analytics.colorFontPickerDialog
import app.analytics.TimeUtils.getTimeString
import app.analytics.AnalyticsEvents.logEvent
import app.analytics.FragmentTransactions.transactionAnimatedFromLeft
import app.analytics.FragmentTransactions.transactionAnimatedFromRight
import app.util.image.BitmapUtility
import app.util.image.DeeplabSegmenter
import com.dravevex.sticky.R
import com.dravevex.sticky.main.view.MainActivity
import com.dravevex.sticky.util.view.StrokeTextView
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.File

/**
 * Implements the tools adapter's selection callback, which onToolSelected routes by tool text to
 * one open* method, and the sticker search callback, which adds the chosen sticker as a new layer.
 */
class EditorFragment : Fragment(),
    ToolSelectionListener,
    StickerSelectionListener {

    /**
     * Built in onViewCreated by calling the default factory's create directly, so each view
     * creation gets a new instance rather than one kept by the fragment's ViewModelStore.
     */
    private lateinit var vm: EditorViewModel
    /**
     * Assigned in onViewCreated and attached to every layer by addComponentToContainer; the
     * editing modes swap it for null so that touches reach the eraser view instead of moving the
     * layer.
     */
    private lateinit var layerMultiTouchListener: LayerTouchListener
    /**
     * Temporary file handed to the camera app as its output target; onActivityResult reads the
     * photo back from this path, not from the result intent.
     */
    private var pictureFile: File? = null
    private var uri: Uri? = null
    /**
     * Profile-picture mode hides the navigation and tools, opens the gallery at once and sends the
     * finished image to ProfileFragment.
     */
    private var isProfileImage: Boolean = false
    /**
     * Read only by onFinish; set to true when a layer is added and to false when no image layer is
     * found on top.
     */
    private var canFinish = false
    /**
     * True between showEditLayout and hideEditLayout; each new ToolsAdapter receives it, and
     * openEraser uses it to tell a fresh manual session from a switch inside an open one.
     */
    private var isEditing = false
    /**
     * Together with editSticker, this decides in onFinish whether the result goes to a user pack
     * or to the save screen; goUserPack clears both afterwards.
     */
    private var userPack: UserPackApiModel? = null
    private var editSticker: StickerApi? = null
    /**
     * Holds the container's children while this fragment's view is gone, so that the same View
     * objects, along with their edits, can be attached to the next container.
     */
    private var layerList: MutableList<View> = mutableListOf()
    /**
     * Label of the running edit, either "AI Eraser" or TOOL_ERASER; it is passed to the eraser
     * view and sent with the apply, cancel and tool-select events.
     */
    private var fromEdit: String = ""
    /**
     * Initialized with the context in onViewCreated, then passed to the view model on each
     * auto-erase run.
     */
    private val deeplabMobile = DeeplabSegmenter()

    companion object {
        const val ARG_URI = "uri"
        const val ARG_PROFILE_REQUEST = "profile_request"
        const val ARG_USER_PACK = "user_pack"
        const val ARG_EDIT_STICKER = "edit_sticker"
        const val RESULT_LOAD_IMAGE = 1
        const val IMAGE_CAPTURE_CODE = 1001
        const val PERMISSION_CODE = 1000

        // Builds the fragment with its arguments; the URI is stored as a string only when it is
        // non-null, while the two parcelables are stored even when they are null, and onCreate
        // reads all of them back.
        fun newInstance(
            uri: Uri?,
            profile: Boolean,
            userPack: UserPackApiModel?,
            editSticker: StickerApi?
        ) = EditorFragment().apply {
            arguments = Bundle().apply {
                if (uri != null) {
                    putString(ARG_URI, uri.toString())
                }
                putBoolean(ARG_PROFILE_REQUEST, profile)
                putParcelable(ARG_USER_PACK, userPack)
                putParcelable(ARG_EDIT_STICKER, editSticker)
            }
        }

        // The tool keys compared in onToolSelected; some of them are also sent as values in
        // analytics events.
        const val TOOL_LIBRARY = "library"
        const val TOOL_CAMERA = "camera"
        const val TOOL_TEXT = "text"
        const val TOOL_STICKERS = "stickers"
        const val TOOL_AUTO = "auto"
        const val TOOL_ERASER = "eraser"
        const val TOOL_RESTORE = "restore"
        // The fonts offered by the color and font picker dialog for text layers.
        @JvmField
        val fonts = listOf(
            EditorFont(R.font.extras_impact, "extras_impact.ttf", "Abc", "Impact"),
            EditorFont(R.font.extras_varsity_regular, "extras_varsity_regular.ttf", "Abc", "Varsity Regular"),
            EditorFont(R.font.extras_comic_sans, "extras_comic_sans.ttf", "Abc", "Comic Sans"),
            EditorFont(R.font.extras_top_secret, "extras_top_secret.ttf", "Abc", "Top Secret"),
            EditorFont(R.font.extras_old_london, "extras_old_london.ttf", "Abc", "Old London"),
            EditorFont(R.font.extras_another_danger, "extras_another_danger.otf", "Abc", "Another Danger"),
            EditorFont(R.font.extras_keep_on_truckin, "extras_keep_on_truckin.ttf", "Abc", "Keep On Truckin"),
            EditorFont(R.font.extras_04b_30, "extras_04b_30.ttf", "Abc", "04b 30")
        )
        // Tools shown under the Add tab.
        @JvmField
        val addList = listOf(
            Tool(R.drawable.ic_gallery, TOOL_LIBRARY),
            Tool(R.drawable.ic_camera, TOOL_CAMERA),
            Tool(R.drawable.ic_text, TOOL_TEXT),
            Tool(R.drawable.ic_stickers, TOOL_STICKERS)
        )
        // Tools shown under the Edit tab, and again after hideEditLayout closes an edit session.
        @JvmField
        val editList = listOf(
            Tool(R.drawable.ic_face_detection, TOOL_AUTO),
            Tool(R.drawable.ic_eraser, TOOL_ERASER)
        )
        // Tools shown while the edit layout is open, which lets the user switch between erasing
        // and restoring within one session.
        @JvmField
        val editingList = listOf(
            Tool(R.drawable.ic_eraser, TOOL_ERASER),
            Tool(R.drawable.ic_restore, TOOL_RESTORE)
        )
    }

    /**
     * Greys out the finish button but keeps it visible; because canFinish is only changed when the
     * button is found, a missing button leaves the flag as it was.
     */
    private fun disableFinish() {
        val finishBtn = requireView().findViewById<LinearLayoutCompat>(Ids.editor_finish_btn)
        finishBtn?.let {
            it.background.setTint(ContextCompat.getColor(requireContext(), R.color.unselected_gray))
            it.visibility = View.VISIBLE
            canFinish = false
        }
    }

    /**
     * Opens the full donation view through showDonation with its default flags, then hides the
     * button that was tapped.
     */
    class DonationButtonListener(
        private val button: AppCompatButton,
        private val fragment: EditorFragment
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            fragment.showDonation()
            button.visibility = View.GONE
        }
    }

    /**
     * Tints the finish button with the accent color and allows onFinish to run.
     */
    private fun enableFinish() {
        val finishBtn = requireView().findViewById<LinearLayoutCompat>(Ids.editor_finish_btn)
        finishBtn?.let {
            it.background.setTint(ContextCompat.getColor(requireContext(), R.color.colorAccent))
            it.visibility = View.VISIBLE
            canFinish = true
        }
    }

    /**
     * Runs in this order: set up the model, the touch listener and the view model, wire the
     * buttons, select the first tab and load the argument sticker, attach the saved layers again,
     * then log how the editor was opened.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        deeplabMobile.initialize(requireContext())
        // In profile mode the listener gets no trash bin and no callbacks; otherwise it also gets
        // two callbacks, one showing the collapsed donation banner and one hiding all donation
        // views, and LayerTouchListener decides when each is called.
        layerMultiTouchListener = when {
            isProfileImage -> LayerTouchListener(
                null,
                requireView().findViewById(Ids.editor_main_container),
                true
            )
            else -> {
                showDonation(collapsed = true)
                LayerTouchListener(
                    requireView().findViewById(Ids.editor_trash_bin),
                    requireView().findViewById(Ids.editor_main_container),
                    true,
                    { showDonation(collapsed = true) },
                    { hideDonationAll() }
                )
            }
        }
        // A new view model every time the view is created; any result held by the previous
        // instance is not carried over.
        vm = defaultViewModelProviderFactory.create(EditorViewModel::class.java)

        requireView().findViewById<AppCompatButton>(Ids.editor_donation_button)?.let { button ->
            button.text = MainActivity.getDonationTitle(requireContext())
            button.setOnClickListener(DonationButtonListener(button, this))
        }
        requireView().findViewById<AppCompatTextView>(Ids.editor_donate_again)?.let {
            it.setOnClickListener {
                // Opens the donation view with the alternative flag set.
                showDonation(false, true)
            }
        }

        requireView().findViewById<AppCompatImageView>(Ids.editor_nav_search)?.let {
            it.setOnClickListener {
                goSearch()
                // The state is read from layerList once goSearch has returned; layerList is only
                // refilled by saveLayers inside the checkInternet block.
                logEvent(
                    requireActivity(),
                    "editor_cl_explore",
                    if(layerList.isEmpty()) {
                        LogParam("state", "blank")
                    } else {
                        LogParam("state", "editing")
                    }
                )
            }
        }

        requireView().findViewById<AppCompatImageView>(Ids.editor_nav_user)?.let {
            it.setOnClickListener {
                goProfile()
                // goProfile has already run saveLayers, so layerList holds the container's
                // children at the time of the tap, and the state is "editing" whenever any layer
                // was on screen.
                logEvent(
                    requireActivity(),
                    "editor_cl_my_packs",
                    if(layerList.isEmpty()) {
                        LogParam("state", "blank")
                    } else {
                        LogParam("state", "editing")
                    }
                )
            }
        }

        requireView().findViewById<AppCompatImageView>(Ids.editor_undo_btn)?.let {
            it.setOnClickListener { undo() }
        }

        requireView().findViewById<AppCompatImageView>(Ids.editor_redo_btn)?.let {
            it.setOnClickListener { redo() }
        }

        requireView().findViewById<TabLayout>(Ids.editor_tab_layout)?.let {
            val listener = object : TabLayout.OnTabSelectedListener {
                // Both the select and reselect callbacks fill the tools list; only the reselect
                // callback passes true, so that the logged previous tab equals the current tab.
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    onToolTabSelected(tab)
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                    onToolTabSelected(tab, true)
                }
            }
            it.addOnTabSelectedListener(listener)
            // Selecting the first tab goes through the listener added just above, which fills the
            // tools list for that tab.
            it.getTabAt(0)?.select()
            // The sticker from the arguments is loaded only when the tab layout is found, and not
            // again when the view comes back with its saved layers.
            uri?.let { uri ->
                if (layerList.isEmpty()) editStickerImage(uri)
            }
        }

        requireView().findViewById<AppCompatSeekBar>(Ids.editor_seek_bar_thickness)?.let {
            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seek: SeekBar) {
                }

                override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                    // Maps the bar position to an eraser width with progress * 15 + 75; for
                    // example, progress 0 gives 75 and progress 4 gives 135. The width is applied
                    // to the topmost image layer.
                    setDrawViewEraserWidth(progress * 15 + 75)
                }

                override fun onStopTrackingTouch(seek: SeekBar) {
                }

            })
        }

        requireView().findViewById<AppCompatTextView>(Ids.editor_cancel_btn)?.let {
            it.setOnClickListener { onCancel() }
        }

        requireView().findViewById<AppCompatTextView>(Ids.editor_apply_btn)?.let {
            it.setOnClickListener { onApply() }
        }

        requireView().findViewById<LinearLayoutCompat>(Ids.editor_finish_btn)?.let {
            it.setOnClickListener {
                onFinish()
                logEvent(
                    requireActivity(),
                    "editor_cl_finish"
                )
            }
        }

        // Profile mode hides the navigation and the tools and opens the gallery at once; the image
        // that comes back is handled in onActivityResult.
        if (isProfileImage) {
            requireView().findViewById<ConstraintLayout>(Ids.editor_nav)?.let {
                it.visibility = View.GONE
            }
            requireView().findViewById<ConstraintLayout>(Ids.editor_tools_layout)?.let {
                it.visibility = View.GONE
            }
            openLibrary()
        }

        // Put back the layers saved before navigating away
        layerList.forEach {
            // A View can have only one parent, and ViewGroup.addView throws IllegalStateException
            // for a child that is still attached; this check skips any saved layer that was never
            // detached.
            if (it.parent == null) {
                addComponentToContainer(it)
            }
        }

        // Logs the entry state: "edit_sticker" when a URI was passed, "blank" when no layers were
        // saved, and "continue" when saved layers were attached again.
        if (!isProfileImage) {
            if (uri != null) {
                logEvent(
                    requireActivity(),
                    "editor_pr",
                    LogParam("state", "edit_sticker")
                )
            } else if (layerList.isEmpty()) {
                logEvent(
                    requireActivity(),
                    "editor_pr",
                    LogParam("state", "blank")
                )
            } else {
                logEvent(
                    requireActivity(),
                    "editor_pr",
                    LogParam("state", "continue")
                )
            }
        }
    }

    /**
     * Tabs are matched by their text against the two string resources, and a tab with any other
     * text does nothing; previous_tab for a fresh selection is the other of the two tabs.
     */
    private fun onToolTabSelected(tab: TabLayout.Tab?, reselected: Boolean = false) {
        tab?.text?.let { text ->
            when (text) {
                getString(R.string.editor_tab_add) -> {
                    setToolsList(addList)
                    logEvent(
                        requireActivity(),
                        "editor_cl_tab_add",
                        if (reselected) {
                            LogParam("previous_tab", "Add")
                        } else {
                            LogParam("previous_tab", "Edit")
                        }
                    )
                }
                getString(R.string.editor_tab_edit) -> {
                    setToolsList(editList)
                    logEvent(
                        requireActivity(),
                        "editor_cl_tab_edit",
                        if (reselected) {
                            LogParam("previous_tab", "Edit")
                        } else {
                            LogParam("previous_tab", "Add")
                        }
                    )
                }
            }
        }
    }

    /**
     * Undo and redo act on the topmost image layer; when there is none, getCurrentDrawingView also
     * greys out the finish button as a side effect.
     */
    private fun redo() {
        getCurrentDrawingView()?.redo()
    }

    private fun undo() {
        getCurrentDrawingView()?.undo()
    }

    /**
     * The text layout is inflated with the parent only to get layout params and is not attached;
     * it becomes a layer only when the dialog closes with non-blank text. The finish button is
     * hidden while the first dialog is open.
     */
    private fun openText() {
        val layoutInflater = LayoutInflater.from(requireContext())
        val view =
            layoutInflater.inflate(
                R.layout.layout_extras_font_text, requireView().parent as ViewGroup, false
            )
        requireView().findViewById<LinearLayoutCompat>(Ids.editor_finish_btn)?.let {
            it.visibility = View.GONE
        }
        // Tapping the text layer later opens the dialog again for the same view, hiding the finish
        // button while it is open and showing it when it closes.
        val tv = view.findViewById<StrokeTextView>(Ids.textEditableView).apply {
            setOnClickListener {
                requireView().findViewById<LinearLayoutCompat>(Ids.editor_finish_btn)?.let {
                    it.visibility = View.GONE
                }
                requireContext().colorFontPickerDialog(
                    this,
                    fonts
                ) {
                    requireView().findViewById<LinearLayoutCompat>(Ids.editor_finish_btn)?.let {
                        it.visibility = View.VISIBLE
                    }
                }.show()
            }
        }
        requireContext().colorFontPickerDialog(
            tv,
            fonts
        ) {
            if (tv.text.isNotBlank()) {
                addComponentToContainer(view)
                requireView().findViewById<LinearLayoutCompat>(Ids.editor_finish_btn)?.let {
                    it.visibility = View.VISIBLE
                }
            } 
        }.show()
    }

    /**
     * A new adapter is built on every call, and it captures isEditing at that moment; for this
     * reason showEditLayout and hideEditLayout set the flag before they call this method.
     */
    private fun setToolsList(list: List<Tool>) {
        requireView().findViewById<RecyclerView>(Ids.editor_tools_list)?.let {
            it.adapter = ToolsAdapter(list, this, isEditing)
        }
    }

    // Topmost drawing layer in the container, or null when there is none
    private fun getCurrentDrawingView(): EraserImageView? {
        // The scan starts at childCount, an index where getChildAt returns null, so the first real
        // check is on the last child, which is drawn on top. With 3 children it checks indexes 3,
        // 2, 1, 0 and returns the highest EraserImageView.
        val currentPosition = requireView().findViewById<RelativeLayout>(Ids.editor_main_container)?.childCount ?: 0
        for (pos in currentPosition downTo 0) {
            if (requireView().findViewById<RelativeLayout>(Ids.editor_main_container)?.getChildAt(pos) is EraserImageView) {
                return requireView().findViewById<RelativeLayout>(Ids.editor_main_container)?.getChildAt(pos) as EraserImageView
            }
        }
        // Reached when no child is an EraserImageView, for example when only text layers remain;
        // any caller, including undo, thereby turns the finish button off.
        disableFinish()
        return null
    }

    /**
     * The layers are saved before this view is replaced; the search fragment receives this
     * fragment as its listener, and the chosen sticker comes back through onStickerSelected.
     */
    private fun openStickers() {
        saveLayers()
        val fragment = StickerSearchFragment.newInstance(this)
        requireActivity().supportFragmentManager.beginTransaction().apply {
            replace(R.id.main_fragment_container, fragment)
            addToBackStack(null)
            commit()
        }
    }

    /**
     * Draws the layer into a bitmap, puts it into the segmentation frame, then draws that frame,
     * so the model's input has the frame's size and scaling rather than the layer's.
     */
    private fun getBitmapForSegmentation(drawingView: EraserImageView): Bitmap {
        requireView().findViewById<AppCompatImageView>(Ids.segmentation_frame)
            .setImageBitmap(drawingView.drawToBitmap())
        return requireView().findViewById<AppCompatImageView>(Ids.segmentation_frame).drawToBitmap()
    }

    /**
     * Every layer is hidden and then only the target layer is shown again, so the segmentation
     * result is applied with nothing else on screen. With no image layer nothing is hidden. The
     * event is logged even when there is no layer.
     */
    private fun openAutoEraser() {
        val drawingView = getCurrentDrawingView()
        val views = requireView().findViewById<RelativeLayout>(Ids.editor_main_container).childCount
        // The range 0..views also covers the index equal to childCount, where getChildAt gives
        // null and the safe call does nothing.
        if (drawingView != null) for (pos in 0..views) {
            requireView().findViewById<RelativeLayout>(Ids.editor_main_container).getChildAt(pos)
                ?.visibility = View.GONE
        }
        drawingView?.let {
            showLoading()
            it.setOnTouchListener(null)
            it.setAction(EraserAction.AI_CLEAR)
            it.isWaiting = true
            // Runs the segmentation on the layer's bitmap; the mask arrives later through
            // resultingBitmap.
            vm.onApplyModel(
                getBitmapForSegmentation(it),
                deeplabMobile
            )
            // The observer is tied to the view lifecycle and removes itself after the first usable
            // result, so each run applies one mask.
            vm.resultingBitmap.observe(viewLifecycleOwner, setViewObserver(it))
            // Only the target layer is made visible again, so it is the only layer on screen while
            // the mask is applied and edited.
            it.visibility = View.VISIBLE
        }
        logEvent(
            requireActivity(),
            "editor_cl_edit_auto"
        )
    }

    /**
     * Ignores null bitmaps and any result that arrives while the layer is not waiting. On a real
     * result it applies the mask, opens the edit layout under the "AI Eraser" label and hides the
     * progress bar. Because LiveData delivers its latest value to each new observer, the stored
     * result is passed to vm.resetResult before this observer is removed.
     */
    private fun setViewObserver(drawingView: EraserImageView): Observer<Bitmap?> {
        return Observer { bitmap: Bitmap? ->
            if (bitmap != null && drawingView.isWaiting) {
                fromEdit = "AI Eraser"
                drawingView.addAIEraserMask(bitmap)
                drawingView.setFrom(fromEdit)
                vm.resetResult()
                vm.resultingBitmap.removeObservers(viewLifecycleOwner)
                showEditLayout()
                hideLoading()
            }
        }
    }

    private fun showLoading() {
        requireView().findViewById<ProgressBar>(Ids.editor_progress)?.let {
            it.visibility = View.VISIBLE
        }
    }

    private fun hideLoading() {
        requireView().findViewById<ProgressBar>(Ids.editor_progress)?.let {
            it.visibility = View.GONE
        }
    }

    /**
     * Moves every child of the container into layerList and detaches them all, so that they can be
     * added to the next view's container; when the container is not found, layerList ends up
     * empty.
     */
    private fun saveLayers() {
        layerList.clear()
        requireView().findViewById<RelativeLayout>(Ids.editor_main_container)?.let { container ->
            container.children.forEach {
                layerList.add(it)
            }
            container.removeAllViews()
        }
    }

    /**
     * Navigation takes place only if checkInternet runs its block; the layers are saved inside
     * that block, just before the replace.
     */
    private fun goSearch() {
        requireContext().checkInternet {
            saveLayers()
            transactionAnimatedFromRight(requireActivity().supportFragmentManager).apply {
                replace(R.id.main_fragment_container, SearchFragment())
                addToBackStack(null)
                commit()
            }
        }
    }

    /**
     * With no sticker, the layers are saved so that editing can continue later; with a finished
     * sticker, the bytes are passed to ProfileFragment and the layers are left where they are.
     */
    private fun goProfile(finishedSticker: ByteArray? = null) {
        if (finishedSticker == null) {
            saveLayers()
        }
        transactionAnimatedFromLeft(requireActivity().supportFragmentManager).apply {
            addToBackStack(null)
            replace(R.id.main_fragment_container, ProfileFragment.newInstance(finishedSticker))
            commit()
        }
    }

    /**
     * Pushes the profile screen first (which saves the layers), then clears layerList so that the
     * editor opens blank next time, then pushes the pack screen on top, which leaves the profile
     * screen behind it on the back stack. The pack and sticker fields are then cleared, so a later
     * finish goes to goSave.
     */
    private fun goUserPack(
        userPack: UserPackApiModel?,
        sticker: ByteArray?,
        editSticker: StickerApi? = null
    ) {
        goProfile()
        layerList.clear()
        transactionAnimatedFromLeft(requireActivity().supportFragmentManager).apply {
            addToBackStack(null)
            replace(
                R.id.main_fragment_container, UserPackFragment.newInstance(
                    userPack, sticker, editSticker
                )
            )
            commit()
        }
        this.editSticker = null
        this.userPack = null
    }

    /**
     * The same order as goUserPack: the profile screen goes underneath, the saved layers are
     * dropped, and the save screen is pushed with the finished sticker bytes.
     */
    private fun goSave(finishedSticker: ByteArray?) {
        goProfile()
        layerList.clear()
        transactionAnimatedFromLeft(requireActivity().supportFragmentManager).apply {
            addToBackStack(null)
            replace(
                R.id.main_fragment_container, SaveToPackFragment.newInstance(
                    finishedSticker
                )
            )
            commit()
        }
    }

    /**
     * Ends an edit session and keeps the result: all layers are shown again, dragging is attached
     * once more and the eraser view saves its edits. onCancel follows the same steps but calls
     * reset instead of save.
     */
    private fun onApply() {
        hideEditLayout()
        val views = requireView().findViewById<RelativeLayout>(Ids.editor_main_container)?.childCount ?: 0
        for (pos in 0..views) {
            requireView().findViewById<RelativeLayout>(Ids.editor_main_container)
                ?.getChildAt(pos)?.visibility = View.VISIBLE
        }
        getCurrentDrawingView()?.let {
            it.setOnTouchListener(layerMultiTouchListener)
            it.setAction(EraserAction.NONE)
            it.save()
        }
        logEvent(
            requireActivity(),
            "editor_cl_edit_apply",
            LogParam("from", fromEdit)
        )
    }

    /**
     * Ends an edit session and throws the edits away through reset on the topmost image layer; it
     * logs the same label that onApply would.
     */
    private fun onCancel() {
        hideEditLayout()
        val views = requireView().findViewById<RelativeLayout>(Ids.editor_main_container)?.childCount ?: 0
        for (pos in 0..views) {
            requireView().findViewById<RelativeLayout>(Ids.editor_main_container)
                ?.getChildAt(pos)?.visibility = View.VISIBLE
        }
        getCurrentDrawingView()?.let {
            it.setOnTouchListener(layerMultiTouchListener)
            it.setAction(EraserAction.NONE)
            it.reset()
        }
        logEvent(
            requireActivity(),
            "editor_cl_edit_cancel",
            LogParam("from", fromEdit)
        )
    }

    /**
     * Switches the eraser view to restore mode; it does not open the edit layout itself, so it
     * relies on the edit session that is already open.
     */
    private fun openRestore() {
        getCurrentDrawingView()?.let {
            it.setOnTouchListener(null)
            it.setAction(EraserAction.RESTORE)
            it.setFrom(fromEdit)
        }
        logEvent(
            requireActivity(),
            "editor_cl_edit_tool_select",
            LogParam("tool", TOOL_RESTORE),
            LogParam("context", fromEdit)
        )
    }

    /**
     * Inside an open session, it keeps the current label (for example "AI Eraser") and logs a tool
     * switch; otherwise it starts a manual session labelled TOOL_ERASER. In both cases it hides
     * every layer and shows only the topmost image layer, with dragging detached.
     */
    private fun openEraser() {
        if (isEditing) {
            logEvent(
                requireActivity(),
                "editor_cl_edit_tool_select",
                LogParam("tool", TOOL_ERASER),
                LogParam("context", fromEdit)
            )
        } else {
            fromEdit = TOOL_ERASER
            logEvent(
                requireActivity(), "editor_cl_edit_eraser"
            )
        }
        showEditLayout()
        val views = requireView().findViewById<RelativeLayout>(Ids.editor_main_container).childCount
        for (pos in 0..views) {
            requireView().findViewById<RelativeLayout>(Ids.editor_main_container)
                .getChildAt(pos)?.visibility = View.GONE
        }
        getCurrentDrawingView()?.let {
            it.setOnTouchListener(null)
            it.setAction(EraserAction.MANUAL_CLEAR)
            it.visibility = View.VISIBLE
            it.setFrom(fromEdit)
        }
    }

    /**
     * isEditing is cleared before setToolsList, so the new Edit-tab adapter receives false; the
     * tools area is set back to 22% of the parent height.
     */
    private fun hideEditLayout() {
        isEditing = false
        requireView().findViewById<LinearLayoutCompat>(Ids.editor_buttons_container)?.let {
            it.visibility = View.GONE
        }
        requireView().findViewById<LinearLayoutCompat>(Ids.editor_finish_btn)?.let {
            it.visibility = View.VISIBLE
        }
        requireView().findViewById<AppCompatSeekBar>(Ids.editor_seek_bar_thickness)?.let {
            it.visibility = View.GONE
        }
        requireView().findViewById<TabLayout>(Ids.editor_tab_layout)?.let {
            it.visibility = View.VISIBLE
        }
        requireView().findViewById<ConstraintLayout>(Ids.editor_editing_buttons)?.let {
            it.visibility = View.GONE
        }
        requireView().findViewById<ConstraintLayout>(Ids.editor_tools_layout)?.let {
            val params = it.layoutParams as ConstraintLayout.LayoutParams
            params.matchConstraintPercentHeight = .22f
            it.layoutParams = params
        }
        setToolsList(editList)
    }

    /**
     * Opens the eraser controls and hides the tabs and the finish button; the tools area grows to
     * 25% of the parent height to make room for the editing tools.
     */
    private fun showEditLayout() {
        isEditing = true
        requireView().findViewById<LinearLayoutCompat>(Ids.editor_buttons_container)?.let {
            it.visibility = View.VISIBLE
        }
        requireView().findViewById<LinearLayoutCompat>(Ids.editor_finish_btn)?.let {
            it.visibility = View.GONE
        }
        requireView().findViewById<AppCompatSeekBar>(Ids.editor_seek_bar_thickness)?.let {
            it.visibility = View.VISIBLE
        }
        requireView().findViewById<TabLayout>(Ids.editor_tab_layout)?.let {
            it.visibility = View.INVISIBLE
        }
        requireView().findViewById<ConstraintLayout>(Ids.editor_editing_buttons)?.let {
            it.visibility = View.VISIBLE
        }
        setToolsList(editingList)
        requireView().findViewById<ConstraintLayout>(Ids.editor_tools_layout)?.let {
            val params = it.layoutParams as ConstraintLayout.LayoutParams
            params.matchConstraintPercentHeight = .25f
            it.layoutParams = params
        }
    }

    /**
     * Applies the width to the topmost image layer only; with no such layer nothing changes, and
     * the finish button is greyed out.
     */
    fun setDrawViewEraserWidth(width: Int) {
        getCurrentDrawingView()?.let {
            it.setStrokeWidth(width)
        }
    }

    // Scales the bitmap to the screen width minus the margins, keeping the aspect ratio
    private fun scaleBitmap(originalBitmap: Bitmap): Bitmap {
        // Worked example: a screen 1080 pixels wide with a 40 pixel margin gives newWidth 1000,
        // and an 800x600 bitmap has ratio 0.75, so the result is 1000x750.
        val margin = requireContext().resources.getDimensionPixelSize(R.dimen.editor_margin)
        val screenWidth: Int = requireContext().resources.displayMetrics.widthPixels
        val width = originalBitmap.width
        val height = originalBitmap.height
        val newWidth = screenWidth - (margin * 2)
        val ratio = height.toFloat() / width
        val newHeight = (ratio * newWidth).toInt()
        return Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true)
    }

    /**
     * Crops the container's drawing to a band one screen width minus both margins wide, centred
     * vertically and at most as tall as it is wide. With a width of 1000 and a height of 1400,
     * diffHeight is 200 and the crop is 1000x1000 starting at y 200; with a height of 900, the
     * crop is 1000x900 starting at y 0.
     */
    private fun takeScreenshotOfView(): Bitmap? {
        var screenshot: Bitmap? = null
        try {
            val mainView = requireView().findViewById<RelativeLayout>(Ids.editor_main_container)
            val margin = requireContext().resources.getDimensionPixelSize(R.dimen.editor_margin)
            val screenWidth: Int = requireContext().resources.displayMetrics.widthPixels
            // Falls back through the measured height, the laid-out height and the raw measured
            // value; when none of them is positive, it uses the square size.
            val height = when {
                mainView.measuredHeight > 0 -> mainView.measuredHeight
                mainView.height > 0 -> mainView.height
                mainView.measuredHeightAndState > 0 -> mainView.measuredHeightAndState
                else -> screenWidth - (margin * 2)
            }
            val realHeight = screenWidth - (margin * 2)
            var diffHeight = (height - realHeight) / 2
            if (diffHeight < 0) {
                diffHeight = 0
            }
            screenshot = if (height < realHeight) {
                Bitmap.createBitmap(
                    mainView.drawToBitmap(),
                    margin,
                    diffHeight,
                    realHeight,
                    height
                )
            } else {
                Bitmap.createBitmap(
                    mainView.drawToBitmap(),
                    margin,
                    diffHeight,
                    realHeight,
                    realHeight
                )
            }
        } catch (e: Exception) {
            Log.d(EditorFragment::class.java.simpleName, e.toString())
        }
        return screenshot
    }

    /**
     * The destinations, in order: profile mode clears the stack and returns to the profile with
     * the bytes; a pack together with a sticker to edit goes to that pack carrying the sticker; a
     * pack alone goes to the pack; anything else goes to the save screen.
     */
    private fun onFinish() {
        if (canFinish) {
            takeScreenshotOfView()?.let { finalBitmap ->
                val byteArray = BitmapUtility.getStickerByteArray(finalBitmap)
                if (isProfileImage) {
                    clearStack(requireActivity().supportFragmentManager)
                    goProfile(byteArray)
                } else {
                    editSticker?.let {
                        userPack?.let {
                            goUserPack(userPack, byteArray, editSticker)
                            // Leaves onFinish at once, so the pack-only branch below does not
                            // navigate a second time.
                            return
                        }
                    }
                    when {
                        userPack != null -> {
                            goUserPack(userPack, byteArray)
                        }
                        else -> {
                            goSave(byteArray)
                        }
                    }
                }
            }
        }
    }

    /**
     * Only grantResults[0] decides whether the camera opens, and that entry is CAMERA given the
     * order used in checkPermissionCamera; a denial, or an empty result from an interrupted
     * request, does nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            }
        }
    }

    /**
     * The temporary JPEG is named by getTimeString and placed in the app's external Pictures
     * directory; its FileProvider URI goes in as EXTRA_OUTPUT, so the camera writes the full image
     * to that file. When no app handles the intent, nothing happens.
     */
    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val activity = requireActivity()
        if (intent.resolveActivity(activity.packageManager) != null) {
            pictureFile = File.createTempFile(
                getTimeString(), ".jpg",
                requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            )
            pictureFile?.let { file ->
                val photoUri = FileProvider.getUriForFile(
                    requireContext(),
                    "com.dravevex.sticky.stickerfileprovider", file
                )
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                startActivityForResult(intent, IMAGE_CAPTURE_CODE)
            }
        }
    }

    /**
     * On Android M and later, both permissions are requested when either one is denied, and the
     * camera then opens from onRequestPermissionsResult; older versions grant them at install, so
     * the camera opens directly.
     */
    private fun checkPermissionCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requireActivity().checkSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_DENIED ||
                requireActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_DENIED) {
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    PERMISSION_CODE
                )
            } else {
                openCamera()
            }
        } else {
            openCamera()
        }
    }

    /**
     * A chooser built on GET_CONTENT for images, with the gallery PICK intent added as an extra
     * choice when some app can handle it; the result comes back under RESULT_LOAD_IMAGE.
     */
    private fun openLibrary() {
        val getIntent = Intent(Intent.ACTION_GET_CONTENT)
        getIntent.type = "image/*"
        getIntent.addCategory(Intent.CATEGORY_OPENABLE)
        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pickIntent.type = "image/*"
        val chooserIntent = Intent.createChooser(getIntent, "Select Image")
        val activity = requireActivity()
        if (pickIntent.resolveActivity(activity.packageManager) != null) {
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(pickIntent))
        }
        startActivityForResult(chooserIntent, RESULT_LOAD_IMAGE)
    }

    /**
     * On success, a gallery result needs intent data and a camera result reads pictureFile. On any
     * other result code, profile mode returns to a cleared profile stack for a gallery request,
     * and in all other cases a failure is logged for the request that was made.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when {
                requestCode == RESULT_LOAD_IMAGE && data != null -> {
                    setImageFromGallery(data.data)
                }
                requestCode == IMAGE_CAPTURE_CODE -> {
                    pictureFile?.let {
                        setImage(it.absolutePath, true)
                    }
                }
            }
        } else {
        if (isProfileImage && requestCode == RESULT_LOAD_IMAGE) {
            clearStack(requireActivity().supportFragmentManager)
            goProfile()
            logEvent(
                requireActivity(),
                "mypacks_ch_picture",
                LogParam("success", "0")
            )
        } else {
            if (requestCode == RESULT_LOAD_IMAGE) {
                logEvent(
                    requireActivity(),
                    "editor_cl_add_library",
                    LogParam("success", "0")
                )
            } else if (requestCode == IMAGE_CAPTURE_CODE) {
                logEvent(
                    requireActivity(),
                    "editor_cl_add_camera",
                    LogParam("success", "0")
                )
            }
        }
        }
    }

    /**
     * Runs before onCreateView, so uri, isProfileImage and the pack fields are set before
     * onViewCreated reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            uri = it.getString(ARG_URI)?.toUri()
            isProfileImage = it.getBoolean(ARG_PROFILE_REQUEST, false)
            userPack = it.getParcelable(ARG_USER_PACK)
            editSticker = it.getParcelable(ARG_EDIT_STICKER)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_editor, container, false)

    /**
     * Every layer is centred with wrap_content size and the editor margin on all sides, drawn in a
     * software layer, made draggable and given the finish button's enabled state, so any added
     * layer, text included, makes finishing possible.
     */
    private fun addComponentToContainer(view: View) {
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        val margin = requireContext().resources.getDimensionPixelSize(R.dimen.editor_margin)
        params.setMargins(margin, margin, margin, margin)
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        view.setOnTouchListener(layerMultiTouchListener)
        requireView().findViewById<RelativeLayout>(Ids.editor_main_container)?.addView(view, params)
        enableFinish()
    }

    /**
     * The content URI is turned into a file path inside a lifecycle coroutine; a null URI or a
     * path that cannot be resolved adds nothing and logs nothing.
     */
    private fun setImageFromGallery(uri: Uri?) {
        this.lifecycleScope.launch {
            uri?.let {
                BitmapUtility.getFilePathFromContentUri(it, requireContext())?.let { filePath ->
                    setImage(filePath)
                }
            }
        }
    }

    /**
     * The explicit type arguments on let make the try expression evaluate to Unit. The bitmap is
     * scaled to the screen width minus the margins, linked to undo and redo, and typed "sticker";
     * any exception is logged, and no layer is added.
     */
    private fun editStickerImage(uri: Uri?) {
        uri?.let<Uri, Unit> {
            try {
                val bitmap = MediaStore.Images.Media.getBitmap(requireContext().contentResolver, it)
                if (bitmap != null) {
                    val drawingView = EraserImageView(requireContext())
                    drawingView.scaleType = ImageView.ScaleType.FIT_CENTER
                    drawingView.setImageBitmap(scaleBitmap(bitmap))
                    drawingView.setButtons(
                        requireView().findViewById(Ids.editor_undo_btn),
                        requireView().findViewById(Ids.editor_redo_btn)
                    )
                    drawingView.setType("sticker")
                    addComponentToContainer(drawingView)
                }
            } catch (e: Exception) {
                Log.e(EditorFragment::class.java.simpleName, e.toString())
            }
        }
    }

    /**
     * Worked example: a screen 1080 pixels wide with a 40 pixel margin gives defaultSize 1000, and
     * a container 1500 pixels high gives size 1420. When the container has no height yet, or
     * reading it throws, size falls back to 1000.
     */
    private fun setImage(imagePath: String, fromCamera: Boolean = false) {
        val staticMargin = requireContext().resources.getDimensionPixelSize(R.dimen.editor_margin)
        val margin = staticMargin * 2
        val screenWidth: Int = requireContext().resources.displayMetrics.widthPixels
        val defaultSize = screenWidth - margin
        var size : Int
        try {
            size = if (requireView().findViewById<RelativeLayout>(Ids.editor_main_container)
                    .height - margin > 0
            ) {
                requireView().findViewById<RelativeLayout>(Ids.editor_main_container).height - margin
            } else if (requireView().findViewById<RelativeLayout>(Ids.editor_main_container).
                measuredHeight - margin > 0) {
                requireView().findViewById<RelativeLayout>(Ids.editor_main_container).measuredHeight - margin
            } else {
                defaultSize
            }
        } catch (e: Exception) {
            size = defaultSize
        }

        // How these two sizes bound the bitmap is decided in BitmapUtility; a null result adds no
        // layer and logs no success.
        BitmapUtility.getBitmapScaledRotated(
            defaultSize,
            size,
            imagePath
        )?.let {
            val imageView = EraserImageView(requireContext())
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            imageView.setImageBitmap(it)
            imageView.setButtons(
                requireView().findViewById(Ids.editor_undo_btn),
                requireView().findViewById(Ids.editor_redo_btn)
            )
            // The layer type and the success event both follow the source, so a camera photo is
            // reported as "camera" and anything else as "library".
            if (fromCamera) {
                imageView.setType("camera")
                logEvent(
                    requireActivity(),
                    "editor_cl_add_camera",
                    LogParam("success", "1")
                )
            } else {
                imageView.setType("library")
                logEvent(
                    requireActivity(),
                    "editor_cl_add_library",
                    LogParam("success", "1")
                )
            }
            addComponentToContainer(imageView)
        }
    }

    /**
     * Routes by tool text; text that matches no key is ignored.
     */
    override fun onToolSelected(tool: Tool) {
        when (tool.text) {
            TOOL_LIBRARY -> {
                openLibrary()
            }
            TOOL_CAMERA -> {
                checkPermissionCamera()
            }
            TOOL_TEXT -> {
                openText()
            }
            TOOL_STICKERS -> {
                openStickers()
            }
            TOOL_AUTO -> {
                openAutoEraser()
            }
            TOOL_ERASER -> {
                openEraser()
            }
            TOOL_RESTORE -> {
                openRestore()
            }
        }
    }

    /**
     * Runs after onViewCreated, which has already requested the collapsed donation banner outside
     * profile mode, so the request is made a second time here.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (!isProfileImage) {
            showDonation(collapsed = true)
        }
    }

    /**
     * Requires the host to be MainActivity, since the cast throws otherwise. The three callbacks
     * collapse the banner, expand it, or hide its container; the third one returns early when this
     * fragment's view is gone, and MainActivity decides which callback runs.
     */
    private fun showDonation(collapsed: Boolean = false, alternative: Boolean = false) {
        (requireActivity() as MainActivity).showDonationAlternative({
            collapseDonation()
        }, {
            hideDonation()
        }, {
            view ?: return@showDonationAlternative
            requireView().findViewById<LinearLayoutCompat>(Ids.editor_donation_container)?.let { linear ->
                linear.visibility = View.GONE
            }
        }, collapsed, alternative)
    }

    private fun collapseDonation() {
        // The banner can answer after this fragment's view is gone (a cleared back stack brings the
        // fragment back for a moment): then there is nothing to change.
        view ?: return
        requireView().findViewById<AppCompatButton>(Ids.editor_donation_button)?.let { button ->
            button.visibility = View.VISIBLE
        }
        requireView().findViewById<LinearLayoutCompat>(Ids.editor_donation_container)?.let { linear ->
            linear.visibility = View.GONE
        }
    }

    /**
     * Hides the donation button and shows the expanded container; it returns early when the view
     * is gone.
     */
    private fun hideDonation() {
        view ?: return
        requireView().findViewById<AppCompatButton>(Ids.editor_donation_button)?.let { button ->
            button.visibility = View.GONE
        }
        requireView().findViewById<LinearLayoutCompat>(Ids.editor_donation_container)?.let { linear ->
            linear.visibility = View.VISIBLE
        }
    }

    /**
     * Hides both the donation button and its container; LayerTouchListener calls it through the
     * callback set in onViewCreated.
     */
    private fun hideDonationAll() {
        requireView().findViewById<AppCompatButton>(Ids.editor_donation_button)?.let { button ->
            button.visibility = View.GONE
        }
        requireView().findViewById<LinearLayoutCompat>(Ids.editor_donation_container)?.let { linear ->
            linear.visibility = View.GONE
        }
    }

    /**
     * Sticker layers use CENTER_INSIDE, so a small sticker is not scaled up; they are not linked
     * to the undo and redo buttons. The success event is "editor_cl_add_stickers" for an empty
     * query and "editor_cl_stickers_search", carrying the term, otherwise.
     */
    override fun onStickerSelected(sticker: StickerApi, query: String) {
        this.lifecycleScope.launch {
            BitmapUtility.getStickerBitmap(sticker)?.let {
                val imageView = EraserImageView(requireContext())
                imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                imageView.setImageBitmap(it)
                imageView.setType("sticker")
                addComponentToContainer(imageView)
                if (query.isEmpty()) {
                    logEvent(
                        requireActivity(),
                        "editor_cl_add_stickers",
                        LogParam("success", "1")
                    )
                } else {
                    logEvent(
                        requireActivity(),
                        "editor_cl_stickers_search",
                        LogParam("success", "1"), LogParam("search_term", query)
                    )
                }
            }
        }
    }

    /**
     * vm is lateinit and is set only in onViewCreated, so reading it before then throws
     * UninitializedPropertyAccessException; this catch logs that exception instead of letting it
     * escape onDestroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            lifecycleScope.cancel()
            vm.viewModelScope.cancel()
        } catch (e: Exception) {
            Log.d(EditorFragment::class.java.simpleName, e.toString())
        }
    }

}
