package lib.repos.services.api.models.response.others.geo

/**
 * Every field is nullable with a null default, so any subset may be absent; region and country
 * fields are optional even when the location itself is present.
 */
data class Geo(
    val lang: Int? = null, // Идентификатор языка, на котором показывается информация по локации.
    val latitude: Double? = null, // Широта, с которой пришел запрос.
    val longitude: Double? = null, // Долгота, с которой пришел запрос.
    val code: Int? = null, // Код локации, передаваемый в параметрах запроса.
    val name: String? = null, // Полное название локации.
    val code_region: Int? = null, // (необязательный) Код региона, в котором находится локация.
    val name_region: String? = null, // (необязательный) Полное название региона, в котором находится локация.
    val code_country: Int? = null, // (необязательный) Код страны, в которой находится локация.
    val name_country: String? = null // (необязательный) Полное название страны, в которой находится локация.
)
