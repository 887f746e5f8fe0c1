package fr.norrafen.manymanycommands.game.message

import fr.norrafen.manymanycommands.files.message.TextCatalog
import fr.norrafen.manymanycommands.rules.message.Language
import fr.norrafen.manymanycommands.rules.message.LanguageSetting
import fr.norrafen.manymanycommands.rules.message.Message
import fr.norrafen.manymanycommands.rules.message.MessageType
import fr.norrafen.manymanycommands.rules.message.Placement
import net.minecraft.commands.CommandSourceStack
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/** Delivers translatable messages to players and console. */
class Messenger(
    private val texts: TextCatalog,
    private val language: () -> LanguageSetting,
    private val machineLanguage: String = Locale.getDefault().language
) {
    private val components = MessageComponents(texts)
    /**
     * Copy-on-write lets an observer be closed, even from inside onMessage, while a notification
     * loop is running.
     */
    private val observers = CopyOnWriteArrayList<MessageObserver>()

    /** The language used for the console, derived from the machine language. */
    val consoleLanguage: Language get() = language().forConsole(machineLanguage)

    /** Observes every delivered message; the returned AutoCloseable detaches it. */
    fun observe(observer: MessageObserver): AutoCloseable {
        observers.add(observer)
        // Removing an observer that is already gone does nothing, so closing twice is harmless.
        return AutoCloseable { observers.remove(observer) }
    }

    /**
     * Answers the command source. Action-bar messages to a player go through
     * [tell]; everything else is sent as command feedback, refusals as
     * failures. Non-player sources get the console rendering.
     */
    fun reply(source: CommandSourceStack, message: Message, logged: Boolean = false) {
        val player = source.player
        // Return before notifying, because tell notifies observers itself and going on would
        // report the message twice.
        if (player != null && message.type.placement == Placement.ACTION_BAR) {
            // Action bars are sent to the player directly.
            tell(player, message)
            return
        }
        // Observers are notified before sending, for refusals as well as successes.
        notifyObservers(player, message)
        val component = component(player, message)
        if (message.type == MessageType.REFUSAL) {
            source.sendFailure(component)
        } else {
            source.sendSuccess({ component }, logged)
        }
    }

    /** Informs a player directly, following the message's placement. */
    fun tell(player: ServerPlayer, message: Message) {
        notifyObservers(player, message)
        // True sends the message to the action bar instead of chat.
        player.sendSystemMessage(component(player, message), message.type.placement == Placement.ACTION_BAR)
    }

    /** The text as resolved for the console journal. */
    fun forJournal(message: Message): String = texts.resolve(consoleLanguage, message.text)

    /**
     * The player's language is read from the client information at each send, so a change on the
     * client applies to the next message.
     */
    private fun component(player: ServerPlayer?, message: Message): Component =
        if (player != null) components.forPlayer(message, language().forPlayer(player.clientInformation().language()))
        else components.forConsole(message, consoleLanguage)

    private fun notifyObservers(player: ServerPlayer?, message: Message) {
        for (observer in observers) observer.onMessage(player, message)
    }
}
