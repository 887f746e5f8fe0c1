/*
 * Adds all of the mod's commands to one Brigadier dispatcher, in a fixed order. Each command class
 * receives the same runtime and decides inside its own register call what to add; BackCommand, for
 * example, adds nothing when its rules disable it.
 */
package fr.norrafen.manymanycommands.commands

import com.mojang.brigadier.CommandDispatcher
import fr.norrafen.manymanycommands.ModRuntime
import fr.norrafen.manymanycommands.commands.back.BackCommand
import fr.norrafen.manymanycommands.commands.homes.HomesCommand
import fr.norrafen.manymanycommands.commands.mod.ManyManyCommandsCommand
import fr.norrafen.manymanycommands.commands.tpa.TpaCommand
import fr.norrafen.manymanycommands.commands.warps.WarpsCommand
import fr.norrafen.manymanycommands.commands.wild.WildCommand
import net.minecraft.commands.CommandSourceStack

internal object ModCommands {
    /**
     * This is called with each dispatcher from command registration, so the command objects are
     * rebuilt every time.
     */
    fun register(dispatcher: CommandDispatcher<CommandSourceStack>, runtime: ModRuntime) {
        ManyManyCommandsCommand(runtime).register(dispatcher)
        HomesCommand(runtime).register(dispatcher)
        WarpsCommand(runtime).register(dispatcher)
        BackCommand(runtime).register(dispatcher)
        WildCommand(runtime).register(dispatcher)
        TpaCommand(runtime).register(dispatcher)
    }
}
