/*
 * Runs as a WorkManager coroutine job that pushes the user profile. If a local profile image file
 * exists, it is uploaded first and the returned URI is saved as the profile picture; then the
 * profile goes through ApiRepository.
 */
package com.dravevex.sticky.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.analytics.getLocalProfileImage
import app.analytics.getProfile
import app.analytics.getProfilePicture
import app.analytics.insertUserProfileImage
import app.analytics.setProfilePicture
import app.api.repository.ApiRepository

class InsertProfileWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    override suspend fun doWork(): Result {

        val image = getLocalProfileImage()
        if (image != null && image.exists()) {
            val downloadUri = applicationContext.insertUserProfileImage(image, getProfilePicture())
            setProfilePicture(downloadUri)
        }

        // With no stored profile there is nothing to send, so the job fails rather than retrying.
        val profile = getProfile() ?: return Result.failure()

        return if (ApiRepository.setUserProfile(profile)) Result.Success() else Result.Retry()

    }

}
