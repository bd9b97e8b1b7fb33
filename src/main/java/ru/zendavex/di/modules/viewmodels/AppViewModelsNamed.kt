/*
 * Qualifier for the ViewModel map that AppModelFactory injects, kept at runtime.
 */
package ru.zendavex.di.modules.viewmodels

import javax.inject.Qualifier

import kotlin.annotation.AnnotationRetention

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class AppViewModelsNamed
