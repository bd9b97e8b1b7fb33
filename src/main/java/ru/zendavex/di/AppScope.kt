package ru.zendavex.di

import javax.inject.Scope

/**
 * Marks bindings that are created once per AppComponent instance.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class AppScope
