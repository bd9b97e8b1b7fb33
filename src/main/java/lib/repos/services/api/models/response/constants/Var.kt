/*
 * Immutable holder for named response constants, mostly integers, with every property nullable and
 * null by default.
 */
package lib.repos.services.api.models.response.constants

/**
 * Since every parameter has a default, Var() with no arguments is valid, and data-class equality
 * compares all fifteen properties.
 */
data class Var(
    val ad1interval: Int?=null,
    val ad2disabled: Int?=null,
    val ad2interval: Int?=null,
    val adevents: Int?=null,
    val beside: Int?=null,
    val bt_beacon_disabled: Int?=null,
    val dating_ad_frequency: Int?=null,
    val dating_apptiptop_banner_frequency: Int?=null,
    val fpo_interval: Int?=null,
    val my_target_ad_enabled: Int?=null,
    val my_target_ad_frequency: Int?=null,
    val show_apptiptop_banner: Boolean?=null,
    val version_api: Int?=null,
    val version_client: String?=null,
    val viral_invites: Int?=null,

)
