package app.profile.fragment

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputEditText

class PackDescriptionWatcher(
    private val input: TextInputEditText,
    private val fragment: UserPackFragment
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(newText: Editable) {
        // Reads the field rather than newText; any edit sets the flag, even one back to the
        // original text.
        fragment.userPack.pack.description = input.text.toString()
        fragment.hasDescriptionChange = true
    }
}
