package elrorio.model

/**
 * One tracked event, kept by EventLogger; only the name is always set.
 */
data class AnalyticsEvent(
        val name: String,
        val category: String?,
        val action: String?,
        val label: String?,
        val value: String?,
        val screen: String?
)
