package lib.repos.services.api.models.request.users

/**
 * Настройка параметров профиля.
 */
data class SettingsProfileRequest(
    val keepOnline: Int? = null,
    val isDatingMode: Boolean? = null,
    val isCloudVision: Boolean? = null,
    val isHideAge: Boolean? = null, // true/false - не показывать возраст
    val isHideName: Boolean? = null, // true/false - не показывать имя

    val pushBegin: Int? = null,
    val pushEnd: Int? = null,

    val queries: Map<String, String> = emptyMap()
)
