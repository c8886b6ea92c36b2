/*
 * Wraps a result list with a success flag, message and code, each defaulting to false, empty or
 * zero.
 */
package app.api.repository

data class ApiResponse<T>(
    val success: Boolean = false,
    val message: String = "",
    val code: Int = 0,
    val body: List<T> = emptyList(),
)
