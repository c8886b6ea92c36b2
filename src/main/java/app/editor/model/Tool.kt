package app.editor.model

/**
 * One button of the editor's tools list: its icon and its name, which is also what the editor
 * switches on.
 */
data class Tool(val drawableRes: Int, val text: String)
