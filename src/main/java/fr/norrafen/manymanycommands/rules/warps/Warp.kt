package fr.norrafen.manymanycommands.rules.warps

import fr.norrafen.manymanycommands.rules.common.Position

/**
 * One warp.
 *
 * A warp is public when its key is null.
 */
data class Warp(val position: Position, val key: String? = null) {

    /**
     * Tells whether the warp may be used.
     *
     * A public warp is reachable by anybody. A locked one is reachable only when `hasAccess`
     * accepts its key.
     */
    fun isAccessible(hasAccess: (String) -> Boolean): Boolean = key == null || hasAccess(key)
}
