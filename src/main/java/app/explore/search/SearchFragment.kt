/*
 * Shows an explore screen where a row of categories fills a pack grid, and a search bar switches
 * that same grid to paged search results for packs or users. Category data arrives through
 * categoryPacksObserver. Picking a category filters its packs, orders them by the current sort
 * flag and shows them through packGridAdapter, and the sort popup later reorders that list in
 * place. A query from the keyboard or a filter tab goes through search: it shows the spinner, arms
 * a delayed timeout runnable and asks vm for paged results, which come back through observerPacks
 * or observerUsers into the paged adapters. The shared flags isSearchContext, isSearching and
 * isPackSearch decide which views show, which query runs, and whether the spinner or the empty
 * message appears.
 */
package app.explore.search

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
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
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView

import com.dravevex.sticky.R
import com.dravevex.sticky.main.view.MainActivity
import com.dravevex.sticky.pack.view.PackActivity
import com.dravevex.sticky.profile.view.ProfileActivity

import app.analytics.AnalyticsEvents
import app.analytics.LogParam
import app.analytics.TimeUtils
import app.analytics.checkInternet
import app.analytics.setGridSpan
import app.api.model.PackApi
import api.categorypacks.CategoryPacksApi
import app.ui.adapter2.CategoryAdapter
import app.ui.adapter2.PackAdapter
import app.ui.adapter2.PackListAdapter
import app.ui.adapter2.PagedUserGridAdapter
import search.model.UserModel
import app.search.viewmodel.SearchViewModel

import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Acts as the listener for all three adapters, so taps on a category, a pack or a user come back
 * into the overrides below.
 */
class SearchFragment : Fragment(), CategoryAdapter.CategoryListener, PackAdapter.PackListener,
    PagedUserGridAdapter.UserSelectionListener {
    /**
     * Holds the category's filtered packs. onCategorySelected replaces it and builds a new
     * PackAdapter from it. The sort popup sorts this list in place and then calls
     * notifyDataSetChanged on packGridAdapter.
     */
    private var packs: MutableList<PackApi> = ArrayList()

    /**
     * A null or empty list is ignored, so the spinner that onViewCreated shows stays up until a
     * non-empty list arrives.
     */
    private val categoryPacksObserver = Observer<PagedList<CategoryPacksApi>> { categoryPacks ->
        if (categoryPacks != null && !categoryPacks.isEmpty()) {
            categoryAdapter.submitList(categoryPacks, isFirst)
            isFirst = false
            hideLoading()
        }
    }

    /**
     * True only until the first non-empty category list has been submitted.
     */
    private var isFirst = true

    private val categoryAdapter = CategoryAdapter(this)
    /**
     * Assigned in onViewCreated before it is registered, because PackLayoutListener reads this
     * same field to unregister itself.
     */
    private lateinit var packLayoutListener: ViewTreeObserver.OnGlobalLayoutListener

    /**
     * Orders by name ascending. compareValues puts a null name first.
     */
    object PackNameSortComparator : Comparator<PackApi> {
        override fun compare(a: PackApi, b: PackApi): Int {
            return compareValues(a.name, b.name)
        }
    }


    /**
     * Arguments are swapped (b before a) to sort descending, so the most recent releasedAt comes
     * first. compareValues treats null as smallest, so a null moves to the end.
     */
    object PackNewestComparator : Comparator<PackApi> {
        override fun compare(a: PackApi, b: PackApi): Int {
            return compareValues(b.releasedAt, a.releasedAt)
        }
    }

    /**
     * Orders by downloads, most first, with a null count last. onCategorySelected falls back to
     * this order when no other sort flag is set.
     */
    object PackDownloadsSortComparator : Comparator<PackApi> {
        override fun compare(a: PackApi, b: PackApi): Int {
            return compareValues(b.downloads, a.downloads)
        }
    }

    /**
     * A var because each category pick builds a new adapter. The cancel button puts this adapter
     * back on the grid after a search.
     */
    private var packGridAdapter = PackAdapter(emptyList(), this)
    /**
     * The paged adapters are kept across searches, and searchPacks and searchUsers clear them with
     * submitList(null) before each new query.
     */
    private val pagedPackGridAdapter = PackListAdapter(this)
    private val pagedUserGridAdapter = PagedUserGridAdapter(this)

    /**
     * True while search views are shown (showSearchItems) and false after hideSearchItems.
     * onPackSelected uses it to pick the analytics context.
     */
    private var isSearchContext = false
    /**
     * Set by search and cleared by the timeout runnable or the cancel button. While it is true and
     * the grid is empty, checkEmptyMessage shows the spinner instead of the empty message.
     */
    private var isSearching = false
    /**
     * Each popup choice sets exactly one of these four flags. Trending starts true, so a category
     * picked before any choice is ordered by downloads.
     */
    private var isSortedByName = false
    private var isSortedByTrending = true
    private var isSortedByNewest = false
    private var isSortedByRandom = false
    /**
     * Chooses packs (true) or users (false) for search and for checkEmptyMessage. hideSearchItems
     * resets it to packs.
     */
    private var isPackSearch = true

    /**
     * Stays empty until a category is picked. It is added to analytics only when it is not blank.
     */
    private var selectedCategoryName = ""

    private lateinit var vm: SearchViewModel

    /**
     * A null list skips the update but still runs checkEmptyMessage, so the spinner or the empty
     * message follows the adapter's current item count.
     */
    private val observerPacks = Observer<PagedList<PackApi>?> { pagedList ->
        pagedList?.apply {
            pagedPackGridAdapter.submitList(pagedList)
            showSearchItems()
            hideKeyboard()
            AnalyticsEvents.logEvent(requireActivity(), "api_search_response")
        }
        checkEmptyMessage()
    }

    /**
     * Same as observerPacks but for user results. checkEmptyMessage reads pagedUserGridAdapter
     * only while isPackSearch is false.
     */
    private val observerUsers = Observer<PagedList<UserModel>?> { pagedList ->
        pagedList?.apply {
            pagedUserGridAdapter.submitList(pagedList)
            showSearchItems()
            hideKeyboard()
            AnalyticsEvents.logEvent(requireActivity(), "api_search_response")
        }
        checkEmptyMessage()
    }

    private lateinit var imm: InputMethodManager
    /**
     * Set from TimeUtils.getTime when a search starts. isSearchTakingTooLong compares the elapsed
     * value against 4 in that function's units.
     */
    private var searchStartTime: Long = 0
    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, and the timeout
     * runnable is posted to it.
     */
    private var loadingHandler = Handler()

    /**
     * search posts this 5000 ms after starting. If the search still counts as too long, it ends
     * the searching state. checkEmptyMessage then shows the empty message when the active adapter
     * has no items, or hides it when results are present.
     */
    private var loadingRunnable: Runnable = object : Runnable {
        override fun run() {
            if (isSearchTakingTooLong()) {
                isSearching = false
                hideLoading()
                hideKeyboard()
                checkEmptyMessage()
            }
        }
    }

    /**
     * Items in the adapter that matches the current mode always win. Otherwise the spinner shows
     * while searching, or the empty message shows when not. Example: isPackSearch true, the pack
     * adapter has 0 items and isSearching is true, so showLoading runs.
     */
    private fun checkEmptyMessage() {
        if (isPackSearch && pagedPackGridAdapter.itemCount > 0) {
            hideEmptySearchMessage()
            hideLoading()
            return
        }
        if (!isPackSearch && pagedUserGridAdapter.itemCount > 0) {
            hideEmptySearchMessage()
            hideLoading()
            return
        }

        if (isSearching) showLoading() else showEmptySearchMessage()
    }

    /**
     * Builds a new popup on every tap. Each choice's handler captures this popup so it can dismiss
     * it after applying the sort.
     */
    private fun displayPopupWindow(anchorView: View) {
        hideKeyboard()

        val popup = PopupWindow(requireContext())
        val layout = layoutInflater.inflate(R.layout.layout_sort_menu, null)


        popup.apply {
            height = LinearLayout.LayoutParams.WRAP_CONTENT
            width = resources.getDimensionPixelSize(R.dimen.sort_menu_width)
            contentView = layout
            isOutsideTouchable = true
            isFocusable = true
        }

        layout.findViewById<ConstraintLayout>(R.id.menu_sort_name)?.setOnClickListener {
            // Lists of 0 or 1 items are not sorted, but the adapter is still notified and the
            // flags are still updated.
            if (packs.size > 1) {
                packs.sortWith(PackNameComparator)
            }

            packGridAdapter.notifyDataSetChanged()
            isSortedByName = true
            isSortedByTrending = false
            isSortedByNewest = false
            isSortedByRandom = false


            popup.dismiss()
        }

        layout.findViewById<ConstraintLayout>(R.id.menu_sort_trending)?.setOnClickListener {
            if (packs.size > 1) {
                packs.sortWith(PackDownloadsComparator)
            }

            packGridAdapter.notifyDataSetChanged()
            isSortedByName = false
            isSortedByTrending = true
            isSortedByNewest = false
            isSortedByRandom = false


            popup.dismiss()
        }

        layout.findViewById<ConstraintLayout>(R.id.menu_sort_newest)?.setOnClickListener {
            if (packs.size > 1) {
                packs.sortWith(PackReleasedComparator)
            }

            packGridAdapter.notifyDataSetChanged()
            isSortedByName = false
            isSortedByTrending = false
            isSortedByNewest = true
            isSortedByRandom = false


            popup.dismiss()
        }

        layout.findViewById<ConstraintLayout>(R.id.menu_sort_random)?.setOnClickListener {
            // Shuffles again on every tap, even when random order was already chosen.
            packs.shuffle()

            packGridAdapter.notifyDataSetChanged()
            isSortedByName = false
            isSortedByTrending = false
            isSortedByNewest = false
            isSortedByRandom = true


            popup.dismiss()
        }

        // The check marks are set once, from the flags as they are when the popup opens. Each
        // choice dismisses the popup, so they are never refreshed while it is open.
        layout.findViewById<AppCompatImageView>(R.id.menu_sort_name_check)?.visibility =
            if (isSortedByName) View.VISIBLE else View.GONE
        layout.findViewById<AppCompatImageView>(R.id.menu_sort_trending_check)?.visibility =
            if (isSortedByTrending) View.VISIBLE else View.GONE
        layout.findViewById<AppCompatImageView>(R.id.menu_sort_newest_check)?.visibility =
            if (isSortedByNewest) View.VISIBLE else View.GONE
        layout.findViewById<AppCompatImageView>(R.id.menu_sort_random_check)?.visibility =
            if (isSortedByRandom) View.VISIBLE else View.GONE


        // A transparent drawable, so only the inflated layout's own background shows around the
        // menu.
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        popup.showAsDropDown(anchorView)
    }

    /**
     * Returns the text URL-encoded with a trailing "*", or "" when blank. Example: "cat dog"
     * becomes "cat%20dog*", because Uri.encode writes a space as %20.
     */
    private fun getQuery(): String {
        val query = requireView().findViewById<AppCompatEditText>(R.id.search_query)?.text.toString()
        return if (query.isNotBlank()) {
            Uri.encode(query) + "*"
        } else ""
    }

    private fun hideEmptySearchMessage() {
        requireView().findViewById<LinearLayoutCompat>(R.id.search_empty_result)?.visibility =
            View.GONE
    }

    private fun hideFilters() {
        requireView().findViewById<LinearLayoutCompat>(R.id.search_nav_search_filter)?.visibility =
            View.GONE
    }

    /**
     * Uses imm, which is lateinit, so this must not run before onViewCreated assigns it. The
     * observers and many handlers call it.
     */
    private fun hideKeyboard() {
        requireView().findViewById<AppCompatEditText>(R.id.search_query)?.also {
            imm.hideSoftInputFromWindow(it.windowToken, 0)
            it.clearFocus()
        }
    }

    private fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.search_progress)?.visibility = View.GONE
    }

    /**
     * Returns to category browsing: the tags, sort and close buttons come back, the text is
     * cleared and the filter resets to packs. The grid adapter is not swapped here; the cancel
     * button does that.
     */
    private fun hideSearchItems() {
        isSearchContext = false

        requireView().findViewById<RecyclerView>(R.id.search_tags_recycler_view)?.visibility =
            View.VISIBLE
        requireView().findViewById<AppCompatImageView>(R.id.search_sort_btn)?.visibility =
            View.VISIBLE
        requireView().findViewById<AppCompatImageView>(R.id.search_close_btn)?.visibility =
            View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.search_cancel_btn)?.visibility =
            View.GONE


        requireView().findViewById<AppCompatImageView>(R.id.search_clear_btn)?.visibility =
            View.GONE
        requireView().findViewById<AppCompatEditText>(R.id.search_query)?.also {
            it.text?.clear()
            it.clearFocus()
        }
        isPackSearch = true
        requireView().findViewById<AppCompatTextView>(R.id.search_filter_packs)
            ?.also { setFilterSelected(it) }
        requireView().findViewById<AppCompatTextView>(R.id.search_filter_users)
            ?.also { setFilterUnselected(it) }

        hideFilters()
        hideKeyboard()
        hideEmptySearchMessage()
        hideLoading()
    }

    /**
     * True only while isSearching is set and more than 4 units of TimeUtils.getTime have passed
     * since searchStartTime.
     */
    private fun isSearchTakingTooLong(): Boolean {
        return isSearching && TimeUtils.getTime() - searchStartTime > 4
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    /** A pending search timeout would read the view that is now gone. */
    override fun onDestroyView() {
        super.onDestroyView()
        loadingHandler.removeCallbacks(loadingRunnable)
    }

    @SuppressLint("LogNotTimber")
    override fun onDestroy() {
        super.onDestroy()
        // vm is lateinit. If the view was never created, reading it throws
        // UninitializedPropertyAccessException, and this catch logs that instead of crashing
        // onDestroy. The ViewModelStore cancels vm's scope when it clears vm.
        try {
            lifecycleScope.cancel()
            vm.categoryPacks.removeObserver(categoryPacksObserver)
            // Removes observerPacks from the LiveData that vm.searchPacks("") returns.
            vm.searchPacks("").removeObserver(observerPacks)
        } catch (e: Exception) {
            Log.d(SearchFragment::class.java.simpleName, e.toString())
        }
    }

    /**
     * Opens PackActivity with the pack under the PACK key, then logs id, name and context. Outside
     * search, the category is added inside the else branch before the explore context. Example:
     * with category "Cats" the order is id, name, category=Cats, context=explore. In search only
     * context=search is added.
     */
    override fun onPackSelected(pack: PackApi) {
        requireContext().checkInternet {
            requireActivity().startActivity(Intent(requireContext(), PackActivity::class.java).apply {
                putExtra(PACK, pack)
            })

            val args = mutableListOf<LogParam>()

            args.add(LogParam("id", pack.packId))
            args.add(LogParam("name", pack.name ?: ""))

            args.add(
                if (isSearchContext) LogParam("context", "search")
                else {
                    if (selectedCategoryName.isNotBlank()) args.add(
                        LogParam(
                            "category",
                            selectedCategoryName
                        )
                    )
                    LogParam("context", "explore")
                }
            )

            AnalyticsEvents.logEvent(requireActivity(), "explore_cl_pack", *args.toTypedArray())
        }
    }

    /**
     * Opens ProfileActivity with the user's auth_id and from=search, then logs id, name and a
     * search context.
     */
    override fun onUserSelected(user: UserModel) {
        requireContext().checkInternet {
            requireActivity().startActivity(Intent(requireContext(), ProfileActivity::class.java).apply {
                putExtra("auth_id", user.authId)
                putExtra("from", "search")
            })

            val args = mutableListOf<LogParam>()
            args.add(LogParam("id", user.authId))
            args.add(LogParam("name", user.name))
            args.add(LogParam("context", "search"))

            AnalyticsEvents.logEvent(requireActivity(), "explore_cl_user", *args.toTypedArray())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The spinner shows first and stays until categoryPacksObserver gets a non-empty list.
        showLoading()
        (requireActivity() as MainActivity).showDonation()

        // imm and vm are assigned before any listener that uses them is attached.
        imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // SOFT_INPUT_STATE_HIDDEN keeps the keyboard closed when the window gets focus.
        requireActivity().window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )

        // Kept in the fragment's ViewModelStore, so a view created again reuses its data.
        vm = ViewModelProvider(this).get(SearchViewModel::class.java)

        // Tied to viewLifecycleOwner, so the observation stops when the view is destroyed.
        vm.categoryPacks.observe(viewLifecycleOwner, categoryPacksObserver)

        requireView().findViewById<RecyclerView>(R.id.search_tags_recycler_view)?.also {
            it.adapter = categoryAdapter
        }

        //Setup layout listener to dynamically recalculate span count
        requireView().findViewById<RecyclerView>(R.id.search_packs_recycler_view)?.also {
            // The listener is stored before it is registered, so it can find and remove itself.
            packLayoutListener = PackLayoutListener(it, this)

            it.viewTreeObserver.addOnGlobalLayoutListener(packLayoutListener)
        }


        // Inside this apply block, this is the edit text. SearchFocusChangeListener below receives
        // the edit text, not the fragment.
        requireView().findViewById<AppCompatEditText>(R.id.search_query)?.apply {

            setOnClickListener {
                showKeyboard()
                AnalyticsEvents.logEvent(requireActivity(), "explore_cl_search")
            }

            addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Any character counts, spaces included, so the clear button shows even for
                    // blank text.
                    val textLength = s.length
                    requireView().findViewById<AppCompatImageView>(R.id.search_clear_btn)
                        ?.apply {
                            visibility = if (textLength > 0) View.VISIBLE else View.GONE
                        }
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun afterTextChanged(s: Editable) {
                }
            })

            // Only IME_ACTION_SEARCH is consumed. Other actions return false and keep their
            // default handling.
            setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard()
                    search(getQuery());
                    return@OnEditorActionListener true
                }
                false
            })

            onFocusChangeListener = SearchFocusChangeListener(this)
        }


        requireView().findViewById<AppCompatTextView>(R.id.search_cancel_btn)?.apply {
            setOnClickListener {
                // The search is dropped, so its timeout must not show the empty message later.
                loadingHandler.removeCallbacks(loadingRunnable)
                isSearching = false
                // hideSearchItems resets isPackSearch and the filter tabs. The paged adapters keep
                // their last results until the next search.
                hideSearchItems()
                hideKeyboard()

                requireView().findViewById<RecyclerView>(R.id.search_packs_recycler_view)
                    ?.also { it.adapter = packGridAdapter }
            }
        }


        requireView().findViewById<AppCompatImageView>(R.id.search_clear_btn)?.apply {
            setOnClickListener {
                // Clears the text. Inside search mode it also reruns the search with an empty
                // query.
                searchClear()
            }
        }

        requireView().findViewById<AppCompatImageView>(R.id.search_sort_btn)?.apply {
            setOnClickListener {
                displayPopupWindow(it)
            }
        }


        requireView().findViewById<AppCompatImageView>(R.id.search_close_btn)?.apply {
            setOnClickListener {
                hideKeyboard()
                // Pops the activity's back stack to leave this screen.
                requireActivity().supportFragmentManager.popBackStack()

                AnalyticsEvents.logEvent(requireActivity(), "explore_cl_x")
            }
        }

        // Here this is the tab view, and this@SearchFragment is passed so the listener can reach
        // the fragment.
        requireView().findViewById<AppCompatTextView>(R.id.search_filter_packs)?.apply {
            setOnClickListener(PackFilterClickListener(this, this@SearchFragment))
        }

        requireView().findViewById<AppCompatTextView>(R.id.search_filter_users)?.apply {
            setOnClickListener(UserFilterClickListener(this, this@SearchFragment))
        }

        // Logged once each time the view is created.
        AnalyticsEvents.logEvent(requireActivity(), "explore_pr")

    }

    /**
     * Everything runs inside checkInternet's block. It sets isSearching and the start time before
     * posting the timeout, so the runnable sees this search. Example: a search at time T is
     * checked at T plus 5000 ms.
     */
    private fun search(query: String) {
        requireContext().checkInternet {
            isSearching = true
            showLoading()
            hideKeyboard()
            hideEmptySearchMessage()
            searchStartTime = TimeUtils.getTime()

            //to make sure no duplicate runnables queued to be executed
            loadingHandler.removeCallbacks(loadingRunnable)

            val searchQueryView = requireView().findViewById<AppCompatEditText>(R.id.search_query)
            // Logs the raw text, not the encoded query with "*".
            val searchParam = LogParam("term", searchQueryView?.text.toString())
            if (isPackSearch) {
                loadingHandler.postDelayed(loadingRunnable, 5000) // 5 seconds
                searchPacks(query)
                AnalyticsEvents.logEvent(requireActivity(), "api_search_request", searchParam,
                    LogParam("type", "pack"))
            } else {
                loadingHandler.postDelayed(loadingRunnable, 5000) // 5 seconds
                searchUsers(query)
                AnalyticsEvents.logEvent(requireActivity(), "api_search_request", searchParam,
                    LogParam("type", "user"))
            }
            AnalyticsEvents.logEvent(requireActivity(), "explore_cl_search_go", searchParam)
        }
    }

    /**
     * In search mode the empty query "" is searched again, and vm decides what it returns. Outside
     * search mode only the filters are hidden.
     */
    private fun searchClear() {
        hideKeyboard()

        requireView().findViewById<AppCompatEditText>(R.id.search_query)?.also {
            it.text?.clear()
            it.clearFocus()
        }

        requireView().findViewById<AppCompatImageView>(R.id.search_clear_btn)?.apply {
            visibility = View.GONE
        }

        if (isSearchContext) {
            search("")
        } else {
            hideFilters()
        }

    }

    private fun searchPacks(query: String) {
        showLoading()
        // Clearing the list first drops the adapter's count to 0, so checkEmptyMessage shows the
        // spinner while the new query runs.
        pagedPackGridAdapter.submitList(null)
        requireView().findViewById<RecyclerView>(R.id.search_packs_recycler_view)
            ?.also { it.adapter = pagedPackGridAdapter }
        // Observes the LiveData that this vm call returns, and adds an observer on each call.
        vm.searchPacks(query).observe(viewLifecycleOwner, observerPacks)
    }

    private fun searchUsers(query: String) {
        showLoading()
        pagedUserGridAdapter.submitList(null)
        requireView().findViewById<RecyclerView>(R.id.search_packs_recycler_view)
            ?.also { it.adapter = pagedUserGridAdapter }
        vm.searchUsers(query).observe(viewLifecycleOwner, observerUsers)
    }

    /**
     * Marks a filter tab as chosen with a heavier font, the selected background and the primary
     * color. setFilterUnselected below reverses it.
     */
    fun setFilterSelected(view: AppCompatTextView) {
        view.typeface = ResourcesCompat.getFont(requireContext(), R.font.nunito_black)
        view.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.sp_filter_selected_background)
        view.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
    }

    fun setFilterUnselected(view: AppCompatTextView) {
        view.typeface = ResourcesCompat.getFont(requireContext(), R.font.nunito_semi_bold)
        view.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.sp_filter_unselected_background)
        view.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
    }

    private fun showEmptySearchMessage() {
        requireView().findViewById<LinearLayoutCompat>(R.id.search_empty_result)?.visibility =
            View.VISIBLE
    }

    private fun showFilters() {
        requireView().findViewById<LinearLayoutCompat>(R.id.search_nav_search_filter)?.apply {
            visibility = View.VISIBLE
            // Requests a redraw of the filter bar after it is made visible.
            invalidate()
        }
    }

    private fun showKeyboard() {
        requireView().findViewById<AppCompatEditText>(R.id.search_query)?.also {
            it.requestFocusFromTouch()
            imm.showSoftInput(it, 0)
            // Focusing the query also switches the screen into search mode.
            showSearchItems()
        }
    }

    private fun showLoading() {
        requireView().findViewById<ProgressBar>(R.id.search_progress)?.visibility = View.VISIBLE
    }

    /**
     * Enters search mode: the category row, sort and close buttons are hidden, and the cancel
     * button and filters are shown.
     */
    private fun showSearchItems() {
        isSearchContext = true

        requireView().findViewById<RecyclerView>(R.id.search_tags_recycler_view)?.visibility =
            View.GONE

        requireView().findViewById<AppCompatImageView>(R.id.search_sort_btn)?.apply {
            visibility = View.GONE
        }

        requireView().findViewById<AppCompatImageView>(R.id.search_close_btn)?.visibility =
            View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.search_cancel_btn)?.visibility =
            View.VISIBLE

        showFilters()
    }

    override fun onCategorySelected(categoryPacks: CategoryPacksApi) {
        // Only packs shown everywhere and not private are listed
        packs = categoryPacks.packs.filter {
            it.humanAnalysis == "everywhere" && it.userStatus != "private"
        }.toMutableList()
        // Kept so that later pack taps can log the category.
        selectedCategoryName = categoryPacks.category.name

        // The order follows the sort flags, with downloads as the fallback. Example: with
        // isSortedByNewest set, packs are ordered by releasedAt with the newest first and a null
        // last.
        if (isSortedByName) {
            if (packs.size > 1) packs.sortWith(PackNameSortComparator)
        } else if (isSortedByNewest) {
            if (packs.size > 1) packs.sortWith(PackNewestComparator)
        } else if (isSortedByRandom) {
            packs.shuffle()
        } else {
            if (packs.size > 1) packs.sortWith(PackDownloadsSortComparator)
        }

        // A fresh adapter over the new list replaces the old one on the grid.
        packGridAdapter = PackAdapter(packs, this)

        requireView().findViewById<RecyclerView>(R.id.search_packs_recycler_view)
            ?.also { it.adapter = packGridAdapter }

        AnalyticsEvents.logEvent(
            requireActivity(),
            "explore_cl_category",
            LogParam("name", categoryPacks.category.name)
        )
    }

    /**
     * The sort popup uses these three. Each one orders the same way as PackNameSortComparator,
     * PackDownloadsSortComparator and PackNewestComparator.
     */
    object PackNameComparator : Comparator<PackApi> {
        override fun compare(a: PackApi, b: PackApi): Int {
            return compareValues(a.name, b.name)
        }
    }

    object PackDownloadsComparator : Comparator<PackApi> {
        override fun compare(a: PackApi, b: PackApi): Int {
            return compareValues(b.downloads, a.downloads)
        }
    }

    object PackReleasedComparator : Comparator<PackApi> {
        override fun compare(a: PackApi, b: PackApi): Int {
            return compareValues(b.releasedAt, a.releasedAt)
        }
    }

    /**
     * Shows the cursor only while the query field has focus.
     */
    class SearchFocusChangeListener(private val queryInput: AppCompatEditText) :
        View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            queryInput.isCursorVisible = hasFocus
        }
    }

    /**
     * Switches to user search and reruns the current query at once. A blank field still searches
     * with "".
     */
    class UserFilterClickListener(
        private val filter: AppCompatTextView,
        private val fragment: SearchFragment,
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.isPackSearch = false
            fragment.setFilterSelected(filter)

            fragment.requireView().findViewById<AppCompatTextView>(R.id.search_filter_packs)
                ?.also { fragment.setFilterUnselected(it) }
            fragment.search(fragment.getQuery())
        }
    }

    /**
     * Switches back to pack search and reruns the current query, unmarking the users tab.
     */
    class PackFilterClickListener(
        private val filter: AppCompatTextView,
        private val fragment: SearchFragment,
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.isPackSearch = true
            fragment.setFilterSelected(filter)

            fragment.requireView().findViewById<AppCompatTextView>(R.id.search_filter_users)
                ?.also { fragment.setFilterUnselected(it) }
            fragment.search(fragment.getQuery())
        }
    }

    class PackLayoutListener(
        private val recyclerView: RecyclerView,
        private val fragment: SearchFragment,
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // lifecycleScope.launch runs on the main dispatcher, so views can be touched here, and
            // nothing runs once the fragment is destroyed.
            fragment.lifecycleScope.launch {
                val itemWidth = recyclerView.resources.getDimensionPixelSize(R.dimen.pack_item_width)
                val itemPadding = recyclerView.resources.getDimensionPixelSize(R.dimen.pack_item_margin)
                // Computes the grid span from the item width and margin dimensions.
                recyclerView.setGridSpan(itemWidth, itemPadding)
                // Unregisters after the first layout it handles, so the span is set once per view.
                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(fragment.packLayoutListener)
            }
        }
    }

    companion object {
        /**
         * Intent extra key under which onPackSelected passes the pack to PackActivity.
         */
        const val PACK = "pack"
    }
}
