/*
 * Lists everything the repository graph offers the rest of the app: the bound Config and one
 * accessor per repository interface. ReposComponent extends it, so Dagger implements each method,
 * and callers can depend on this narrower type instead of on the component.
 */
package lib.repos.di

import lib.repos.repositories.billing.BillingRepository
import lib.repos.repositories.chat.ChatRepository
import lib.repos.repositories.meetings.MeetingsRepository
import lib.repos.repositories.registration.RegistrationRepository
import lib.repos.repositories.self.SelfRepository
import lib.repos.repositories.services.ServicesRepository
import lib.repos.repositories.streams.StreamsRepository
import lib.repos.repositories.users.UsersRepository
import lib.repos.repositories.videocalls.VideoCallsRepository
import lib.repos.services.api.Config

interface Providers {
    /**
     * Returns the same Config instance that was passed to the component builder.
     */
    fun config(): Config
    fun provideRegistrationRepository(): RegistrationRepository
    fun provideServicesRepository(): ServicesRepository
    fun provideUsersRepository(): UsersRepository
    fun provideVideoCallsRepository(): VideoCallsRepository
    fun provideStreamsRepository(): StreamsRepository
    fun provideChatRepository(): ChatRepository
    fun provideSelfRepository(): SelfRepository
    fun provideBillingRepository(): BillingRepository
    fun provideMeetingsRepository(): MeetingsRepository
}
