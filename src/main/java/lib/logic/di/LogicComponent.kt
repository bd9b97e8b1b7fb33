/*
 * Declares the Dagger component for the logic layer. It takes repositories from ReposComponent,
 * adds bindings from four modules, and exposes them through the two inherited provider interfaces.
 * The generated builder's build() fails unless the application, the pay models and ReposComponent
 * have each been supplied; the two with() overloads are told apart only by parameter type.
 */
package lib.logic.di

import android.app.Application
import dagger.BindsInstance
import dagger.Component
import lib.logic.di.modules.MainUseCasesModule
import lib.logic.di.modules.ManagersModule
import lib.logic.di.modules.ProfileUseCasesModule
import lib.logic.di.modules.RegistrationUseCasesModule
import lib.logic.usecases.billing.BillingPayModel
import lib.repos.di.ReposComponent

@LogicScope
@Component(
    dependencies = [ReposComponent::class],
    modules = [
        ManagersModule::class,
        RegistrationUseCasesModule::class,
        MainUseCasesModule::class,
        ProfileUseCasesModule::class
    ]
)
interface LogicComponent : ProvidersUseCases, ProvidersManagers {
    @Component.Builder
    interface Builder {
        @BindsInstance
        fun with(payModels: List<BillingPayModel>): Builder

        @BindsInstance
        fun with(application: Application): Builder

        fun with(component: ReposComponent): Builder

        fun build(): LogicComponent
    }
}
