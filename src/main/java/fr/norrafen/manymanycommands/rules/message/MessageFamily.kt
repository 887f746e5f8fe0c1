package fr.norrafen.manymanycommands.rules.message

/**
 * The shared base of a message family.
 *
 * It collects the declared keys so that the output for translation is the obligation of each family,
 * not of its writers.
 *
 * The four factories [refusal], [success], [countdown] and [display] exist so that
 * declaring a situation can only mean choosing what it is.
 *
 * Placement and color follow, and no caller can pick one by mistake.
 */
abstract class MessageFamily(val name: String) {
    /**
     * Filled as the subclass's properties initialize, so keys follow declaration order.
     */
    private val declaredKeys = mutableListOf<String>()

    /**
     * Every translation key this family declares, in declaration order.
     */
    val keys: List<String> get() = declaredKeys.toList()

    protected fun refusal(situation: String) = Situation(declare(situation), MessageType.REFUSAL)

    protected fun success(situation: String) = Situation(declare(situation), MessageType.SUCCESS)

    protected fun countdown(situation: String) = Situation(declare(situation), MessageType.COUNTDOWN)

    protected fun display(situation: String) = Situation(declare(situation), MessageType.DISPLAY)

    protected fun fragment(name: String) = Fragment(declare(name))

    /**
     * Family mod with status.version gives manymanycommands.mod.status.version. Every call
     * appends, so a repeated name appears twice in keys.
     */
    private fun declare(name: String): String = "manymanycommands.${this.name}.$name".also(declaredKeys::add)
}
