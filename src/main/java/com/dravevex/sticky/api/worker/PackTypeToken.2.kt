package com.dravevex.sticky.api.worker

import app.api.model.PackApi
import com.google.gson.reflect.TypeToken

/**
 * Names PackApi as a Gson Type for fromJson in InsertPackWorker.
 */
internal class PackTypeToken : TypeToken<PackApi>()
