package fr.norrafen.manymanycommands.rules.data

import fr.norrafen.manymanycommands.rules.file.FileFinding

/** Rules for the data files that only carry quota usage, with no holdings. */
open class QuotaOnlyDataRules(val family: String) {
    val fileName = DataRules.fileName(family)

    fun findings(
        written: WrittenData<WrittenQuotaEntry>,
    ): List<FileFinding> = DataRules.findings(written) { path, entry -> entry.findings(path) }

    fun data(
        written: WrittenData<WrittenQuotaEntry>,
    ): FamilyData<NoHoldings> = DataRules.players(written) { it.value() }

    /**
     * Reverse of data: each player entry is turned back into its written form through
     * WrittenQuotaEntry.of.
     */
    fun written(data: FamilyData<NoHoldings>) = DataRules.written(data) { WrittenQuotaEntry.of(it) }
}
