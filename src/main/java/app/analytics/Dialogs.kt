/*
 * Builds and shows the app's dialogs: a full-screen text editor with color and font pickers, a
 * two-button confirm dialog, a one-button network warning, a bottom-anchored sticker options menu,
 * and a rating prompt. Every AlertDialog is built non-cancelable, so only its buttons close it,
 * and each button runs the caller's listener before dismissing. The editor dialog keeps its edits
 * in the dialog's own field and copies them to the target StrokeTextView only on apply, logging
 * the outcome through AnalyticsEvents. The rating prompt is tracked in one file-level reference so
 * a second one is not opened while one is showing.
 */
package app.analytics

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.IBinder
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import app.editor.extras.ColorPickerAdapter
import app.editor.extras.FontAdapter
import app.editor.extras.RatingPrompt
import app.editor.model.EditorFont
import com.dravevex.sticky.R
import com.dravevex.sticky.util.view.StrokeTextView

/**
 * Shared by every showRatingDialog call in the process; it keeps the last prompt created so its
 * isShowing state can be checked before another is built.
 */
private var ratingDialog: RatingPrompt? = null

/**
 * Returns the dialog without showing it, so the caller must call show(). Edits go into the
 * dialog's own field first; the target view is changed only when Apply is pressed, so Cancel
 * leaves it untouched.
 */
@OptIn(ExperimentalStdlibApi::class)
fun Context.colorFontPickerDialog(textView: StrokeTextView, fonts: List<EditorFont>, onApply: () -> Unit): AlertDialog {

    val dialog = AlertDialog.Builder(this, R.style.FullScreenDialog)
        .setCancelable(false).create()

    val view =
        LayoutInflater.from(this).inflate(R.layout.layout_dialog_color_picker, null)

    val appCompatEditText = view.findViewById<AppCompatEditText>(R.id.picker_edit_text)
    // Kotlin's toHexString writes all eight ARGB digits in lowercase, so opaque red 0xFFFF0000 is
    // logged as "#ffff0000".
    var textColor = "#${textView.currentTextColor.toHexString()}"
    // Only an analytics label. It is reported as "Impact" unless a font is picked, even though the
    // field starts with the target view's current typeface.
    var textFont = "Impact"
    appCompatEditText.typeface = textView.typeface
    appCompatEditText.setText(textView.text)
    appCompatEditText.setTextColor(textView.currentTextColor)

    // Drop any pending IME composition at every stage of a text change
    appCompatEditText.addTextChangedListener(object :TextWatcher{
        // With the two watchers below, this clears composition in before, on and after callbacks
        // respectively.
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            appCompatEditText.clearComposingText()
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {

        }

    })

    appCompatEditText.addTextChangedListener(object :TextWatcher{
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            appCompatEditText.clearComposingText()
        }

        override fun afterTextChanged(s: Editable?) {

        }

    })

    appCompatEditText.addTextChangedListener(object :TextWatcher{
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            appCompatEditText.clearComposingText()
        }

    })

    val pickerApplyButton = view.findViewById<AppCompatButton>(R.id.picker_apply_btn)
    val pickerCancelButton = view.findViewById<AppCompatButton>(R.id.picker_cancel_btn)
    pickerCancelButton.setOnClickListener {
        hideKeyboard(this, appCompatEditText.windowToken)
        // A cancel is logged with the same event name as a blank apply, with success "0".
        AnalyticsEvents.logEvent(this, "editor_cl_add_text", LogParam("success", "0"))
        dialog.dismiss()
    }

    pickerApplyButton.setOnClickListener {
        // The field, not the target view, holds the current typeface and color, because the font
        // and color pickers below change only the field.
        val text = appCompatEditText.text

        textView.text = text.toString()
        textView.typeface = appCompatEditText.typeface
        textView.setTextColor(appCompatEditText.currentTextColor)

        // Uses the token of whatever view has focus in the dialog window. If nothing has focus, a
        // null token is passed.
        hideKeyboard(this, dialog.window?.currentFocus?.windowToken)
        // onApply runs after the target view is updated, so it sees the new text, typeface and
        // color, and it runs before the event is logged.
        onApply()
        // Blank text, for example only spaces, counts as a failed add even though it has already
        // been copied to the target view.
        if (textView.text.isNullOrBlank()) {
            AnalyticsEvents.logEvent(this, "editor_cl_add_text", LogParam("success", "0"))
        } else {
            AnalyticsEvents.logEvent(
                this, "editor_cl_add_text",
                LogParam("success", "1"),
                LogParam("font", textFont),
                LogParam("color", textColor)
            )
        }
        dialog.dismiss()
    }

    val colors: Array<String> = this.resources.getStringArray(R.array.picker_colors)

    // The callback gets an untyped item, and only EditorFont values change the field's typeface
    // and the font label.
    val fontAdapter = FontAdapter(fonts) {
        if (it is EditorFont) {
            appCompatEditText.typeface = it.typeface
            textFont = it.fontName
        }
    }

    val colorPickerAdapter = ColorPickerAdapter(colors, object : ColorPickerAdapter.OnColorPickedListener {
        override fun onColorPicked(color: Int, view: View) {
            appCompatEditText.setTextColor(color)
            // Keeps the font list in step with the chosen color.
            fontAdapter.setColor(color)
            textColor = "#${color.toHexString()}"
        }

    })
    view.findViewById<RecyclerView>(R.id.color_picker_list).adapter = colorPickerAdapter
    val fontPickerList = view.findViewById<RecyclerView>(R.id.font_picker_list)
    fontPickerList.adapter = fontAdapter
    val pickerTools = view.findViewById<ViewGroup>(R.id.picker_tools)
    // Alpha 230 of 255 gives about 90% opaque white, that is 0xE6FFFFFF, behind the picker tools.
    val dialogMatteColor = ColorUtils.setAlphaComponent(Color.WHITE, 230)
    pickerTools.background = ColorDrawable(dialogMatteColor)
    dialog.setView(view)
    // Asks for focus before the caller shows the dialog, so the editor is ready for typing when it
    // opens.
    appCompatEditText.requestFocus()
    return dialog
}

private fun hideKeyboard(context: Context, binder: IBinder?) {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(binder, 0)

}

/**
 * The title and message are string resource IDs. The button labels default to Cancel and OK.
 */
fun Context.showCustomDialog(
    titleRes: Int,
    messageRes: Int,
    cancelBtn: View.OnClickListener,
    okBtn: View.OnClickListener,
    cancelText: Int = R.string.cancel,
    okText: Int = R.string.dialog_ok
) {
    val dialog = AlertDialog.Builder(this, R.style.CustomDialog)
        .setCancelable(false).create()

    val view =
        LayoutInflater.from(this).inflate(R.layout.layout_dialog_custom, null)

    view.findViewById<TextView>(R.id.dialog_title).text = this.getString(titleRes)
    view.findViewById<TextView>(R.id.dialog_message).text = this.getString(messageRes)
    view.findViewById<Button>(R.id.dialog_cancel_btn)
        .also {
            it.setText(cancelText)
            // The caller's listener runs before dismiss, so it still runs while the dialog is
            // showing.
            it.setOnClickListener { v ->
                cancelBtn.onClick(v)
                dialog.dismiss()
            }
        }
    view.findViewById<Button>(R.id.dialog_ok_btn)
        .also {
            it.setText(okText)
            it.setOnClickListener { v ->
                okBtn.onClick(v)
                dialog.dismiss()
            }
        }
    dialog.setView(view)
    dialog.show()
}

fun Context.showNetworkDialog(
    okBtn: View.OnClickListener
) {
    val dialog = AlertDialog.Builder(this, R.style.CustomDialog)
        .setCancelable(false).create()

    val view =
        LayoutInflater.from(this).inflate(R.layout.layout_dialog_custom, null)

    view.findViewById<TextView>(R.id.dialog_title).text =
        this.getString(R.string.dialog_warning_title)
    view.findViewById<TextView>(R.id.dialog_message).text =
        this.getString(R.string.dialog_network_message)

    // Only the OK button is left, and its label comes from the layout because setText is never
    // called here.
    view.findViewById<Button>(R.id.dialog_cancel_btn).visibility = View.GONE



    view.findViewById<AppCompatButton>(R.id.dialog_ok_btn)
        .also {
            it.setOnClickListener { v ->
                okBtn.onClick(v)
                dialog.dismiss()
            }
        }
    dialog.setView(view)
    dialog.show()
}

fun Context.showRatingDialog(from: String){
    // A new prompt is built only when none exists or the last one is no longer showing, so
    // repeated calls do not stack prompts.
    if(ratingDialog==null || ratingDialog?.isShowing==false) {
        ratingDialog = RatingPrompt(this, from)
        // The configuration calls are chained with safe calls on the shared reference.
        ratingDialog?.setForceMode(false)
            ?.setUpperBound(4)
            ?.showAfter(0)
    }
}

fun Context.userStickerOptionDialog(
    editBtn: View.OnClickListener,
    deleteBtn: View.OnClickListener,
    setCoverBtn: View.OnClickListener,
    cancelBtn: View.OnClickListener
) {
    val dialog = AlertDialog.Builder(this, R.style.TransparentDialog)
        .setCancelable(false).create()

    val view =
        LayoutInflater.from(this).inflate(R.layout.layout_dialog_sticker_options, null)

    val cancel = view.findViewById<AppCompatButton>(R.id.dialog_cancel_btn)
    cancel.setOnClickListener {
        cancelBtn.onClick(it)
        dialog.dismiss()
    }

    val edit = view.findViewById<AppCompatButton>(R.id.dialog_edit_btn)
    edit.setOnClickListener {
        editBtn.onClick(it)
        dialog.dismiss()
    }
    val delete = view.findViewById<AppCompatButton>(R.id.dialog_delete_btn)
    delete.setOnClickListener {
        deleteBtn.onClick(it)
        dialog.dismiss()
    }
    val setCover = view.findViewById<AppCompatButton>(R.id.dialog_set_cover_btn)
    setCover.setOnClickListener {
        setCoverBtn.onClick(it)
        dialog.dismiss()
    }

    dialog.setView(view)
    // The window exists only after create(), and setting Gravity.BOTTOM anchors the options menu
    // to the bottom of the screen.
    val window: Window? = dialog.window
    window?.setGravity(Gravity.BOTTOM)
    dialog.show()
}
