/*
 * Checks a written list of dimension ids entry by entry and turns it into a set of normalized ids;
 * entries that DimensionIds.normalize rejects yield findings and are dropped from the value.
 */
package fr.norrafen.manymanycommands.rules.ruleset

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.common.DimensionIds
import fr.norrafen.manymanycommands.rules.file.FileFinding
import fr.norrafen.manymanycommands.rules.file.FindingPath

/** The allowlist of dimensions ([DimensionIds]). */
class DimensionsRule(key: String, shipped: Set<String>) :
    Rule<List<String>, Set<String>>(key, shipped) {
    /**
     * Each rejected entry gets its own finding at its list index, so bad entries at indices 0 and
     * 2 give two findings.
     */
    override fun findings(path: String, written: List<String>): List<FileFinding> =
        written.mapIndexedNotNull { index, dimension ->
            if (DimensionIds.normalize(dimension) == null) {
                notAllowed(FindingPath.index(path, index), dimension, CommonMessages.ALLOWED_DIMENSION.with())
            } else {
                null
            }
        }

    override fun value(written: List<String>, inherited: Set<String>): Set<String> =
        // Normalized ids in written order; the inherited allowlist is not consulted.
        written.mapNotNullTo(LinkedHashSet()) { DimensionIds.normalize(it) }

    override fun written(value: Set<String>): List<String> = value.toList()
}
