/*
 * Lets callers reach the shared ReposComponent without knowing how it is built.
 */
package lib.repos.di

interface ReposProvider {
    val reposComponent: ReposComponent
}
