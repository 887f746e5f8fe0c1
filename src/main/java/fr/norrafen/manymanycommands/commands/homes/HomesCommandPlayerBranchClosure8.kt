package fr.norrafen.manymanycommands.commands.homes

import com.mojang.brigadier.context.CommandContext

import fr.norrafen.manymanycommands.game.teleport.Placement

import net.minecraft.commands.CommandSourceStack

// Bound reference to [HomesCommand.moveForPlayer].
internal class HomesCommandPlayerBranchClosure8(private val receiver: HomesCommand) : (CommandContext<CommandSourceStack>, Placement.Given) -> Int by receiver::moveForPlayer
