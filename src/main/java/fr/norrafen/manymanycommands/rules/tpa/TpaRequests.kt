package fr.norrafen.manymanycommands.rules.tpa

import fr.norrafen.manymanycommands.rules.common.DurationWording
import fr.norrafen.manymanycommands.rules.ruleset.Quota
import fr.norrafen.manymanycommands.rules.ruleset.RuleValues
import java.time.Duration
import java.time.Instant
import java.util.LinkedHashMap
import java.util.UUID

/**
 * The pending TPA requests — several per recipient, one per requester. Each lives until its
 * deadline; a requester sending a new request replaces their previous one.
 */
class TpaRequests {
    /**
     * Keyed by requester, so each requester has at most one pending request. Insertion order makes
     * received() oldest first and answer() pick the newest.
     */
    private val outgoing = LinkedHashMap<UUID, TpaRequest>()
    /**
     * Never cleared by consume, cancel, expire or drop, so the interval still applies once a
     * request has gone.
     */
    private val lastSentAt = HashMap<Pair<UUID, UUID>, Instant>()

    val pending: List<TpaRequest> get() = outgoing.values.toList()

    /** The request [requester] has sent, if any. */
    fun outgoing(requester: UUID): TpaRequest? = outgoing[requester]

    /** Every request pending for [recipient], oldest first. */
    fun received(recipient: UUID): List<TpaRequest> =
        outgoing.values.filter { it.recipient == recipient }

    /** [requester]'s pending request to [recipient], if any. */
    fun from(requester: UUID, recipient: UUID): TpaRequest? =
        outgoing[requester]?.takeIf { it.recipient == recipient }

    /**
     * The seconds until [requester] may contact [recipient] again (0 if they may).
     *
     * Tracked per requester and recipient pair, so the wait holds even after the request has been
     * answered or has expired.
     */
    fun intervalRemainingSeconds(
        requester: UUID,
        recipient: UUID,
        intervalSeconds: Long,
        now: Instant,
    ): Long {
        val last = lastSentAt[requester to recipient] ?: return 0
        // Example: last sent 10:00:00, interval 60 s, now 10:00:30.5 gives 29.5 s, which rounds up
        // to 30.
        val remaining = Duration.between(now, last.plusSeconds(intervalSeconds))
        if (remaining.isNegative || remaining.isZero) return 0
        // Round up so a positive remainder never reads as "0 seconds".
        return Math.ceilDiv(remaining.toMillis(), 1000)
    }

    /**
     * Sends a request from [requester] to [recipient] (null if offline).
     *
     * Refuses instead of sending when the recipient has closed requests ([isRecipientClosed]) or
     * when the request interval has not elapsed for this contact. When [quota] is set,
     * [quotaWaitSeconds] gives the seconds left before it allows another use. A pending request
     * from [requester] is replaced and reported as cancelled.
     */
    fun send(
        requester: UUID,
        requesterName: String,
        recipient: UUID?,
        recipientName: String,
        kind: RequestKind,
        isRecipientClosed: Boolean,
        settings: RuleValues,
        quota: Quota?,
        quotaWaitSeconds: () -> Long,
        now: Instant,
    ): TpaSending {
        if (recipient == requester) return TpaSending.Refused(TpaMessages.SELF.with())
        if (recipient == null) return TpaSending.Refused(TpaMessages.NOT_CONNECTED.with(recipientName))

        if (isRecipientClosed) return TpaSending.Refused(TpaMessages.CLOSED.with(recipientName))

        // Refusals change no state. The quota wait is only computed once every earlier check has
        // passed.
        val interval = intervalRemainingSeconds(
            requester = requester,
            recipient = recipient,
            intervalSeconds = settings[TpaRules.requestInterval],
            now = now,
        )
        if (interval > 0) {
            return TpaSending.Refused(
                TpaMessages.TOO_SOON.with(DurationWording.text(interval), recipientName),
            )
        }

        if (quota != null) {
            val wait = quotaWaitSeconds()
            if (wait > 0) return TpaSending.Refused(TpaMessages.quotaReached(quota.uses, DurationWording.text(wait)))
        }

        // Removing before reinserting moves the new request to the end of the order. A plain put
        // on an existing key would keep the old slot, so it would not count as newest.
        val replaced = outgoing.remove(requester)
        val deadline = now.plusSeconds(settings[TpaRules.requestLifetime])
        val request = TpaRequest(requester, requesterName, recipient, recipientName, kind, now, deadline)
        outgoing[requester] = request
        // Only a request that is actually sent starts the interval, so refused attempts do not
        // extend the wait.
        lastSentAt[requester to recipient] = now
        return TpaSending.Sent(request, replaced)
    }

    /**
     * Resolves what [recipient] should answer: a specific [requester] when named, otherwise the most
     * recently received request (or a refusal when nothing is pending).
     */
    fun answer(recipient: UUID, requester: UUID?, requesterName: String?): TpaAnswer {
        if (requesterName == null) {
            return received(recipient).lastOrNull()
                ?.let { TpaAnswer.Request(it) }
                ?: TpaAnswer.Refused(TpaMessages.NONE_PENDING.with())
        }
        // A name given without a resolved requester is refused as having no request from that
        // name.
        val request = requester?.let { from(it, recipient) }
        return if (request != null) TpaAnswer.Request(request) else TpaAnswer.Refused(TpaMessages.NONE_FROM.with(requesterName))
    }

    /** Removes [request] once consumed. */
    fun consume(request: TpaRequest) {
        // The two-argument remove drops the entry only while it still maps to this exact request,
        // so a newer replacement stays.
        outgoing.remove(request.requester, request)
    }

    /** Cancels [requester]'s pending request, returning it (null when none). */
    fun cancel(requester: UUID): TpaRequest? = outgoing.remove(requester)

    /** Drops every request past its lifetime, returning those dropped. */
    fun expire(now: Instant): List<TpaRequest> {
        // Matches are collected before removal, so the map is not modified while its values are
        // being iterated.
        val expired = outgoing.values.filter { it.isExpired(now) }
        expired.forEach { outgoing.remove(it.requester) }
        return expired
    }

    /** Drops every request [player] was part of, returning those dropped. */
    fun drop(player: UUID): List<TpaRequest> {
        val dropped = outgoing.values.filter { it.involves(player) }
        dropped.forEach { outgoing.remove(it.requester) }
        return dropped
    }
}
