/*
 * One email notification switch tied to a bit: only On yields its bit, and nextState flips between
 * On and Off, keeping the bit.
 */
package lib.logic.usecases.profile.settings

sealed class EmailNotificationModel(val bit: Int){
    object None : EmailNotificationModel(0)
    class On(bit: Int) : EmailNotificationModel(bit)
    class Off(bit: Int) : EmailNotificationModel(bit)

    val trueBit: Int get() = if (this is On) bit else 0
    val nextState: EmailNotificationModel get() = if(this is On) Off(bit) else On(bit)
}
