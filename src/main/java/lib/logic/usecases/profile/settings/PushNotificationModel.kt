/*
 * One push switch tied to a bit, as Off, On (notify only) or Sound (notify plus sound), so Sound
 * adds its bit to both the notify and sound bitmasks.
 */
package lib.logic.usecases.profile.settings

sealed class PushNotificationModel(val bit: Int){
    object None : PushNotificationModel(0)
    class On(bit: Int) : PushNotificationModel(bit)
    class Off(bit: Int) : PushNotificationModel(bit)
    class Sound(bit: Int) : PushNotificationModel(bit)

    fun getTrueNotifyBit() = if (this is On || this is Sound) bit else 0
    fun getTrueSoundBit() = if (this is Sound) bit else 0

    fun isActive() = this is On || this is Sound
    /**
     * Cycles On, Sound, Off, then back to On; None also goes to On, with bit 0.
     */
    val nextState: PushNotificationModel get() = if(this is On) Sound(bit) else if(this is Sound) Off(bit) else On(bit)
    // Switching on goes straight to the sound state
    val onOffState: PushNotificationModel get() = if(this is On || this is Sound) Off(bit) else Sound(bit)
}
