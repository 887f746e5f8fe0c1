package fr.norrafen.manymanycommands.commands.warps

import com.mojang.brigadier.context.CommandContext

import fr.norrafen.manymanycommands.game.teleport.Placement

import net.minecraft.commands.CommandSourceStack

// Bound reference to [WarpsCommand.move].
internal class WarpsCommandTreeClosure4(private val receiver: WarpsCommand) : (CommandContext<CommandSourceStack>, Placement.Given) -> Int by receiver::move
