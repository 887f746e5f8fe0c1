/*
 * Holds the mod identifier, used for its folders and logger.
 */
package fr.norrafen.manymanycommands

internal const val MOD_ID = "manymanycommands"
