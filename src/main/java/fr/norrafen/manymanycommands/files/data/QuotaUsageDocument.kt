/*
 * Copies one quota's usage, its clock name, window start and use count, between JSON and
 * WrittenQuotaUsage; each field is nullable and defaults to null, so absent keys decode as null.
 */
package fr.norrafen.manymanycommands.files.data

import fr.norrafen.manymanycommands.rules.data.WrittenQuotaUsage
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The usage of one quota as written in a data file. */
@Serializable
data class QuotaUsageDocument(
    @SerialName("clock") val clock: String? = null,
    @SerialName("window-start") val windowStart: Long? = null,
    @SerialName("uses") val uses: Long? = null,
) {
    fun toWritten() = WrittenQuotaUsage(clock, windowStart, uses)

    companion object {
        fun of(written: WrittenQuotaUsage) = QuotaUsageDocument(written.clock, written.windowStart, written.uses)
    }
}
