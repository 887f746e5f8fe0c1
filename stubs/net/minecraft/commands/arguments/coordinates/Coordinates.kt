// Stand-in for Minecraft's position and rotation arguments: numbers, or `~`/`~n` relative to the source.
package net.minecraft.commands.arguments.coordinates

import com.mojang.brigadier.StringReader
import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType
import net.minecraft.commands.CommandSourceStack
import net.minecraft.world.phys.Vec2
import net.minecraft.world.phys.Vec3

/** Typed values, each absolute or relative. */
class Coordinates private constructor(private val parts: List<Pair<Boolean, Double>>) {
    private fun get(index: Int, base: Double) = parts[index].let { (relative, value) -> if (relative) base + value else value }

    fun getPosition(source: CommandSourceStack) = source.position.let { Vec3(get(0, it.x), get(1, it.y), get(2, it.z)) }

    /** Typed as yaw then pitch. */
    fun getRotation(source: CommandSourceStack) =
        source.rotation.let { Vec2(get(1, it.x.toDouble()).toFloat(), get(0, it.y.toDouble()).toFloat()) }

    internal class Type(private val count: Int) : ArgumentType<Coordinates> {
        /**
         * `^` local coordinates, which Minecraft also accepts, are not read here.
         */
        override fun parse(reader: StringReader) = Coordinates(List(count) { index ->
            if (index > 0) {
                if (!reader.canRead()) throw SimpleCommandExceptionType("Incomplete (expected $count coordinates)").createWithContext(reader)
                reader.skipWhitespace()
            }
            val start = reader.cursor
            val word = reader.readWord()
            val number = word.removePrefix("~")
            val relative = number != word
            val value = if (relative && number.isEmpty()) 0.0 else number.toDoubleOrNull() ?: run {
                reader.cursor = start
                throw SimpleCommandExceptionType("Expected double").createWithContext(reader)
            }
            relative to value
        })
    }
}

object Vec3Argument {
    /**
     * Values are kept as typed, unlike Minecraft, which adds 0.5 to whole absolute x and z, so 1 2
     * 3 gives 1.5 2 3.5.
     */
    fun vec3(): ArgumentType<Coordinates> = Coordinates.Type(3)

    fun getVec3(context: CommandContext<CommandSourceStack>, name: String): Vec3 =
        context.getArgument(name, Coordinates::class.java).getPosition(context.source)
}

object RotationArgument {
    fun rotation(): ArgumentType<Coordinates> = Coordinates.Type(2)

    fun getRotation(context: CommandContext<CommandSourceStack>, name: String): Coordinates =
        context.getArgument(name, Coordinates::class.java)
}
