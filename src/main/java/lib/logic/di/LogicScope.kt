/*
 * Dagger scope: bindings marked with it live once per LogicComponent instance.
 */
package lib.logic.di

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class LogicScope
