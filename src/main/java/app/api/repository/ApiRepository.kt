package app.api.repository

import android.util.Log
import app.api.request.ProfileModel
import app.analytics.AnalyticsEvents
import app.analytics.LogParam
import app.analytics.StickerApiClient
import app.analytics.TimeUtils
import kotlinx.coroutines.CoroutineScope

object ApiRepository {


    class StickersByPackFetch(private val packId: String) {
        suspend operator fun CoroutineScope.invoke(): ApiListResponse<Sticker> {
            try {
                AnalyticsEvents.logEvent(context, "api_sync_stickers_request", LogParam("type", "pack_stickers"), LogParam("id", packId))
                val time1 = TimeUtils.getTime()
                val response = StickerApiClient.getApiService().getStickersByPackId(packId)
                // Times only the network call, in whatever unit TimeUtils.getTime returns.
                val timeTaken = (TimeUtils.getTime() - time1).toString()
                // Both branches return the server response unchanged; only the logged event
                // differs.
                return if (response.success) {
                    AnalyticsEvents.logEvent(context, "api_sync_stickers_response", LogParam("type", "pack_stickers"), LogParam("time", timeTaken))
                    AnalyticsEvents.logEvent(context, "api_sync_stickers_parsed", LogParam("items", response.body.stickers.size.toString()))
                    response

                } else {
                    AnalyticsEvents.logEvent(context, "api_sync_stickers_error", LogParam("error", response.message))
                    response
                }
            } catch (ex: java.lang.Exception) {
                Log.d(this.javaClass.simpleName, ex.toString())
                AnalyticsEvents.logEvent(context, "api_sync_stickers_error", LogParam("error", ex.toString()))
            }

            // Reached only when the request or its logging threw, so callers get a failed response
            // with an empty message, zero and an empty Sticker instead of an exception.
            return ApiListResponse(false, "", 0, Sticker())
        }


    }

    class UserProfileFetch(private val authId: String) {
        suspend operator fun CoroutineScope.invoke(): ApiListResponse<ProfileModel> {
            try {
                val response = StickerApiClient.getApiService().getProfile(authId)
                return response
            } catch (ex: java.lang.Exception) {
                Log.d(this.javaClass.simpleName, ex.toString())
            }

            // Failure yields the same shape as the sticker fetch, with an empty ProfileModel.
            return ApiListResponse(false, "", 0, ProfileModel())
        }


    }
}
