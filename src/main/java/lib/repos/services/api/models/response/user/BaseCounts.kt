package lib.repos.services.api.models.response.user

/**
 * Информация по счётчикам пользователя.
 * */
interface BaseCounts {

    //все счётчики - это счетчики самого пользователя
    val lenta_new:Long?
    val tracker:Long?
    val meetsub_new: Long?
    val mutual: Long?
    /** Количество новых сообщений. */val newmess:Long?
    /** Количество сообщений в чате. */val chatmess:Long?
    /** Количество контактов "он-лайн в чате" . */val cnton:Long?
    val trans_new:Long?
    val cntnw: Long?
    val cntup:Long?
    // счетчики моих гостей
    val look_new:Long?
    val look_month: Long?
    val look_week: Long?
    val look_day: Long?
    val like_new:Long?
    val mutual_new:Long?
    /** Количество поставленных лайков. */val like_self:Long?
    /** Количество лайков для меня. */val like_me:Long?
    val pstn_site:Long?
    val pstn_city:Long?
}
