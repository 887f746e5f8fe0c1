/*
 * Holds an on-off property kept as a plain boolean, written and read unchanged.
 */
package fr.norrafen.manymanycommands.rules.ruleset

import fr.norrafen.manymanycommands.rules.file.FileFinding

/**
 * An on-off property.
 */
class SwitchRule(
	key: String,
	shipped: Boolean
) : Rule<Boolean, Boolean>(
	key = key,
	shipped = shipped,
) {

	override fun findings(path: String, written: Boolean): List<FileFinding> = emptyList()

	/**
	 * The value read wins outright; the inherited one is never consulted.
	 */
	override fun value(written: Boolean, inherited: Boolean): Boolean = written

	override fun written(value: Boolean): Boolean = value

}
