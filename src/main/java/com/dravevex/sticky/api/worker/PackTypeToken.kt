package com.dravevex.sticky.api.worker

import app.api.model.PackApi
import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps PackApi as the type Gson serializes pack upload input as.
 * Names PackApi as a Gson Type for fromJson in InsertPackWorker.
 */
class PackTypeToken : TypeToken<PackApi>()
