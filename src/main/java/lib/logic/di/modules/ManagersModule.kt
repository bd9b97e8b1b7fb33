/*
 * Dagger module that supplies two logic-layer objects. The pictures interceptor has no scope, so
 * each injection gets a new one built from the Config and the analytics use case. The lifecycle
 * manager is created once per LogicScope component around the Application.
 */
package lib.logic.di.modules

import android.app.Application
import dagger.Module
import dagger.Provides
import lib.logic.di.LogicScope
import lib.logic.managers.lifecycle.AppLifecycleManager
import lib.logic.managers.lifecycle.AppLifecycleManagerImpl
import lib.logic.managers.okhttp.interceptors.PicsFallbacksInterceptor
import lib.logic.usecases.analytics.AnalyticsUseCase
import lib.repos.services.api.Config

@Module
class ManagersModule {

    @Provides
    fun providePicsFallbacksInterceptor(
        config: Config,
        analyticsUseCase: AnalyticsUseCase
    ): PicsFallbacksInterceptor = PicsFallbacksInterceptor(
        config = config,
        analyticsUseCase = analyticsUseCase
    )

    /**
     * LogicScope keeps a single lifecycle manager per component, so every injection site observes
     * the same instance.
     */
    @Provides
    @LogicScope
    fun provideAppLifecycleManager(
        app: Application
    ): AppLifecycleManager = AppLifecycleManagerImpl(app = app)
}
