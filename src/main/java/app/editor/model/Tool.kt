package app.editor.model

/**
 * An entry of the editor's tools list: its icon and its label, which is also the key
 * EditorFragment.onToolSelected dispatches on.
 */
class Tool(val drawableRes: Int, val text: String)
