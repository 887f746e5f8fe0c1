package fr.norrafen.manymanycommands.game.message

import fr.norrafen.manymanycommands.rules.message.Message
import net.minecraft.server.level.ServerPlayer

/** A listener notified of every delivered message. */
fun interface MessageObserver {
    /** @param player the receiver, null for console-bound messages */
    fun onMessage(player: ServerPlayer?, message: Message)
}
