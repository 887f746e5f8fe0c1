/*
 * Reads the global settings file into GlobalSettings: SettingsStore decodes a
 * GlobalSettingsDocument, GlobalSettingsRules checks its schema version, language and permission
 * source, and an Applied reading becomes settings through GlobalSettingsDocument.value. Missing
 * keys take the shipped defaults, so an empty object yields the shipped settings.
 */
package fr.norrafen.manymanycommands.files.settings

import fr.norrafen.manymanycommands.files.SettingsStore
import fr.norrafen.manymanycommands.rules.file.FileReading
import fr.norrafen.manymanycommands.rules.file.SettingsFile
import fr.norrafen.manymanycommands.rules.message.LanguageSetting
import fr.norrafen.manymanycommands.rules.settings.GlobalSettings
import fr.norrafen.manymanycommands.rules.settings.GlobalSettingsRules
import fr.norrafen.manymanycommands.rules.settings.PermissionSourceSetting
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.nio.file.Path

/** The global settings file, checked by [GlobalSettingsRules]; [GlobalSettings] is what it yields. */
object GlobalSettingsFile {
    /**
     * A default-constructed GlobalSettings is passed along with the reader; no writer is given, so
     * this file is only read here.
     */
    fun at(configDirectory: Path): SettingsFile<GlobalSettings> {
        val path = configDirectory.resolve(GlobalSettings.FILE_NAME)
        return SettingsFile(GlobalSettings.FILE_NAME, GlobalSettings()) { read(path) }
    }

    fun read(path: Path): FileReading<GlobalSettings> =
        when (val reading = SettingsStore.read<GlobalSettingsDocument>(path) {
            // value() depends on these findings having accepted the language and the permission
            // source, because its checkNotNull calls throw IllegalStateException when either
            // string names no setting; mmcAlias is not passed to the rules.
            GlobalSettingsRules.findings(it.schemaVersion, it.language, it.permissionSource)
        }) {
            is FileReading.Applied -> FileReading.Applied(reading.content.value())
            is FileReading.Refused -> reading
        }
}

/** The global settings as written; by default the shipped ones. */
@Serializable
data class GlobalSettingsDocument(
    @SerialName("schema-version") val schemaVersion: Int = GlobalSettings.SCHEMA_VERSION,
    @SerialName("language") val language: String = LanguageSetting.AUTO.value,
    @SerialName("permission-source") val permissionSource: String = PermissionSourceSetting.INTERNAL.value,
    @SerialName("mmc-alias") val mmcAlias: Boolean = true,
) {
    /** The settings written, once [GlobalSettingsRules] found nothing. */
    fun value() = GlobalSettings(
        checkNotNull(LanguageSetting.of(language)),
        checkNotNull(PermissionSourceSetting.of(permissionSource)),
        mmcAlias,
    )
}
