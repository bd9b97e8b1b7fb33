/*
 * Field-less TypeLongPoll marker; as a plain class, equality is by identity.
 */
package lib.repos.services.api.models.response.longpoll.types

import lib.repos.services.api.models.response.longpoll.TypeLongPoll

class PartnerDelLongPollResponse : TypeLongPoll
