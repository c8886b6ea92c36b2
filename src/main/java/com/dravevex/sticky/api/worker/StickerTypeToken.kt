package com.dravevex.sticky.api.worker

import app.api.model.StickerApi
import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps StickerApi as the type Gson serializes sticker upload input as.
 * Names StickerApi as a Gson Type for fromJson in InsertStickerWorker.
 */
class StickerTypeToken : TypeToken<StickerApi>()
