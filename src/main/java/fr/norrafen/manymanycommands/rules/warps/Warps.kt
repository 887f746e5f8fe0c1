/*
 * Keeps the warps as a read-only map from name to warp, and builds a new map for every change
 * instead of editing this one. Each editing method checks its inputs in a fixed order and returns
 * a WarpsChange: Refused carries only a message, while Applied carries a copied Warps and a
 * message. The caller must keep the Applied state for the change to take effect. Listings sort
 * names with NameRules.LISTING_ORDER. teleport checks access, then asks DestinationRefusals for
 * the first refusal, and returns a target only when there is none.
 */
package fr.norrafen.manymanycommands.rules.warps

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.common.NameRules
import fr.norrafen.manymanycommands.rules.common.Position
import fr.norrafen.manymanycommands.rules.message.Message
import fr.norrafen.manymanycommands.rules.message.Situation
import fr.norrafen.manymanycommands.rules.ruleset.Quota
import fr.norrafen.manymanycommands.rules.ruleset.RuleValues
import fr.norrafen.manymanycommands.rules.teleport.DestinationRefusals
import fr.norrafen.manymanycommands.rules.teleport.DestinationTexts

/**
 * Every warp, by name.
 */
data class Warps(val warps: Map<String, Warp> = emptyMap()) {

    /** The warp called `name`, or null when there is none. */
    operator fun get(name: String): Warp? = warps[name]

    /** The names, in display order. */
    fun sortedNames(): List<String> = warps.keys.sortedWith(NameRules.LISTING_ORDER)

    /** The warps `hasAccess` opens, in display order. */
    fun accessible(hasAccess: (String) -> Boolean): List<String> = warps
        .filterValues { it.isAccessible(hasAccess) }
        .keys
        .sortedWith(NameRules.LISTING_ORDER)

    /** The keys some warp is locked behind, without duplicate. */
    fun keys(): List<String> = warps.values.mapNotNull { it.key }.distinct().sorted()

    /**
     * Creates a public warp with no key. The name is checked first, then duplicates, so
     * isPlacementAllowed runs only when the name is valid and free.
     */
    fun create(
        name: String,
        position: Position,
        isPlacementAllowed: () -> Boolean
    ): WarpsChange {
        if (!NameRules.isName(name)) return WarpsChange.Refused(CommonMessages.NAME_INVALID.with())
        if (name in warps) return WarpsChange.Refused(WarpsMessages.ALREADY_EXISTS.with(name))
        if (!isPlacementAllowed()) return WarpsChange.Refused(CommonMessages.PLACEMENT_OUT_OF_BOUNDS.with())
        return WarpsChange.Applied(
            copy(warps = warps + (name to Warp(position))),
            placed(WarpsMessages.CREATED, name, position)
        )
    }

    /** Deletes `name`. */
    fun delete(name: String): WarpsChange {
        val warp = warps[name] ?: return absent(name)
        // The message reports the position the removed warp had.
        return WarpsChange.Applied(copy(warps = warps - name), placed(WarpsMessages.DELETED, name, warp.position))
    }

    fun rename(name: String, newName: String): WarpsChange {
        // newName is validated before the old name is looked up, so a bad new name gives
        // NAME_INVALID even for a missing warp. The old name is never checked against NameRules.
        if (!NameRules.isName(newName)) return WarpsChange.Refused(CommonMessages.NAME_INVALID.with())
        if (name !in warps) return absent(name)
        // This must come before the duplicate test, since newName is in the map here and would
        // otherwise give ALREADY_EXISTS.
        if (newName == name) return WarpsChange.Refused(WarpsMessages.SAME_NAME.with(name))
        if (newName in warps) return WarpsChange.Refused(WarpsMessages.ALREADY_EXISTS.with(newName))

        // The warp value, with its position and key, moves unchanged to newName. No other entry is
        // lost, because newName was just shown to be free.
        val renamed = warps.mapKeys { if (it.key == name) newName else it.key }
        return WarpsChange.Applied(
            copy(warps = renamed),
            WarpsMessages.RENAMED.with(name, newName)
        )
    }

    /** Moves `name` to `position`, keeping its key. */
    fun move(
        name: String,
        position: Position,
        isPlacementAllowed: () -> Boolean
    ): WarpsChange {
        // Existence is checked before placement, so the callback never runs for a missing warp.
        val warp = warps[name] ?: return absent(name)
        if (!isPlacementAllowed()) {
            return WarpsChange.Refused(CommonMessages.PLACEMENT_OUT_OF_BOUNDS.with())
        }
        // Adding a pair with an existing name replaces that entry. The key stays because only
        // position is copied.
        return WarpsChange.Applied(
            copy(warps = warps + (name to warp.copy(position = position))),
            placed(WarpsMessages.MOVED, name, position)
        )
    }

    /** Locks `name` behind the key `key`, replacing the one it had. */
    fun restrict(name: String, key: String): WarpsChange {
        // The key is validated before the warp is looked up, so a bad key is refused even for a
        // missing warp.
        if (!NameRules.isLowercaseName(key)) return WarpsChange.Refused(WarpsMessages.KEY_INVALID.with())
        val warp = warps[name] ?: return absent(name)
        return WarpsChange.Applied(
            copy(warps = warps + (name to warp.copy(key = key))),
            WarpsMessages.RESTRICTED.with(name, key)
        )
    }

    /** Opens `name` to everybody. */
    fun unrestrict(name: String): WarpsChange {
        val warp = warps[name] ?: return absent(name)
        // A warp that is already public still gives Applied and the UNRESTRICTED message.
        return WarpsChange.Applied(
            copy(warps = warps + (name to warp.copy(key = null))),
            WarpsMessages.UNRESTRICTED.with(name)
        )
    }

    /**
     * Decides what using the warp `name` gives.
     *
     * A warp that `hasAccess` does not open answers as though it did not exist. The arrival
     * dimension comes from the warp.
     */
    fun teleport(
        name: String,
        hasAccess: (String) -> Boolean,
        departure: String,
        ruleSet: RuleValues,
        isDimensionKnown: (String) -> Boolean,
        quota: Quota?,
        quotaWaitSeconds: () -> Long
    ): WarpsTeleport {
        // A warp the caller cannot open gives the same ABSENT message as a missing one, so its
        // existence is not revealed.
        val warp = warps[name]?.takeIf { it.isAccessible(hasAccess) }
            ?: return WarpsTeleport.Refused(WarpsMessages.ABSENT.with(name))

        // These message builders go to DestinationRefusals, which chooses the one that fits the
        // failing check. The missing-dimension text also names the warp.
        val texts = DestinationTexts(
            { WarpsMessages.DEPARTURE_FORBIDDEN.with(it) },
            { WarpsMessages.DIMENSION_MISSING.with(it, name) },
            WarpsMessages::quotaReached
        )
        // Returns the first refusal found under WarpsRules and the rule set, or null. The warp's
        // stored dimension is used as the arrival.
        val refused = DestinationRefusals.first(
            WarpsRules,
            ruleSet,
            departure,
            warp.position.dimension,
            isDimensionKnown,
            quota,
            quotaWaitSeconds,
            texts
        )
        if (refused != null) return WarpsTeleport.Refused(refused)

        // The target holds the stored position, so moving the warp later does not change this
        // result.
        return WarpsTeleport.Target(name, warp.position)
    }

    private fun absent(name: String): WarpsChange = WarpsChange.Refused(WarpsMessages.ABSENT.with(name))

    /**
     * Arguments go in the order name, dimension, then block X, Y and Z, which is what CREATED,
     * DELETED and MOVED receive.
     */
    private fun placed(situation: Situation, name: String, position: Position): Message =
        situation.with(
            name,
            position.dimension,
            position.blockX,
            position.blockY,
            position.blockZ
        )
}
