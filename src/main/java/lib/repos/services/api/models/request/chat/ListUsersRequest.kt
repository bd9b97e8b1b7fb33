/*
 * Paging for a user list: 50 per page unless limit is set; offset and fid may be left null.
 */
package lib.repos.services.api.models.request.chat

import lib.repos.services.api.constants.parameters.Folder
import lib.repos.services.api.constants.parameters.GclType

data class ListUsersRequest(val gcl: GclType, val limit: Int = 50, val offset: Int? = null, val fid: Folder? = null)
