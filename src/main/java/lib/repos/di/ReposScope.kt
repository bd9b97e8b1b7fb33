/*
 * Bindings marked with this scope are created once per ReposComponent.
 */
package lib.repos.di

import javax.inject.Scope
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Scope
@Retention(AnnotationRetention.RUNTIME)
internal annotation class ReposScope
