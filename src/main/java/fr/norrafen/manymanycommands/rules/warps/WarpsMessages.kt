/*
 * Declares the /warps messages as one family. Each message is built from a key by a helper that
 * names its kind: success, refusal, display, or fragment. Keys ending in .one and .many form pairs
 * that quotaReached and sent choose between by count. For example, quotaReached(1, wait) gives
 * QUOTA_REACHED_ONE and quotaReached(3, wait) gives QUOTA_REACHED_MANY. sent compares its Int
 * count to 1 the same way, so a count of 0 also takes the plural.
 */
package fr.norrafen.manymanycommands.rules.warps

import fr.norrafen.manymanycommands.rules.message.Fragment
import fr.norrafen.manymanycommands.rules.message.Message
import fr.norrafen.manymanycommands.rules.message.MessageFamily
import fr.norrafen.manymanycommands.rules.message.Situation
import fr.norrafen.manymanycommands.rules.message.TranslatableText

/**
 * Les messages de la commande `/warps`.
 */
object WarpsMessages : MessageFamily("warps") {
    val CREATED: Situation = success("created")
    val ALREADY_EXISTS: Situation = refusal("already_exists")
    val ABSENT: Situation = refusal("absent")
    val DEPARTURE_FORBIDDEN: Situation = refusal("departure_forbidden")
    val DIMENSION_MISSING: Situation = refusal("dimension_missing")
    /**
     * QUOTA_REACHED_ONE and QUOTA_REACHED_MANY take the same two arguments, the number of uses and
     * the wait, so quotaReached can swap them freely.
     */
    val QUOTA_REACHED_ONE: Situation = refusal("quota_reached.one")
    val QUOTA_REACHED_MANY: Situation = refusal("quota_reached.many")
    val ARRIVED: Situation = success("arrived")
    val SENT_ONE: Situation = success("sent.one")
    val SENT_MANY: Situation = success("sent.many")
    val SENT_TO: Situation = display("sent_to")
    val DELETED: Situation = success("deleted")
    val LIST_HEADER: Situation = display("list.header")
    val LIST_WARP: Situation = display("list.warp")
    val LIST_RESERVED: Situation = display("list.reserved")
    val LIST_EMPTY: Situation = display("list.empty")
    /**
     * The only Fragment here. WarpsListing fills it with a warp's dimension and block X, Y and Z,
     * and attaches it to each listed entry.
     */
    val LIST_POSITION: Fragment = fragment("list.position")
    val RENAMED: Situation = success("renamed")
    val SAME_NAME: Situation = refusal("same_name")
    val MOVED: Situation = success("moved")
    val RESTRICTED: Situation = success("restricted")
    val KEY_INVALID: Situation = refusal("key_invalid")
    val UNRESTRICTED: Situation = success("unrestricted")
    val UNAVAILABLE: Situation = refusal("unavailable")

    /** Le refus de quota, singulier ou pluriel selon le plafond. */
    fun quotaReached(uses: Long, wait: TranslatableText): Message =
        (if (uses == 1L) QUOTA_REACHED_ONE else QUOTA_REACHED_MANY).with(uses, wait)

    /** Le résultat d'une téléportation lancée en masse, singulier ou pluriel. */
    fun sent(count: Int, name: String): Message =
        (if (count == 1) SENT_ONE else SENT_MANY).with(count, name)
}
