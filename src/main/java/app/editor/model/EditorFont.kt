package app.editor.model

import android.graphics.Typeface

/**
 * A font of the text picker: its font resource (fileID), the same file in assets (fileName), the
 * sample the list shows (displayName) and the name logged when it is chosen (fontName). FontAdapter
 * stores the loaded typeface on it.
 */
class EditorFont(
    val fileID: Int,
    val fileName: String,
    val displayName: String,
    val fontName: String
) {
    var typeface: Typeface? = null
}
