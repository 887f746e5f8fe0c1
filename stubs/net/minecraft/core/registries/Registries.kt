// Stand-in for Minecraft's Registries: the dimension registry's key.
package net.minecraft.core.registries

import net.minecraft.resources.Identifier
import net.minecraft.resources.ResourceKey

object Registries {
    val DIMENSION = ResourceKey(Identifier.parse("root"), Identifier.parse("dimension"))
}
