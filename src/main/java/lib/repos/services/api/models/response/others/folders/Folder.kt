package lib.repos.services.api.models.response.others.folders

/**
 * Counters are plain non-null Ints, so every field must be present when this is built; unlike the
 * geo and gender models, nothing here has a default.
 */
data class Folder(
    val cntall: Int, // Количество диалогов
    val cntnew: Int, // Количество диалогов, имеющих непрочитанные сообщения.
    val cntonl: Int, // Количество онлайн-собеседников в этой папке.
    val fid: Int, // Идентификатор папки.
    val inmess: Int, // Количество полученных сообщений в папке.
    val name: String, // Название папки.
    val newmess: Int, // Количество непрочитанных сообщений в папке.
    val outmess: Int, // Количество отправленных сообщений в папке.
)
