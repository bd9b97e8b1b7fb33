/*
 * Derives proof-photo data from a profile. A proof photo is needed only when the moderation value
 * equals the Rejected number. The sample URL comes from the constants' man list for Man and from
 * the woman list for any other gender.
 */
package lib.logic.usecases.photo.proof

import lib.repos.services.api.constants.parameters.Gender
import lib.repos.services.api.constants.parameters.Moderation
import lib.repos.services.api.mappers.mapToGender
import lib.repos.services.api.models.response.constants.ConstantsResponse
import lib.repos.services.api.models.response.user.profile.ProfileResponse

fun mapToNeedProofPhotoBoolean(profile: ProfileResponse): Boolean =
    Moderation.Rejected.number == profile.moderation

fun ProfileResponse.mapToProofPhotoUrlString(constants: ConstantsResponse): String? {
    val gender: Gender = sex.mapToGender()
    // proofnum is 1-based; fall back to the first photo when missing or out of range
    val indexNum = proofnum?.let { if (it - 1 >= 0) it - 1 else null } ?: 0
    return when (gender) {
        Gender.Man -> constants.proof?.man?.getOrNull(indexNum)
        else -> constants.proof?.woman?.getOrNull(indexNum)
    }
}
