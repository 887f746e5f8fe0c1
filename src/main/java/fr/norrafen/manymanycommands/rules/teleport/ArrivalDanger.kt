package fr.norrafen.manymanycommands.rules.teleport

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.message.Situation

/** A reason to refuse stepping onto the spot where arrival would land. */
enum class ArrivalDanger(val situation: Situation) {
    OBSTRUCTED(CommonMessages.TELEPORT_ARRIVAL_OBSTRUCTED),
    LAVA_OR_FIRE(CommonMessages.TELEPORT_ARRIVAL_LAVA_OR_FIRE),
    /**
     * Also covers support that exists but lies deeper than SUPPORT_DEPTH.
     */
    VOID(CommonMessages.TELEPORT_ARRIVAL_VOID),
    ;
}
