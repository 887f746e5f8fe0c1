package fr.norrafen.manymanycommands.game.teleport

import fr.norrafen.manymanycommands.MOD_ID
import fr.norrafen.manymanycommands.game.message.Messenger
import fr.norrafen.manymanycommands.game.permission.Rights
import fr.norrafen.manymanycommands.rules.ruleset.QuotaClock
import fr.norrafen.manymanycommands.rules.ruleset.RuleValues
import fr.norrafen.manymanycommands.rules.ruleset.RulesTable
import fr.norrafen.manymanycommands.rules.teleport.ArrivalRules
import fr.norrafen.manymanycommands.rules.teleport.CancellationCause
import fr.norrafen.manymanycommands.rules.teleport.Cooldowns
import fr.norrafen.manymanycommands.rules.teleport.DelayStep
import fr.norrafen.manymanycommands.rules.teleport.Dispensations
import fr.norrafen.manymanycommands.rules.teleport.ImmobilityDelay
import fr.norrafen.manymanycommands.rules.teleport.QuotaLedger
import fr.norrafen.manymanycommands.rules.teleport.QuotaRules
import fr.norrafen.manymanycommands.rules.teleport.QuotaUsages
import fr.norrafen.manymanycommands.rules.teleport.TeleportRefusal
import fr.norrafen.manymanycommands.rules.teleport.TeleportSteps

import java.time.Clock
import java.time.Instant
import java.util.LinkedHashMap
import java.util.UUID

import net.minecraft.commands.CommandSourceStack
import net.minecraft.server.level.ServerPlayer
import net.minecraft.stats.Stats

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Owns the journeys in progress, and answers the questions that need the game.
 *
 * Every tick, a journey is cancelled when its player leaves, dies or moves, and advanced otherwise.
 */
class TeleportEngine(
    private val messenger: Messenger,

    private val rights: Rights,
    private val clock: Clock,

    /** Where a successful teleport counts against the quotas. */
    private val quotas: QuotaLedger = QuotaUsages(),
) {
    /**
     * One journey per player, keyed by UUID; a second launch is refused while one is pending.
     * Insertion order keeps tick() advancing journeys in launch order.
     */
    private val journeys = LinkedHashMap<UUID, Journey>()

    private val cooldowns = Cooldowns()

    /** Does this player have a journey in progress */
    fun hasPending(player: ServerPlayer): Boolean =
        player.uuid in journeys

    /**
     * Rights are asked of the command source, not of the player who travels.
     */
    fun dispensations(source: CommandSourceStack): Dispensations =
        Dispensations.of { rights.has(source, it) }

    /**
     * The quota this command spends against, ready for [launch], or null when the executor is
     * dispensed from it.
     */
    fun quotaCharge(source: CommandSourceStack, holder: ServerPlayer, table: RulesTable, ruleSet: RuleValues): QuotaCharge? =
        dispensations(source)
            .quota(ruleSet[table.quota])
            ?.let { QuotaCharge(holder, table.family, it) }

    /** The seconds before the holder's next teleport would be allowed. 0 when it is now. */
    fun quotaWaitSeconds(charge: QuotaCharge?): Long {
        // No charge means the executor is dispensed, so there is never anything to wait.
        return if (charge == null) {
            0
        } else {
            QuotaRules.waitSeconds(
                quota = charge.quota,
                usage = quotas.usage(charge.holder.uuid, charge.family),
                now = quotaNow(charge),
            )
        }
    }

    /**
     * Starts a journey.
     *
     * A refusal is told to the source and returned as well; null when the journey has started.
     */
    fun launch(request: TeleportRequest): TeleportRefusal? {
        val player = request.player
        // Read once, so the cooldown check, the delay's start and the first advance share one
        // instant.
        val now = clock.instant()
        val dispensation = dispensations(request.source)

        // Filled only by the arrival check, and only when that check passes.
        var reached: Location? = null
        val refusal = TeleportSteps.firstRefusal(
            request.familyRefusal,
            { hasPending(player) },
            {
                cooldowns.remainingSeconds(
                    player.uuid, request.table.family,
                    dispensation.cooldownSeconds(request.ruleSet[request.table.cooldown]), now,
                )
            },
            { arrivalRefusal(request) { destination -> reached = destination } },
        )
        if (refusal != null) {
            messenger.reply(request.source, refusal.message)
            return refusal
        }

        // No refusal means the arrival check ran and handed over a destination.
        val destination = checkNotNull(reached) { "A teleport that nothing refuses has a destination" }

        val journey = Journey(
            request = request,
            departure = Location.of(player),
            destination = destination,
            delay = ImmobilityDelay(
                startedAt = now,
                delaySeconds = dispensation.delaySeconds(request.ruleSet[request.table.delay]),
            ),
        )

        // Registered before the first advance, so a zero delay can arrive at once and remove it
        // again.
        journeys[player.uuid] = journey
        request.listener.onLaunched(destination)
        // Advanced right away, so a journey need not wait for the next tick to start.
        advance(journey, now)
        return null
    }

    /** Cancels or advances every journey in progress. */
    fun tick() {
        // Skips reading the clock when nothing is pending.
        if (journeys.isEmpty()) return
        val now = clock.instant()
        // A copy, since cancelling or arriving removes the journey from the map.
        journeys.values.toList().forEach { journey ->
            val player = journey.request.player
            // Disconnection is tested first, then death; only a live, connected player is judged
            // by movement.
            val cause = when {
                player.hasDisconnected() -> CancellationCause.DISCONNECTED
                player.isDeadOrDying -> CancellationCause.DIED
                else -> CancellationCause.ofPosition(journey.departure.spot(), Location.of(player).spot())
            }
            if (cause != null) {
                cancel(journey, cause)
                return@forEach
            }
            advance(journey, now)
        }
    }

    /** Did someone just take a hit */
    fun onDamaged(player: ServerPlayer) {
        val journey = journeys[player.uuid] ?: return
        // A hit that kills is reported as a death, not as damage.
        cancel(journey, if (player.isDeadOrDying) CancellationCause.DIED else CancellationCause.DAMAGED)
    }

    /**
     * Why the destination cannot be reached, or null after handing it to [reach].
     *
     * A fixed destination is refused when it is dangerous; a searched one is refused with the
     * search's own message.
     */
    private fun arrivalRefusal(request: TeleportRequest, reach: (Location) -> Unit): TeleportRefusal? {
        when (val arrival = request.arrival) {
            is Arrival.At -> {
                val danger = ArrivalRules.danger(
                    isExempt = ArrivalSurveyor.isExempt(request.player),
                    survey = { ArrivalSurveyor.survey(request.player, arrival.destination) },
                )

                if (danger != null) {
                    return TeleportRefusal.DangerousArrival(danger)
                }

                reach(arrival.destination)
            }
            is Arrival.Searched -> when (val outcome = arrival.search()) {
                is SearchOutcome.Found -> reach(outcome.destination)
                is SearchOutcome.Refused -> return TeleportRefusal.OfFamily(outcome.message)
            }
        }

        return null
    }

    /**
     * Ages a journey by one span.
     *
     * The clock is read once for the whole tick, so every journey advances to the same moment.
     */
    private fun advance(journey: Journey, now: Instant) {
        // Show tells the player the delay's message; Wait says nothing this tick.
        when (val step = journey.delay.step(now)) {
            DelayStep.Arrive -> arrive(journey, now)
            is DelayStep.Show -> messenger.tell(journey.request.player, step.message)
            DelayStep.Wait -> Unit
        }
    }

    /** Does the teleport itself. */
    private fun arrive(journey: Journey, now: Instant) {
        val request = journey.request

        val player = request.player
        val from = Location.of(player)
        val to = journey.destination

        // Removed before the teleport, so a refused teleport still ends the journey, without
        // cooldown or quota.
        journeys -= player.uuid

        if (!Departures.leave(player, to)) {
            LOGGER.warn(
                "[ManyManyCommands] The game refused to teleport {} to {} at {} {} {}",
                player.scoreboardName, to.dimension, to.x, to.y, to.z,
            )
            return
        }

        // Only a journey that happened starts the cooldown and counts against the quota.
        cooldowns.start(player.uuid, request.table.family, now)

        // The quota belongs to the charge's holder, who is not necessarily the player travelling;
        // usage is read, advanced and written back.
        request.quotaCharge?.let { charge ->
            quotas.record(
                player = charge.holder.uuid,
                playerName = charge.holder.scoreboardName,
                family = charge.family,
                usage = QuotaRules.afterUse(
                    quota = charge.quota,
                    usage = quotas.usage(charge.holder.uuid, charge.family),
                    now = quotaNow(charge),
                ),
            )
        }

        // Reached only after a successful teleport.
        request.listener.onArrived(from, to)
    }

    /**
     * Throws a journey away, telling the player why when the cause has something to say.
     */
    private fun cancel(journey: Journey, cause: CancellationCause) {
        val request = journey.request
        // Removed before the listener runs, so it sees no journey pending.
        journeys -= request.player.uuid

        cause.situation?.let { situation ->
            messenger.tell(request.player, situation.with())
        }

        request.listener.onCancelled(cause)
    }

    /** Now by the quota's clock, in seconds. */
    private fun quotaNow(charge: QuotaCharge): Long = when (charge.quota.clock) {
        // Epoch seconds, so real-clock usage is comparable across restarts.
        QuotaClock.REAL -> clock.instant().epochSecond

        // The playtime statistic counts ticks.
        QuotaClock.PLAYTIME -> charge.holder.stats
            .getValue(Stats.CUSTOM.get(Stats.PLAY_TIME)).toLong() / TICKS_PER_SECOND
    }

    private class Journey(
        val request: TeleportRequest,

        val departure: Location,
        val destination: Location,

        val delay: ImmobilityDelay,
    )

    private companion object {
        val LOGGER: Logger = LoggerFactory.getLogger(MOD_ID)

        /** The ticks per second */
        @Deprecated("World time is no longer a command's concern")
        const val TICKS_PER_SECOND: Int = 20
    }
}
