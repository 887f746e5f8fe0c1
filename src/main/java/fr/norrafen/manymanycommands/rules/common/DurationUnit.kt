package fr.norrafen.manymanycommands.rules.common

import fr.norrafen.manymanycommands.rules.message.Fragment

/**
 * The units a duration can be read in, from days down to seconds, each with its length in seconds and its
 * singular and plural wording.
 */
enum class DurationUnit(val seconds: Long, val one: Fragment, val many: Fragment) {
    /**
     * Keep the entries largest first: DurationWording takes the first unit that fits and the entry
     * after it by ordinal.
     */
    DAYS(86_400, CommonMessages.DURATION_DAYS_ONE, CommonMessages.DURATION_DAYS_MANY),
    HOURS(3_600, CommonMessages.DURATION_HOURS_ONE, CommonMessages.DURATION_HOURS_MANY),
    MINUTES(60, CommonMessages.DURATION_MINUTES_ONE, CommonMessages.DURATION_MINUTES_MANY),
    SECONDS(1, CommonMessages.DURATION_SECONDS_ONE, CommonMessages.DURATION_SECONDS_MANY),
}
