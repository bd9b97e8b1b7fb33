/*
 * Builds the component lazily on first access and reuses it afterwards, so scoped repositories
 * stay shared.
 */
package lib.repos.di

import android.app.Application
import lib.repos.services.api.Config

class ReposComponentProvider(app: Application, config: Config) : ReposProvider {

    override val reposComponent: ReposComponent by lazy {
        DaggerReposComponent.builder()
            .with(app)
            .with(config).build()
    }
}
