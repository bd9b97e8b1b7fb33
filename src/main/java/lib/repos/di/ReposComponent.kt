/*
 * Declares the Dagger component that joins the three modules into one graph under ReposScope, so
 * each scoped binding is built once per component instance.
 */
package lib.repos.di

import android.app.Application
import dagger.BindsInstance
import dagger.Component
import lib.repos.di.modules.RepositoriesModule
import lib.repos.di.modules.RetrofitModule
import lib.repos.di.modules.ServicesModule
import lib.repos.services.api.Config

@ReposScope
@Component
    (
    modules = [
        RetrofitModule::class,
        ServicesModule::class,
        RepositoriesModule::class
    ]
)
interface ReposComponent : Providers {

    @Component.Builder
    interface Builder {

        /**
         * Fails if either with() call was skipped, because both bound instances are required.
         */
        fun build(): ReposComponent

        @BindsInstance
        fun with(application: Application): Builder

        @BindsInstance
        fun with(config: Config): Builder
    }
}
