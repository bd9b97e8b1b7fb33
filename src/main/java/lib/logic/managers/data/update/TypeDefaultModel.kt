/*
 * Closed set of three singleton options: Const, Vary and Mixed.
 */
package lib.logic.managers.data.update

sealed interface TypeDefaultModel {
    object Const: TypeDefaultModel
    object Vary: TypeDefaultModel
    object Mixed: TypeDefaultModel
}
