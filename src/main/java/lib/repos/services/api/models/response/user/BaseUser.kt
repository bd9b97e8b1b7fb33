package lib.repos.services.api.models.response.user

import lib.repos.services.api.models.response.user.profile.Photo
import lib.repos.services.api.models.response.user.profile.blocks.Blocks

/**
 * Базовая модель пользователя.
 * */
interface BaseUser {

    /**
     * All fields are nullable, so any may be absent from a response; callers must handle null
     * rather than assume a default. Field names mirror the wire keys, which is why they keep
     * snake_case.
     */
    val uid: String?
    val login: String?
    val name: String?
    val nick: String?
    val sex: Int?
    val birth: String?
    val zodiac_n: String?       //имя знака Зодиака
    val client: Int?
    val age: Int?               //возраст
    val zodiac: Int?            //id знака Зодиака
    val rank: Int?
    val phone: Int?
    val lang: String?
    val city: Int?              //ИД города
    val city_n: String?         //имя города
    val country: Int?           //id страны
    val country_n: String?      //имя страны
    val map_x: Long?
    val map_y: Long?
    val map_lat: Double?      //широта в градусах
    val map_lon: Double?          //долгота в градусах
    val foto: String?
    val photo: Int?
    val photos:List<Photo>?
    val ext_interests: ExtInterests?
    val intim: Int?
    val region: Int?            //ИД региона
    val region_n: String?       //имя региона
    val status: String?         //статус
    val blocks: Blocks?
    val proof: Int?
    val aura: String?           //аура
    val aura_hint_id: Long?
    val live:Int?
    val elite:Int?
}
