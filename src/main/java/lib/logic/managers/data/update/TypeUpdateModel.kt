/*
 * Sealed set of four singletons plus a Delayed class holding a time.
 */
package lib.logic.managers.data.update

sealed interface TypeUpdateModel {
    object None: TypeUpdateModel
    object Silent: TypeUpdateModel
    object Instantly: TypeUpdateModel
    object Local: TypeUpdateModel
    /**
     * Not a data class, so instances compare by identity; time defaults to 1000L.
     */
    class Delayed(val time: Long = 1000L): TypeUpdateModel
}
