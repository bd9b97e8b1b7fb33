/*
 * Gives classes that hold a provider access to a single LogicComponent.
 */
package lib.logic.di

interface LogicProvider {
    val logicComponent: LogicComponent
}
