package com.evdevo.adapp.viewmodel

import android.content.Context

/** Reads the sign groups from assets/traffic_logo: one folder a group, one "<sign name>.png" a sign. */
object TrafficLogoRepository {
    private const val ROOT = "traffic_logo"

    // Robolectric's asset manager lists a folder's whole subtree ("警告标志/急弯路.png"), a device only its
    // children, so each entry's first segment is the group.
    fun groups(context: Context): List<TrafficLogoGroup> =
        context.assets.list(ROOT).orEmpty().map { it.substringBefore('/') }.distinct().sorted().map { group(context, it) }

    /** A folder that does not exist lists nothing, so an unknown name gives a group with no signs. */
    fun group(context: Context, name: String): TrafficLogoGroup {
        val logos = context.assets.list("$ROOT/$name").orEmpty().filter { it.endsWith(".png") }.map { it.removeSuffix(".png") }.sorted()
        return TrafficLogoGroup(name, name, logos.size, logos)
    }

    fun imagePath(group: String, name: String) = "$ROOT/$group/$name.png"
}
