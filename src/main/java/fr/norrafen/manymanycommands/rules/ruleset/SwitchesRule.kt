/*
 * Holds named toggles, written as the map itself and merged over inherited toggles when read.
 */
package fr.norrafen.manymanycommands.rules.ruleset

import fr.norrafen.manymanycommands.rules.file.FileFinding

/**
 * A group of named toggles.
 */
class SwitchesRule(
	key: String,
	shipped: Map<String, Boolean>
) : Rule<Map<String, Boolean>, Map<String, Boolean>>(
	key = key,
	shipped = shipped,
) {

	/** The names toggled */
	val switches: Set<String> get() = shipped.keys

	override fun findings(path: String, written: Map<String, Boolean>): List<FileFinding> = emptyList()

	/**
	 * Map plus keeps inherited names and lets written ones win: {a=true,b=false} + {b=true} gives
	 * {a=true,b=true}.
	 */
	override fun value(written: Map<String, Boolean>, inherited: Map<String, Boolean>): Map<String, Boolean> =
		inherited + written

	override fun written(value: Map<String, Boolean>): Map<String, Boolean> = value

}
