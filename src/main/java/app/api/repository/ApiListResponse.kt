/*
 * Wraps a body of any type with success, message and code.
 */
package app.api.repository

data class ApiListResponse<T>(
    val success: Boolean = false,
    val message: String = "",
    val code: Int = 0,
    val body: T
)
