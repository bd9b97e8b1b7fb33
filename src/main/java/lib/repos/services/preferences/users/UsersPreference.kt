/*
 * Declares the saved user-search request on top of the base preference contract.
 */
package lib.repos.services.preferences.users

import lib.repos.services.api.models.request.users.SearchUsersRequest
import lib.repos.services.preferences.BasePreference

interface UsersPreference : BasePreference {

    /**
     * Saved request for searching users.
     */
    var searchUsers: SearchUsersRequest
}
