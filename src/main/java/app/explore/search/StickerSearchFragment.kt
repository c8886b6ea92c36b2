/*
 * A fragment that searches stickers by text and shows the results in a paged grid, where the user
 * can also clear, cancel or pick a sticker. onViewCreated gets a SearchViewModel, starts a search
 * with a random seed term and wires the input views. Each search subscribes observerStickers to
 * what vm.searchStickers returns, and the observer feeds the StickerAdapter. searchSticker, the
 * observer and a delayed Runnable share isSearching, and checkEmptyMessage uses it to choose
 * between the progress bar, the grid and an empty message. vm must be set in onViewCreated before
 * any search runs.
 */
package app.explore.search

import android.content.Context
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
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import app.resources.ids.ResourceIds
import app.api.model.StickerApi
import app.ui.adapter2.StickerAdapter
import app.search.viewmodel.SearchViewModel
import app.analytics.AnalyticsEvents
import app.analytics.LogParam
import app.analytics.TimeUtils
import app.analytics.checkInternet
import app.analytics.setGridSpan
import com.dravevex.sticky.R
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class StickerSearchFragment: Fragment(), StickerAdapter.StickerListener {

    companion object {
        /**
         * Held in the companion object, so every instance shares it and each newInstance call
         * replaces the listener for all of them. onDestroy clears it.
         */
        private var listener: StickerSelectionListener? = null
        
        /**
         * The apply block writes the companion's shared listener, not a per-instance field, so
         * passing null clears the callback for every instance.
         */
        fun newInstance(selectionListener: StickerSelectionListener?) = StickerSearchFragment().apply {
            listener = selectionListener
        }
    }
    
    /**
     * The query it receives comes from getQuery, so it is URI-encoded with a trailing asterisk, or
     * empty.
     */
    interface StickerSelectionListener {
        fun onStickerSelected(sticker: StickerApi, query: String)
    }
    
    private val pagedStickerGridAdapter = StickerAdapter(this)
    /**
     * The no-argument constructor binds this Handler to the looper of the thread that constructs
     * the fragment; it only ever schedules loadingRunnable.
     */
    private var loadingHandler = Handler()

    private lateinit var vm: SearchViewModel
    private lateinit var layoutListener: ViewTreeObserver.OnGlobalLayoutListener
    private var searchStartTime: Long = 0
    /**
     * Set to true by searchSticker, and back to false when a non-empty page arrives or
     * loadingRunnable gives up; checkEmptyMessage reads it to decide between loading and empty.
     */
    private var isSearching = false
    private lateinit var imm: InputMethodManager

    private fun getRandomSearchTerm(): String {
        // The grid is never blank on open, because the first search uses one of these eleven fixed
        // terms, picked uniformly.
        return listOf("love", "meme", "hello", "no", "friends", "anime", "kiss", "cat", "emoji", "baby", "laugh").random()
    }

    /**
     * Runs 5000 ms after the latest searchSticker call. Because it sets isSearching to false
     * first, the checkEmptyMessage call can only show results or the empty message, never the
     * progress bar.
     */
    private val loadingRunnable = Runnable {
        if (isSearchTakingTooLong()) {
            // request taking too long
            // done loading
            isSearching = false
            hideLoading()

            hideKeyboard()

            checkEmptyMessage()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_search_sticker, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // A pending runnable would otherwise call requireView after the view is gone, which throws
        // IllegalStateException.
        loadingHandler.removeCallbacks(loadingRunnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The selection listener is not kept beyond this fragment.
        listener = null
        // If onViewCreated never ran, vm is still uninitialized and reading it throws; the
        // exception is caught and only logged. The ViewModelStore cancels vm's scope when it
        // clears vm.
        try {
            lifecycleScope.cancel()
            vm.searchStickers("").removeObserver(observerStickers)
        } catch (err: Exception) {
            Log.d(StickerSearchFragment::class.java.simpleName, "$err")
        }
    }

    override fun onStickerSelected(sticker: StickerApi) {
        listener?.onStickerSelected(sticker, getQuery())
        requireActivity().supportFragmentManager.popBackStack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showLoading()

        // showKeyboard and hideKeyboard both read imm, so it has to be assigned before any
        // listener that can call them is wired.
        imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        requireActivity().window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Kept in the fragment's ViewModelStore, so a view created again reuses it.
        vm = ViewModelProvider(this).get(SearchViewModel::class.java)

        // Runs before the adapter is attached. It needs vm and viewLifecycleOwner, and both exist
        // at this point.
        searchSticker(getRandomSearchTerm())

        // my recyclerview
        val recyclerView: RecyclerView? = requireView().findViewById(ResourceIds.search_stickers_recycler_view)

        recyclerView?.let { resyclerview ->
            resyclerview.adapter = pagedStickerGridAdapter

            // Fires on layout passes until it removes itself, so the span is computed only after
            // the recycler has a measured width. The span comes from the sticker size and margin
            // dimensions.
            layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                lifecycleScope.launch {
                    // dimension
                    val stickerSize = resyclerview.resources.getDimensionPixelSize(R.dimen.sticker_size)
                    val stickerMargin = resyclerview.resources.getDimensionPixelSize(R.dimen.sticker_margin)
                    resyclerview.setGridSpan(stickerSize, stickerMargin)
                    resyclerview.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
                }
            }
            recyclerView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }

        val searchQueryEditText = requireView().findViewById<AppCompatEditText>(ResourceIds.search_query)

        searchQueryEditText?.let { queryInput ->
            queryInput.setOnClickListener {
                showKeyboard()
            }

            queryInput.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                // The clear button is shown only while the field has text: typing "c" shows it,
                // and deleting that character hides it again.
                override fun onTextChanged(query: CharSequence, start: Int, before: Int, count: Int) {
                    if (query.isNotEmpty()) {
                        requireView().findViewById<AppCompatImageView>(ResourceIds.search_clear_btn)?.visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<AppCompatImageView>(ResourceIds.search_clear_btn)?.visibility = View.GONE
                    }
                }
            })

            queryInput.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {  // user submit search
                    hideKeyboard()

                    val context = requireContext()

                    context.checkInternet {
                        showLoading()
                        searchSticker(getQuery())
                    }
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }

            // The cursor is visible only while the field has focus; hideKeyboard and searchClear
            // clear focus, which hides it.
            queryInput.setOnFocusChangeListener { _, hasFocus ->
                when (hasFocus) {
                    true -> {
                        queryInput.isCursorVisible = true
                    }
                    else -> {
                        queryInput.isCursorVisible = false
                    }
                }
            }
        }

        // Logs success "0" when the query is empty. Otherwise it logs success "1" with the encoded
        // term, then leaves the screen.
        requireView().findViewById<AppCompatTextView>(ResourceIds.search_cancel_btn)?.setOnClickListener {
            vm.searchStickers("").removeObserver(observerStickers)

            if (getQuery().isEmpty()) {
                AnalyticsEvents.logEvent(requireActivity(), "editor_cl_add_stickers", LogParam("success", "0"))
            } else {
                AnalyticsEvents.logEvent(requireActivity(), "editor_cl_stickers_search", LogParam("success", "1"), LogParam("search_term", getQuery()))
            }

            hideKeyboard()
            requireActivity().supportFragmentManager.popBackStack()
        }

        requireView().findViewById<AppCompatImageView>(ResourceIds.search_clear_btn)?.setOnClickListener {
            searchClear()
        }
    }

    /**
     * Each non-null list replaces the grid contents. An empty list leaves isSearching set, so the
     * progress bar stays up until loadingRunnable times out.
     */
    private val observerStickers: Observer<PagedList<StickerApi>> = Observer { pagedList ->
        pagedList?.let {
            pagedStickerGridAdapter.submitList(it)

            if (it.isNotEmpty()) {
                // get any data
                isSearching = false
            }
        }

        checkEmptyMessage()
    }

    /**
     * Clearing the list first stops checkEmptyMessage from counting the previous results.
     * Rescheduling the runnable means only the latest search's timeout can fire.
     */
    fun searchSticker(query: String) {
        showLoading()

        isSearching = true
        pagedStickerGridAdapter.submitList(null)

        // after 5 seconds, if the search is still running with no data update, stop loading
        loadingHandler.removeCallbacks(loadingRunnable)
        loadingHandler.postDelayed(loadingRunnable, 5000)

        // viewLifecycleOwner throws if there is no view, so this may only run between
        // onViewCreated and onDestroyView; the observation ends with the view's lifecycle.
        vm.searchStickers(query).observe(viewLifecycleOwner, observerStickers)
    }

    fun getQuery(): String {
        val searchQueryEditText = requireView().findViewById<AppCompatEditText>(ResourceIds.search_query)
        searchQueryEditText?.text.toString().let {
            // For example, "cat love" becomes "cat%20love*", and input that is only whitespace
            // yields an empty string.
            return when {
                it.isNotBlank() -> {
                    // sanitize
                    "${Uri.encode(it)}*"
                }
                else -> {
                    ""
                }
            }
        }
    }

    fun showLoading() {
        val progressBar = requireView().findViewById<ProgressBar>(ResourceIds.search_progress)
        progressBar?.visibility = View.VISIBLE
        hideEmptySearchMessage()
    }

    private fun hideLoading() {
        val progressBar = requireView().findViewById<ProgressBar>(ResourceIds.search_progress)
        progressBar?.visibility = View.GONE
    }

    /**
     * Requires the search to still be marked active, so a timeout after results have arrived does
     * nothing.
     */
    private fun isSearchTakingTooLong() : Boolean {
        return isSearching && TimeUtils.getTime() - searchStartTime > 4L
    }

    /**
     * Checks run in priority order. If the grid has items it wins, an active search shows
     * progress, and otherwise the empty message appears. For example, itemCount 0 with isSearching
     * false shows the empty message.
     */
    private fun checkEmptyMessage() {
        when {
            pagedStickerGridAdapter.itemCount > 0 -> {
                hideEmptySearchMessage()
                hideLoading()
            }
            isSearching -> {
                showLoading()
            }
            else -> {
                showEmptySearchMessage()
            }
        }
    }

    /**
     * Hides the progress bar as well, so the spinner and the empty message are never visible
     * together.
     */
    private fun showEmptySearchMessage() {
        val emptySearchMessageLayout = requireView().findViewById<LinearLayoutCompat>(ResourceIds.search_empty_result)
        emptySearchMessageLayout?.visibility = View.VISIBLE
        hideLoading()
    }

    private fun hideEmptySearchMessage() {
        val emptySearchMessageLayout = requireView().findViewById<LinearLayoutCompat>(ResourceIds.search_empty_result)
        emptySearchMessageLayout?.visibility = View.GONE
    }

    private fun showKeyboard() {
        requireView().findViewById<AppCompatEditText>(ResourceIds.search_query)?.let {
            imm.showSoftInput(it, 0)
        }
    }

    /**
     * Uses the window token of the activity's focused view, then clears the field's focus, which
     * also hides its cursor.
     */
    fun hideKeyboard() {
        activity?.let {
            imm.hideSoftInputFromWindow(it.currentFocus?.windowToken, 0)
        }

        requireView().findViewById<AppCompatEditText>(ResourceIds.search_query)?.let {
            it.clearFocus()
        }
    }

    private fun searchClear() {
        requireView().findViewById<AppCompatEditText>(ResourceIds.search_query)?.let {
            // Clearing the text fires onTextChanged, which already hides the clear button; the
            // explicit GONE below does not depend on that listener.
            it.text?.clear()
            it.clearFocus()
        }

        requireView().findViewById<AppCompatImageView>(ResourceIds.search_clear_btn)?.visibility = View.GONE

        // Starts a new search with an empty query, which resets the grid, the loading state and
        // the timeout.
        searchSticker("")
    }
}
