package com.dravevex.sticky.api.worker

import app.api.model.StickerApi
import com.google.gson.reflect.TypeToken

/**
 * Names StickerApi as a Gson Type for fromJson in InsertStickerWorker.
 */
internal class StickerTypeToken : TypeToken<StickerApi>()
