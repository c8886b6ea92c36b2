/*
 * Plain name/value pair of strings, compared and copied by value.
 */
package app.analytics

data class LogParam(
    val name: String,
    val value: String
)
