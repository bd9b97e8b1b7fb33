package lib.repos.services.api.constants.parameters

import java.util.zip.CRC32

/**
 * Параметры запросов и их значения
 */

/** Значение «нет sid» */
const val NO_SID = "nosid"

/**
 * Sent with ACCEPT_ENCODING so the server replies without compression.
 */
const val HEADER_ACCEPT_ENCODING = "Accept-Encoding"

/** Кодировка ответа от сервера */
const val ACCEPT_ENCODING = "identity"

/** Хэдер для установки языка сервера*/
const val HEADER_ACCEPT_LNG = "Accept-Language"
/** Хэдер языка локализации сервера*/
const val HEADER_CONTENT_LNG = "Content-Language"

/** Основные языки сервера (для поиска перевода) */
val TRANSLATIONS = arrayOf("ru", "en", "es", "de", "tr", "ja", "ar", "pt")

/** Поиск перевода в базовом наборе */
fun String.getTranslation(): String = TRANSLATIONS.find { it == this } ?: "en"

/** Язык сервера по-умолчанию */
const val DEFAULT_SERVER_LANG = "en"

/** Хэдер для установки User Agent*/
const val HEADER_USER_AGENT = "User-Agent"
/** Хэдер для установки поля Referer (откуда пришел запрос) */
const val HEADER_REFERER = "Referer"

/** Система регистрации по SMS (Osys.Phone) */
const val REGISTER_VIA_SMS_OSYS = "22"

/** Максимальный размер фото в байтах (6 мегабайт) */
const val PHOTO_MAX_SIZE_BYTES = 6291456

/** Максимальный размер стороны фото в пикселях */
const val PHOTO_MAX_SIDE = 2000

/** Получить значение с суффиксом регистрации */
fun getValueRegSuffix(item: String) = "$item.reg-mediaphone"

/** CRC32 значения с суффиксом регистрации */
fun String.getCrc32() : String {
  // The checksum covers the item with the registration suffix, not the bare item.
  val crc = CRC32()
  // toByteArray uses UTF-8, so non-ASCII items hash by their UTF-8 bytes.
  crc.update(getValueRegSuffix(this).toByteArray())
  // CRC32 value is unsigned, so the string is a decimal from 0 to 4294967295.
  return crc.value.toString()
}
