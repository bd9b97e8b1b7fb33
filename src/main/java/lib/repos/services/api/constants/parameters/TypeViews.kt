/*
 * Numbers the view types 1 to 14 in three groups: periods, like lists and bell entries.
 */
package lib.repos.services.api.constants.parameters

enum class TypeViews(val number: Int) {
    Day(1),
    Week(2),
    Month(3),

    YouLikes(4),
    ILike(5),
    Mutual(6),
    IDislike(7),
    NewLikes(8),
    YouDislike(9),
    YouLikeNoMutual(10),
    MissedProfiles(11),
    ProbablyLike(12),

    IBell(13),
    MeBell(14),
}
