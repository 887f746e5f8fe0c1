package fr.norrafen.manymanycommands.rules.ruleset

/**
 * A quota as written in a rules file.
 *
 * @property uses the uses allowed per period
 * @property period the period over which the uses are counted
 * @property clock the clock the period is measured on
 */
data class WrittenQuota(
	val uses: Long?,
	val period: Long?,
	val clock: String?
) {

	/**
	 * These are the names of the three fields inside a quota's JSON object. Each field is
	 * nullable, so a written quota may lack any of them.
	 */
	companion object {

		/** The key of [uses] in its JSON property */
		const val USES_KEY: String = "uses"

		/** The key of [period] in its JSON property */
		const val PERIOD_KEY: String = "period"

		/** The key of [clock] in its JSON property */
		const val CLOCK_KEY: String = "clock"

	}

}
