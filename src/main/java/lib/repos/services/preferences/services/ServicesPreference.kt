/*
 * Declares the persisted Firebase messaging token on top of the base preference contract.
 */
package lib.repos.services.preferences.services

import lib.repos.services.preferences.BasePreference

interface ServicesPreference : BasePreference {

    /**
     * Token for Firebase messaging.
     */
    var firebaseMessagingToken: String?
}
