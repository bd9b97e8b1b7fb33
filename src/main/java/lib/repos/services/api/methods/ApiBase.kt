/*
 * Gathers the separate endpoint interfaces into one type exposing all their calls.
 */
package lib.repos.services.api.methods

interface ApiBase: ApiRegistration, ApiServices, ApiUser, ApiOthers, ApiChat,
    ApiVideosCalls, ApiStreams, ApiBilling, ApiMeetings
