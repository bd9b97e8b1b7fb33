/*
 * Manager bindings that LogicComponent exposes; Dagger implements each method from its graph.
 */
package lib.logic.di

import lib.logic.managers.lifecycle.AppLifecycleManager
import lib.logic.managers.okhttp.interceptors.PicsFallbacksInterceptor

interface ProvidersManagers {
    fun provideAppLifecycleManager(): AppLifecycleManager
    fun providePicsFallbacksInterceptors(): PicsFallbacksInterceptor
}
