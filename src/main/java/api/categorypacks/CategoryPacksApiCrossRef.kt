/*
 * Links one category to one pack by their two string ids.
 */
package api.categorypacks

data class CategoryPacksApiCrossRef(
    var categoryId: String,
    var packId: String
)
