// Stand-in for Minecraft's block and fluid tags: the ones the mod asks.
package net.minecraft.tags

import net.minecraft.resources.Identifier

class TagKey(val location: Identifier)

object BlockTags {
    val FIRE = TagKey(Identifier.parse("fire"))
}

object FluidTags {
    val WATER = TagKey(Identifier.parse("water"))
    val LAVA = TagKey(Identifier.parse("lava"))
}
