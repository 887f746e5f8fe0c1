package fr.norrafen.manymanycommands.rules.settings

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.file.FileFinding
import fr.norrafen.manymanycommands.rules.message.LanguageSetting

/**
 * Validation of the global settings values — one rule set, one message per case.
 *
 * The values are passed raw so validation can report problems on values the typed
 * settings cannot even represent.
 */
object GlobalSettingsRules {

    /**
     * Each check adds its own finding, so one call can report all three problems. An empty list
     * means the values pass. Versions below the maximum, zero and negatives included, are not
     * flagged.
     */
    fun findings(schemaVersion: Int, language: String, permissionSource: String): List<FileFinding> = buildList {
        if (schemaVersion > GlobalSettings.SCHEMA_VERSION) {
            add(FileFinding(GlobalSettings.SCHEMA_VERSION_KEY, null,
                CommonMessages.FINDING_SCHEMA_TOO_RECENT.with(schemaVersion, GlobalSettings.SCHEMA_VERSION)))
        }
        if (LanguageSetting.of(language) == null) {
            add(notAllowed(GlobalSettings.LANGUAGE_KEY, language,
                LanguageSetting.entries.map { it.value }))
        }
        if (PermissionSourceSetting.of(permissionSource) == null) {
            add(notAllowed(GlobalSettings.PERMISSION_SOURCE_KEY, permissionSource,
                PermissionSourceSetting.entries.map { it.value }))
        }
    }

    /**
     * Allowed values are joined in enum order, e.g. "internal, external".
     */
    private fun notAllowed(key: String, value: String, allowed: List<String>): FileFinding =
        FileFinding(key, null,
            CommonMessages.FINDING_NOT_ALLOWED.with(value, allowed.joinToString(", ")))
}
