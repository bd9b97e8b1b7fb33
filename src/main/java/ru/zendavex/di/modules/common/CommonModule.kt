/*
 * Supplies the app graph's AnalyticsUseCase. It is built from the Application, the IO dispatcher,
 * the Firebase Analytics instance for that application and the registration repository.
 */
package ru.zendavex.di.modules.common

import android.app.Application
import com.google.firebase.analytics.FirebaseAnalytics
import dagger.Module
import dagger.Provides
import kotlinx.coroutines.Dispatchers
import lib.logic.usecases.analytics.AnalyticsUseCase
import lib.logic.usecases.analytics.AnalyticsUseCaseImpl
import lib.repos.repositories.registration.RegistrationRepository
import ru.zendavex.di.AppScope

@Module
class CommonModule {

    @Provides
    @AppScope
    fun provideAppAnalyticsUseCase(
        application: Application,
        registrationRepository: RegistrationRepository,
    ): AnalyticsUseCase {
        return AnalyticsUseCaseImpl(
            application,
            Dispatchers.IO,
            FirebaseAnalytics.getInstance(application),
            registrationRepository
        )
    }
}
