/*
 * Generic search result whose defaults give an unsuccessful response with an empty body.
 */
package search.model

data class SearchResponse<T>(var success: Boolean = false, var code: Int = 0, var message: String = "", var body: List<T> = listOf())
