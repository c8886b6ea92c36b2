/*
 * Captures the generic PackApi type so Gson can deserialize a pack.
 */
package com.dravevex.sticky.api.worker

import com.google.gson.reflect.TypeToken
import app.api.model.PackApi

class PackStatusTypeToken : TypeToken<PackApi>()
