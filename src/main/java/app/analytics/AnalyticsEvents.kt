/*
 * Logs analytics events and purchases through the Facebook App Events logger, using the string
 * constants below as event names and parameter keys. Every entry point first calls
 * initFacebookLogger, which builds the shared top-level logger and opens the LOGS preferences only
 * on the first call, from whatever context is passed then. LogParam values are copied into a
 * Bundle of strings, and the Bundle is left out when no parameters are given. Purchases are priced
 * from a fixed SKU table in USD.
 */
package app.analytics

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import app.donation.model.AugmentedSkuDetails
import com.facebook.appevents.AppEventsLogger
import java.math.BigDecimal
import java.util.Currency

/**
 * Event names passed as the event argument; the prefix groups them by screen or API call.
 */
const val API_CATEGORIES_ERROR = "api_sync_categories_error"
const val API_CATEGORIES_PARSED = "api_sync_categories_parsed"
const val API_CATEGORIES_REQUEST = "api_sync_categories_request"
const val API_CATEGORIES_RESPONSE = "api_sync_categories_response"
const val API_PACKS_ERROR = "api_sync_packs_error"
const val API_PACKS_PARSED = "api_sync_packs_parsed"
const val API_PACKS_REQUEST = "api_sync_packs_request"
const val API_PACKS_RESPONSE = "api_sync_packs_response"
const val API_SEARCH_REQUEST = "api_search_request"
const val API_SEARCH_RESPONSE = "api_search_response"
const val API_STICKERS_ERROR = "api_sync_stickers_error"
const val API_STICKERS_PARSED = "api_sync_stickers_parsed"
const val API_STICKERS_REQUEST = "api_sync_stickers_request"
const val API_STICKERS_RESPONSE = "api_sync_stickers_response"
const val EDITOR_CL_ADD_CAMERA = "editor_cl_add_camera"
const val EDITOR_CL_ADD_LIBRARY = "editor_cl_add_library"
const val EDITOR_CL_ADD_STICKERS = "editor_cl_add_stickers"
const val EDITOR_CL_ADD_TEXT = "editor_cl_add_text"
const val EDITOR_CL_EDIT_APPLY = "editor_cl_edit_apply"
const val EDITOR_CL_EDIT_AUTO = "editor_cl_edit_auto"
const val EDITOR_CL_EDIT_CANCEL = "editor_cl_edit_cancel"
const val EDITOR_CL_EDIT_ERASER = "editor_cl_edit_eraser"
const val EDITOR_CL_EDIT_TOOL_SELECT = "editor_cl_edit_tool_select"
const val EDITOR_CL_EDIT_TOOL_USE = "editor_cl_edit_tool_use"
const val EDITOR_CL_EXPLORE = "editor_cl_explore"
const val EDITOR_CL_FINISH = "editor_cl_finish"
const val EDITOR_CL_MY_PACKS = "editor_cl_my_packs"
const val EDITOR_CL_STICKERS_SEARCH = "editor_cl_stickers_search"
const val EDITOR_CL_TAB_ADD = "editor_cl_tab_add"
const val EDITOR_CL_TAB_EDIT = "editor_cl_tab_edit"
const val EDITOR_PR = "editor_pr"
const val EDITOR_TRASH = "editor_cl_trash"
const val EXPLORE_CL_CATEGORY = "explore_cl_category"
const val EXPLORE_CL_PACK = "explore_cl_pack"
const val EXPLORE_CL_SEARCH = "explore_cl_search"
const val EXPLORE_CL_SEARCH_GO = "explore_cl_search_go"
const val EXPLORE_CL_USER = "explore_cl_user"
const val EXPLORE_CL_X = "explore_cl_x"
const val EXPLORE_PR = "explore_pr"
const val MP_CH_PROFILE_NAME = "mypacks_ch_profile_name"
const val MP_CH_PROFILE_PICTURE = "mypacks_ch_picture"
const val MP_CL_ADD_PACK = "mypacks_cl_add_pack"
const val MP_CL_ADD_STICKER = "mypacks_cl_add_sticker"
const val MP_CL_PACK = "mypacks_cl_pack"
const val MP_CL_STICKER = "mypacks_cl_sticker"
const val MP_CL_X = "mypacks_cl_x"
const val MP_PR = "mypacks_pr"
/**
 * Keys used as LogParam names, which become Bundle keys.
 */
const val PARAM_CATEGORY = "category"
const val PARAM_COLOR = "color"
const val PARAM_CONTEXT = "context"
const val PARAM_ERROR = "error"
const val PARAM_EXPORT = "export"
const val PARAM_FONT = "font"
const val PARAM_FROM = "from"
const val PARAM_ID = "id"
const val PARAM_ITEMS = "items"
const val PARAM_NAME = "name"
const val PARAM_OPTION = "option"
const val PARAM_PREVIOUS_TAB = "previous_tab"
const val PARAM_SEARCH_TERM = "search_term"
const val PARAM_SIZE = "size"
const val PARAM_STATE = "state"
const val PARAM_STICKER_COUNT = "sticker_count"
const val PARAM_SUCCESS = "success"
const val PARAM_TERM = "term"
const val PARAM_TIME = "time"
const val PARAM_TIMESTAMP = "timestamp"
const val PARAM_TOOL = "tool"
const val PARAM_TYPE = "type"
const val PK_CL_CLOSE = "pk_cl_close"
const val PK_CL_DOWNLOAD = "pk_cl_download"
const val PK_CL_DOWNLOAD_FINISHED = "pk_cl_download_finished"
const val PK_PR = "pk_pr"
const val PK_PR_STICKERS = "pk_pr_stickers"
const val PP_CL_PACK = "publicprofile_cl_pack"
const val PP_CL_X = "publicprofile_cl_x"
const val PP_PR = "publicprofile_pr"

/**
 * Stays null until the first call to initFacebookLogger. The logging calls use ?. on it, so they
 * would skip the log rather than throw while it is null.
 */
var logger: AppEventsLogger? = null
/**
 * Assigned only inside initFacebookLogger, so reading it before any logging call throws
 * UninitializedPropertyAccessException.
 */
lateinit var sharedPref: SharedPreferences

/**
 * The form Kotlin and Java callers use: AnalyticsEvents.logEvent(context, event, params...).
 */
object AnalyticsEvents {
    /**
     * Lets Java call AnalyticsEvents.logEvent directly instead of going through INSTANCE.
     */
    @JvmStatic
    fun logEvent(context: Context, event: String, vararg params: LogParam) = context.logEvent(event, *params)
}

/**
 * Params defaults to an empty array, so logEvent("x") sends the event with no Bundle.
 */
fun Context.logEvent(event: String, vararg params: LogParam = arrayOf()) {
    initFacebookLogger(this)

    if (params.isEmpty()) {
        logger?.logEvent(event)
    } else {
        val bundle = Bundle()
        // Each param becomes a string entry, and map is used only for that side effect. If two
        // params share a name, the later value replaces the earlier one.
        params.map { bundle.putString(it.name, it.value) }
        logger?.logEvent(event, bundle)
    }
}

fun Context.logPurchase(
    augmentedSkuDetails: AugmentedSkuDetails,
    vararg params: LogParam = arrayOf()
) {
    initFacebookLogger(this)

    // The SKU picks the reported amount, for example "com.sticky.support.999" gives 9.99. Any SKU
    // not in the table is still logged as a purchase, with price zero.
    val price = when (augmentedSkuDetails.sku) {
        "com.sticky.support.499" -> BigDecimal(4.99)
        "com.sticky.support.999" -> BigDecimal(9.99)
        "com.sticky.support.1999" -> BigDecimal(19.99)
        else -> BigDecimal.ZERO
    }

    // Every amount in the table is treated as US dollars, whatever currency the purchase was made
    // in.
    val currency = Currency.getInstance("USD")

    if (params.isEmpty()) {
        logger?.logPurchase(price, currency)
    } else {
        val bundle = Bundle()
        params.map { bundle.putString(it.name, it.value) }
        logger?.logPurchase(price, currency, bundle)
    }
}

fun initFacebookLogger(context: Context) {
    // The null check means only the first context ever passed builds the logger. Later calls reuse
    // it and leave sharedPref untouched.
    if (logger == null) {
        logger = AppEventsLogger.newLogger(context)
        sharedPref = context.getSharedPreferences("LOGS", Context.MODE_PRIVATE)
    }
}
