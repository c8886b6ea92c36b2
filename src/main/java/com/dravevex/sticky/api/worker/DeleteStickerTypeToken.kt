/*
 * Gson type token that lets JSON input be parsed into StickerApi.
 */
package com.dravevex.sticky.api.worker

import com.google.gson.reflect.TypeToken
import app.api.model.StickerApi

class DeleteStickerTypeToken : TypeToken<StickerApi>()
