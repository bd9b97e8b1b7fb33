/*
 * Lets code reach the AppComponent without depending on the class that implements this interface.
 */
package ru.zendavex.di

/**
 * Access point for the app component, for code that holds only this interface.
 */
interface AppProvider {
    val appComponent: AppComponent
}
