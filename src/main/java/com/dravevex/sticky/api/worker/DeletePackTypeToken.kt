/*
 * Gson type token that lets JSON input be parsed into PackApi.
 */
package com.dravevex.sticky.api.worker

import com.google.gson.reflect.TypeToken
import app.api.model.PackApi

class DeletePackTypeToken : TypeToken<PackApi>()
