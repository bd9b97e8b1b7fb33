package lib.repos.services.api.constants.parameters

object Video {

    /**
     * Each value is the exact lowercase string sent, so enum names can change freely.
     */
    enum class Act(val value: String) {
        Add("add"),
        Del("del"),
        Taboo("taboo"),
        Agree("agree")
    }

    enum class ActName(val value: String) {
        Call("call"),
        Close("close"),

        Update("update"),
        Audio("audio"),

        Grade("grade"),
        Rating("rating"),
        ;
    }

    /**
     * Perfect is 1, the lowest number, and higher numbers are worse faults.
     */
    enum class Grade(val value: Int) {
        Perfect(1), // Исключительное качество видео и аудио

        Delays(2), // Задержки в видео и/или аудио

        Interrupt(3), // Частые прерывания видео и/или аудио

        Freezes(4) // Замирание изображения
    }

    /**
     * The scale runs from 0 up to 5, and each step is better than the last.
     */
    enum class Level(val value: Int) {
        Inadequate(0), // Инадекватно
        Better1(1), // Не лучше
        Better2(2), // Скорее не лучше, чем лучше
        Bette3(3), // Скорее лучше, чем нет
        Better4(4), // Лучше
        Best(5) // Очень хорошо
    }

    /**
     * Start and End match the 0 and 1 of the long-polling call actions.
     */
    enum class ActValue(val value: Int) {
        Start(0),
        End(1),
        State(2)
    }
}
