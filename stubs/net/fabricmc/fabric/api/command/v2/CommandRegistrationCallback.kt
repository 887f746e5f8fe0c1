// Stand-in for Fabric's CommandRegistrationCallback.
package net.fabricmc.fabric.api.command.v2

import com.mojang.brigadier.CommandDispatcher
import net.fabricmc.fabric.api.event.Event
import net.minecraft.commands.CommandSourceStack

fun interface CommandRegistrationCallback {
    /** The registry access and the environment are not modelled: the stand-in passes null. */
    fun register(dispatcher: CommandDispatcher<CommandSourceStack>, registryAccess: Any?, environment: Any?)

    companion object {
        val EVENT = Event<CommandRegistrationCallback>()
    }
}
