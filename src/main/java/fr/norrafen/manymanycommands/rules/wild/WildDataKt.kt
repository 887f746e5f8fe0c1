package fr.norrafen.manymanycommands.rules.wild

/**
 * The random teleport keeps a single fact: how many times each player has used the
 * limited random. Timed random holds its window in memory.
 */
