/*
 * Keeps the user's profile as a ProfileModel JSON string, serialized with Gson, in the private
 * "Profile" shared preferences, next to a separately stored local username and picture path.
 * getProfile parses that JSON and can bump the login count. It then signs in anonymously, attaches
 * the user's ID token and saves the profile back, so each read may make network calls and rewrite
 * storage. Other writers change the parsed model and persist it through setProfile.
 */
package app.analytics

import android.content.Context
import android.util.Log
import app.api.request.ProfileModel
import com.dravevex.sticky.util.StickyApplication
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.tasks.await
import java.io.File

private const val SHARED_PREF = "Profile"

private const val USER_PROFILE = "user_profile"

private const val PROFILE_PICTURE = "picture"
private const val PROFILE_NAME = "username"

/**
 * Resolved once when the file is first used, so StickyApplication.instance must already exist
 * before any function here runs.
 */
private val context = StickyApplication.instance.applicationContext

private fun sharedPref() = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE)

fun ProfileModel.increaseLoginCount(): ProfileModel {
    loginCount += 1
    return this
}

// Signs in anonymously and returns the resulting user, or null on failure.
suspend fun getFirebaseUser(): FirebaseUser? {
    return try {
        FirebaseAuth.getInstance().signInAnonymously().await().user
    } catch (e: Exception) {
        Log.d("getFirebaseUser", e.toString())
        null
    }
}

suspend fun getFirebaseUserToken(user: FirebaseUser): String? {
    return try {
        user.getIdToken(false).await().token
    } catch (e: Exception) {
        Log.d("getFirebaseUserToken", e.toString())
        null
    }
}

private fun getUserProfile() = sharedPref().getString(USER_PROFILE, "") ?: ""

suspend fun getProfile(increaseCount: Boolean = false): ProfileModel? {
    val userProfile = getUserProfile()
    // A blank stored string means no profile has been saved, and callers get null rather than a
    // default model.
    if (userProfile.isBlank()) return null
    return Gson().fromJson<ProfileModel>(
        userProfile,
        object : TypeToken<ProfileModel?>() {}.type
    ).apply {
        if (increaseCount) increaseLoginCount()
        // If anonymous sign-in fails, the profile, including any login-count increase, is still
        // saved and returned without a fresh token.
        val user = getFirebaseUser() ?: run {
            setProfile(this)
            return this
        }

        getFirebaseUserToken(user)?.let {
            tokenId = it
        }
        setProfile(this)
    }
}

suspend fun getProfilePicture() = getProfile()?.profileImage

/**
 * Falls back to the separately stored local name when there is no profile or its name is null.
 */
suspend fun getProfileUsername() = getProfile()?.name ?: getLocalProfileUsername()

suspend fun setProfilePicture(link: String?) {
    getProfile()?.let {
        it.profileImage = link
        setProfile(it)
    }
}

fun getLocalProfileImage() = sharedPref().getString(PROFILE_PICTURE, "")?.let { file ->
    if (file.isNotEmpty()) return@let File(file)
    return@let null
}

fun setLocalProfileImage(file: File) {
    sharedPref()
        .apply {
            edit().putString(PROFILE_PICTURE, file.path).apply()
        }
}

fun getLocalProfileUsername() = sharedPref().getString(PROFILE_NAME, null)

fun setLocalProfileName(username: String) {
    sharedPref().edit().putString(PROFILE_NAME, username).apply()
}

/**
 * Saves the local name even when no JSON profile exists, and unlike getProfile it never signs in.
 */
fun setProfileName(username: String) {
    setLocalProfileName(username)

    val userProfile = getUserProfile()
    if (userProfile.isNotBlank()) {
        Gson().fromJson<ProfileModel>(
            userProfile,
            object : TypeToken<ProfileModel?>() {}.type
        ).let {
            it.name = username
            setProfile(it)
        }
    }
}

fun hasUserProfile() = getUserProfile().isNotBlank()

fun setProfile(profile: ProfileModel) {
    sharedPref().edit().putString(USER_PROFILE, Gson().toJson(
        profile,
        object : TypeToken<ProfileModel>() {}.type
    )).apply()
}
