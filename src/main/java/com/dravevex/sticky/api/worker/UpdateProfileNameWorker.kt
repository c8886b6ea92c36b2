/*
 * Pushes the locally stored profile name to the server for the saved profile, identified by its
 * auth id and token id. The cached profile takes the new name and is saved again only after the
 * server accepts it. A failed call retries, and a missing profile fails at once.
 */
package com.dravevex.sticky.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.analytics.getLocalProfileUsername
import app.analytics.getProfile
import app.analytics.setProfile
import app.api.repository.ApiRepository
import app.api.request.ProfileNameModel

class UpdateProfileNameWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(
        context,
        workerParameters,
    ) {
    override suspend fun doWork(): Result {
        val profile = getProfile() ?: return Result.failure()
        val localName = getLocalProfileUsername()

        val profileNameModel = ProfileNameModel()
        profileNameModel.tokenId = profile.tokenId
        profileNameModel.name = localName

        val isNameUpdateSuccessful =
            ApiRepository.setUserProfileName(profile.authId, profileNameModel)
        return if (isNameUpdateSuccessful) {
            // The cache changes only on success, so a retried run still resends the local name.
            profile.name = localName
            setProfile(profile)
            Result.success()
        } else Result.retry()
    }
}
