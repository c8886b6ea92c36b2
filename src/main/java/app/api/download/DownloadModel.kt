/*
 * Parcelable holder of an auth id, region, language and destination.
 */
package app.api.download

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DownloadModel(var authId: String, var region: String, var lang: String, var destination: String) : Parcelable
