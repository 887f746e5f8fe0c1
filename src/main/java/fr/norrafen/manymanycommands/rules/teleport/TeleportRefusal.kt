package fr.norrafen.manymanycommands.rules.teleport

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.common.DurationWording
import fr.norrafen.manymanycommands.rules.message.Message

/** The reason a teleport is refused. */
sealed interface TeleportRefusal {

	val message: Message

	/** Refused by the command family's own rules, with the message they gave. */
	data class OfFamily(override val message: Message) : TeleportRefusal

	/** A teleport already on its way. */
	data object AlreadyPending : TeleportRefusal {
		/**
		 * Built anew on each read rather than stored.
		 */
		override val message: Message get() = CommonMessages.TELEPORT_PENDING.with()
	}

	/** The cooldown still running — the wait it asks for. */
	data class OnCooldown(val remainingSeconds: Long) : TeleportRefusal {
		/**
		 * Worded from remainingSeconds on each read, so the text always matches the stored wait.
		 */
		override val message: Message
			get() = CommonMessages.TELEPORT_COOLDOWN.with(DurationWording.text(remainingSeconds))
	}

	/** The arrival spot is dangerous. */
	data class DangerousArrival(val danger: ArrivalDanger) : TeleportRefusal {
		/**
		 * The wording is whatever message the danger's situation gives.
		 */
		override val message: Message get() = danger.situation.with()
	}
}
