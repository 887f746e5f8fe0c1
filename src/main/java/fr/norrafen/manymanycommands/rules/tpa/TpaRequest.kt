package fr.norrafen.manymanycommands.rules.tpa

import java.time.Duration
import java.time.Instant
import java.util.UUID

/**
 * One teleport request, from the moment it is sent until it expires.
 *
 * @property expiresAt when the request runs out: from that instant on it counts as expired.
 */
data class TpaRequest(
    val requester: UUID,
    /** The requester's name at the moment of asking. */
    val requesterName: String,
    val recipient: UUID,
    val recipientName: String,
    val kind: RequestKind,
    val sentAt: Instant,
    val expiresAt: Instant
) {
    /** Who moves: the requester of a tpa, the recipient of a tpahere. */
    val traveler: UUID get() = if (kind == RequestKind.TPA) requester else recipient
    /** The point of arrival: the recipient of a tpa, the requester of a tpahere. */
    val host: UUID get() = if (kind == RequestKind.TPA) recipient else requester
    /** The request's lifetime, in seconds. */
    val lifetimeSeconds: Long get() = Duration.between(sentAt, expiresAt).seconds

    fun involves(player: UUID): Boolean = player == requester || player == recipient
    /**
     * other and nameOf assume the player is involved: anyone who is not the requester gets the
     * recipient's side.
     */
    fun other(player: UUID): UUID = if (player == requester) recipient else requester
    fun nameOf(player: UUID): String = if (player == requester) requesterName else recipientName
    /**
     * Expiry is inclusive: with expiresAt 60 s after sentAt, lifetimeSeconds is 60 and the request
     * already counts as expired at exactly that instant.
     */
    fun isExpired(now: Instant): Boolean = !now.isBefore(expiresAt)
}
