package app.profile.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.api.model.StickerApi
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class UserPackFragment : Fragment() {

    private class SharePackAction(private val fragment: UserPackFragment) : () -> Unit {
        override fun invoke() {
            // Runs in the fragment's lifecycleScope, so it is cancelled once the fragment is
            // destroyed; stickerPack is read only after createFakeStickerPack returns.
            fragment.lifecycleScope.launch {
                fragment.createFakeStickerPack()
                fragment.addStickerPackToWhatsApp(fragment.stickerPack.identifier, fragment.stickerPack.name)
            }
        }
    }

    private fun setCover(sticker: StickerApi) {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
            }
        }
    }

}
