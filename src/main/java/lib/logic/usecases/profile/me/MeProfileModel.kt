package lib.logic.usecases.profile.me

/**
 * Holds the me-block entries in mapper order; empty by default.
 */
data class MeProfileModel(
    val items: List<MultipleMeModel> = emptyList(),
)
