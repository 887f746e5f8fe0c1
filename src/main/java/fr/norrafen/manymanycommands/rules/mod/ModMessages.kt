package fr.norrafen.manymanycommands.rules.mod

import fr.norrafen.manymanycommands.rules.message.MessageFamily

/**
 * The messages the mod itself says,
 * each typed by the situation it belongs to.
 *
 * No message waits in a countdown.
 */
object ModMessages : MessageFamily("mod") {
    // ── status: display ─────────────────────────────────────

    val STATUS_VERSION = display("status.version")
    val STATUS_SOURCE = display("status.source")
    val STATUS_FILE_VALID = display("status.file_valid")
    val STATUS_FILE_REFUSED = display("status.file_refused")

    // ── reload ──────────────────────────────────────────────

    val RELOAD_FILE_APPLIED = success("reload.file_applied")

    /**
     * Refusals reach chat in red. The finding variants below share that type, but each has its own
     * key and its own pattern.
     */
    val RELOAD_FILE_REFUSED = refusal("reload.file_refused")
    val RELOAD_FINDING = refusal("reload.finding")

    val RELOAD_FINDING_WITHOUT_LINE = refusal("reload.finding.without_line")
    val RELOAD_FINDING_WITHOUT_PATH = refusal("reload.finding.without_path")
    val RELOAD_FINDING_ALONE = refusal("reload.finding.alone")

    /**
     * A display rather than a refusal, so it shows in gold in chat, not red, though the reload
     * itself may have succeeded.
     */
    val RELOAD_RESTART_REQUIRED = display("reload.restart_required")
    val RELOAD_RESTART_REQUIRED_IN_FILE = display("reload.restart_required.in_file")

    // ── startup ─────────────────────────────────────────────

    val STARTUP_INVALID_SETTINGS = refusal("startup.invalid_settings")
}
