package app.donation.model

/**
 * One donation product as cached in BillingDatabase's AugmentedSkuDetails table: Play's SKU
 * details (originalJson holds them whole) together with whether it can be bought now.
 */
data class AugmentedSkuDetails(
    val canPurchase: Boolean,
    val sku: String,
    val type: String?,
    val price: String?,
    val title: String?,
    val description: String?,
    val currencyCode: String?,
    val originalJson: String?
)
