/*
 * Builds the logic Dagger component once, on the first read of logicComponent, from the
 * application, repository component and pay models passed in.
 */
package lib.logic.di

import android.app.Application
import lib.logic.usecases.billing.BillingPayModel
import lib.repos.di.ReposComponent

class LogicComponentProvider(
    app: Application,
    reposComponent: ReposComponent,
    payModel: List<BillingPayModel>,
) : LogicProvider {
    override val logicComponent by lazy {
        DaggerLogicComponent.builder()
            .with(app)
            .with(reposComponent)
            .with(payModel)
            .build()
    }
}
