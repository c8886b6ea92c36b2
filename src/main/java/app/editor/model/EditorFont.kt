package app.editor.model

import android.graphics.Typeface

/**
 * A font the text picker offers: its font resource and asset file (FontAdapter loads one or the
 * other by API level), the sample text it is previewed with, and the name it is logged under. The
 * adapter stores the loaded typeface here.
 */
data class EditorFont(
    val fileID: Int,
    val fileName: String,
    val displayName: String,
    val fontName: String,
    var typeface: Typeface? = null
)
