// Replacement for Brigadier's BuiltInExceptions: the dispatcher's own errors.
package com.mojang.brigadier.exceptions

/** The errors of lines that do not follow the tree. */
class BuiltInExceptions {
    private val unknownCommand = SimpleCommandExceptionType("Unknown or incomplete command, see below for error")
    private val unknownArgument = SimpleCommandExceptionType("Incorrect argument for command")

    fun dispatcherUnknownCommand(): SimpleCommandExceptionType = unknownCommand

    fun dispatcherUnknownArgument(): SimpleCommandExceptionType = unknownArgument
}
