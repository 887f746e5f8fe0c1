package fr.norrafen.manymanycommands.rules.ruleset

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.common.NameRules
import fr.norrafen.manymanycommands.rules.file.FileFinding
import fr.norrafen.manymanycommands.rules.file.FindingPath
import fr.norrafen.manymanycommands.rules.permission.PermissionNode

/**
 * A rule family: its family-level settings and its per-set rules, read
 * from rules/<family>.json.
 *
 * Each subclass declares its properties in order through [setting] and
 * [rule].
 *
 * @param family the rules/<family>.json file this table holds
 */
abstract class RulesTable(val family: String) {

	companion object {

		/** The written format version this code reads */
		const val SCHEMA_VERSION: Int = 1

		/** The key carrying the schema version in a rules file */
		const val SCHEMA_VERSION_KEY: String = "schema-version"

		/** The key holding the rule sets in a rules file */
		const val RULES_KEY: String = "rules"

		/** The name of the default rule set */
		const val DEFAULT_SET: String = "default"

	}

	/**
	 * Both lists must stay declared before enabled: setting() adds to declaredSettings while the
	 * constructor runs, and a list declared later would still be unset at that point. Registration
	 * order is declaration order, base class first.
	 */
	private val declaredSettings: MutableList<Rule<*, *>> = mutableListOf()
	private val declaredRules: MutableList<Rule<*, *>> = mutableListOf()

	/** The file this table is read from */
	val fileName: String = "rules/$family.json"

	/** Whether the family is enabled */
	val enabled: SwitchRule = setting(SwitchRule("enabled", true))

	/** The rules properties, declared in order */
	val rules: List<Rule<*, *>> get() = declaredRules

	/**
	 * Registers a family-level setting.
	 *
	 * @param rule the setting to register
	 * @return the setting just registered
	 */
	protected fun <RULE : Rule<*, *>> setting(rule: RULE): RULE = rule.also(declaredSettings::add)

	/**
	 * Registers [rule] as a per-set rule.
	 *
	 * @param rule the rule to register
	 * @return the rule just registered
	 */
	protected fun <RULE : Rule<*, *>> rule(rule: RULE): RULE = rule.also(declaredRules::add)

	/** Family-level settings, declared in order */
	val settings: List<Rule<*, *>> get() = declaredSettings

	/** The aliases switch, or null when the family has none */
	open val aliases: SwitchRule? get() = null

	/** The departing dimensions prevented */
	abstract val forbiddenDepartureDimensions: DimensionsRule

	/** The delay before a movement */
	abstract val delay: IntegerRule

	/** The cooldown before a retry */
	abstract val cooldown: IntegerRule

	/** The quota of uses */
	abstract val quota: QuotaRule

	/**
	 * The family as shipped: every property at its shipped value.
	 */
	val shipped: FamilyRules get() = values(WrittenRules())

	/**
	 * The family's file with every property at its shipped value, at the
	 * current schema version.
	 */
	fun shippedFile(): WrittenRules = WrittenRules(
		schemaVersion = SCHEMA_VERSION,
		settings = shippedWritten(settings),
		sets = mapOf(DEFAULT_SET to shippedWritten(rules))
	)

	/**
	 * Every problem in the family exactly as read, nested sets included;
	 * the cross findings are only checked when there is no other problem.
	 *
	 * @param written the whole of the family as read
	 * @return the problems found
	 */
	fun findings(written: WrittenRules): List<FileFinding> {
		val findings: MutableList<FileFinding> = mutableListOf()
		// Only a newer version is reported; an older or equal version reads without a finding.
		if (written.schemaVersion > SCHEMA_VERSION) {
			findings += FileFinding(
				SCHEMA_VERSION_KEY,
				null,
				CommonMessages.FINDING_SCHEMA_TOO_RECENT.with(written.schemaVersion, SCHEMA_VERSION)
			)
		}
		// Settings sit at the root of the file, so their paths have no parent.
		findings += findingsOf(settings, written.settings, "")
		written.sets.forEach { (name, set) ->
			val path: String = FindingPath.entry(RULES_KEY, name)
			// A badly named set is still checked rule by rule, so its other problems are listed
			// too.
			if (!NameRules.isLowercaseName(name)) findings += notAllowed(path, name, CommonMessages.ALLOWED_LOWERCASE_NAME.with())
			findings += findingsOf(rules, set, path)
		}
		// Cross findings run on the effective settings only when the file has no other problem.
		return findings.ifEmpty { crossFindings(values(written).settings) }
	}

	/**
	 * Every property as read: the default set inherits from the shipped
	 * values, every other set from the default set.
	 *
	 * @param written the whole of the family as read
	 * @return the effective values
	 */
	fun values(written: WrittenRules): FamilyRules {
		// With no default set in the file, every default rule keeps its shipped value.
		val general: RuleValues = valuesOf(rules, written.sets[DEFAULT_SET].orEmpty(), shippedValues(rules))
		val sets: LinkedHashMap<String, RuleValues> = LinkedHashMap()
		// Other sets inherit from the default set, never from each other. The map keeps file
		// order, which decides which set setFor picks.
		written.sets.forEach { (name, set) ->
			sets[name] = if (name == DEFAULT_SET) general else valuesOf(rules, set, base = general)
		}
		// A default set missing from the file goes last, so any written set a player qualifies for
		// is picked before it. For example, with sets vip and staff written and no default, a
		// player holding both nodes gets vip.
		sets.putIfAbsent(DEFAULT_SET, general)
		return FamilyRules(
			settings = valuesOf(settings, written.settings, shippedValues(settings)),
			sets = sets
		)
	}

	/** The permission node selecting the rule set [name] */
	fun setNode(name: String): PermissionNode = PermissionNode(listOf("rules", family, name), null)

	/**
	 * The rule set a player selects: the first one whose node the player
	 * holds, else the default one.
	 *
	 * @param hasNode whether the player holds the given node
	 * @return the selected rule set
	 */
	fun setFor(rules: FamilyRules, hasNode: (PermissionNode) -> Boolean): RuleValues =
		rules.sets.entries.firstOrNull { (name, _) -> hasNode(setNode(name)) }?.value ?: rules.default

	/**
	 * The family switches whose value differs between what is in force and
	 * what was read at startup.
	 *
	 * @param inForce the family as it is live
	 * @param startup the family as it read at startup
	 * @return the keys taking effect on restart
	 */
	fun awaitingRestart(inForce: FamilyRules, startup: FamilyRules): List<String> =
		listOfNotNull(enabled, aliases)
			.filter { inForce.settings[it] != startup.settings[it] }
			.map { it.key }

	/**
	 * Only declared keys that are present are checked. Absent keys produce no finding, and
	 * undeclared keys are ignored.
	 */
	private fun findingsOf(
		rules: List<Rule<*, *>>,
		written: Map<String, Any?>,
		parent: String
	): List<FileFinding> = rules
		.filter { it.key in written }
		.flatMap { it.findingsOfRead(path = FindingPath.property(parent, it.key), written = written[it.key]) }

	private fun valuesOf(
		rules: List<Rule<*, *>>,
		written: Map<String, Any?>,
		base: RuleValues
	): RuleValues = rules.associateWith<Rule<*, *>, Any?> {
		// A key that is present but null still goes to valueOfRead; only an absent key takes the
		// base value.
		if (it.key in written) {
			it.valueOfRead(written = written[it.key], inherited = base[it])
		} else base[it]
	}.let(::RuleValues)

	/** The values of [rules] all at their shipped value */
	private fun shippedValues(rules: List<Rule<*, *>>): RuleValues =
		RuleValues(rules.associateWith { it.shipped })

	/** Every property's shipped value in written form, by key */
	private fun shippedWritten(rules: List<Rule<*, *>>): Map<String, Any?> =
		rules.associate { it.key to it.shippedWritten() }

	/**
	 * The problems spanning several properties of the effective values;
	 * none by default.
	 *
	 * @param settings the family's settings
	 * @return the problems found
	 */
	protected open fun crossFindings(settings: RuleValues): List<FileFinding> = emptyList()

}
