// Stand-in for Minecraft's ChatFormatting: the colours the mod gives its messages.
package net.minecraft

enum class ChatFormatting { RED, GREEN, GOLD }
