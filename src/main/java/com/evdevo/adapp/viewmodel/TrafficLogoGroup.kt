/*
 * Immutable record of a logo group's two names, count and logo strings.
 */
package com.evdevo.adapp.viewmodel

data class TrafficLogoGroup(
    val groupName: String,
    val originalGroupName: String,
    val logoCount: Int,
    val logoList: List<String>
)
