/*
 * Marker interface with no members; TypesLongPoll only accepts classes implementing it.
 */
package lib.repos.services.api.models.response.longpoll

interface TypeLongPoll
