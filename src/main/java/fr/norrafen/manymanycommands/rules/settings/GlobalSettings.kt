package fr.norrafen.manymanycommands.rules.settings

import fr.norrafen.manymanycommands.rules.message.LanguageSetting

/**
 * The global settings.
 *
 * Values are the effective ones, defaults already applied for absent keys.
 */
data class GlobalSettings(
    val language: LanguageSetting = LanguageSetting.AUTO,
    val permissionSource: PermissionSourceSetting = PermissionSourceSetting.INTERNAL,
    val mmcAlias: Boolean = true,
) {
    /**
     * The startup-bound settings whose value changed relative to the startup snapshot, as
     * settings keys.
     */
    fun awaitingRestart(startup: GlobalSettings): List<String> = buildList {
        // Language is not compared, so only these two keys can be reported. Keys come in this
        // fixed order, and an empty list means nothing awaits a restart.
        if (permissionSource != startup.permissionSource) add(PERMISSION_SOURCE_KEY)
        if (mmcAlias != startup.mmcAlias) add(MMC_ALIAS_KEY)
    }

    companion object {
        /** The global settings file. */
        const val FILE_NAME = "settings.json"

        /** The highest `schema-version` value accepted. */
        const val SCHEMA_VERSION = 1

        /**
         * These keys name the settings-file entries and are the keys used in findings and restart
         * lists.
         */
        const val SCHEMA_VERSION_KEY = "schema-version"
        const val LANGUAGE_KEY = "language"
        const val PERMISSION_SOURCE_KEY = "permission-source"
        const val MMC_ALIAS_KEY = "mmc-alias"
    }
}
