/*
 * Gives Gson the reflected StickerPackInfo type for serialization.
 */
package app.sticker.util

import com.google.gson.reflect.TypeToken

internal class StickerPackListTypeToken : TypeToken<StickerPackInfo>()
