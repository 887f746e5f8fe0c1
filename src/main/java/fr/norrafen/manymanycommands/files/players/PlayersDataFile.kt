/*
 * Ties the players data file to a DataFile of PlayerRegistry by pointing its read and write
 * lambdas at one path under the config directory. Reading goes through SettingsStore with a JSON
 * store built from PlayersDocument's constructor. An applied document is then turned into a
 * registry, while writing turns the registry back into a document for DataStore.
 */
package fr.norrafen.manymanycommands.files.players

import fr.moulou.storify.JsonFormat
import fr.moulou.storify.core.StoreFactory
import fr.norrafen.manymanycommands.files.DataStore
import fr.norrafen.manymanycommands.files.SettingsStore
import fr.norrafen.manymanycommands.rules.data.DataRules
import fr.norrafen.manymanycommands.rules.file.DataFile
import fr.norrafen.manymanycommands.rules.file.FileReading
import fr.norrafen.manymanycommands.rules.players.PlayerRegistry
import fr.norrafen.manymanycommands.rules.players.PlayerRegistryRules
import java.nio.file.Path

/**
 * The player records kept in `data/players.json`. A read is checked against
 * [PlayerRegistryRules.findings] and, once applied, turned into a [PlayerRegistry].
 */
object PlayersDataFile {
    fun at(configDirectory: Path): DataFile<PlayerRegistry> {
        // The path is resolved once here and captured by both lambdas, so reads and writes of this
        // DataFile target the same file.
        val path = configDirectory.resolve(DataRules.SERVER_DATA_DIRECTORY).resolve("players.json")
        return DataFile(
            name = PlayerRegistryRules.fileName,
            read = { read(path) },
            write = { registry -> write(path, registry) },
        )
    }

    /**
     * A Refused reading is returned as it is; only an Applied reading is rebuilt through
     * PlayerRegistryRules.registry, so callers get a PlayerRegistry rather than a PlayersDocument.
     */
    fun read(path: Path): FileReading<PlayerRegistry> =
        when (
            val reading =
                SettingsStore.read<PlayersDocument>(
                    path = path,
                    descriptor = PlayersDocument.serializer().descriptor,
                    check = { document -> PlayerRegistryRules.findings(document.toWritten()) },
                    open = { validator ->
                        StoreFactory.openFromConstructor<PlayersDocument>(
                            type = PlayersDocument::class,
                            serializer = PlayersDocument.serializer(),
                            pathname = path.toString(),
                            format = JsonFormat(),
                            config = SettingsStore.CONFIG,
                            validator = validator,
                        )
                    },
                )
        ) {
            is FileReading.Refused -> reading
            is FileReading.Applied -> FileReading.Applied(PlayerRegistryRules.registry(reading.content.toWritten()))
        }

    fun write(
        path: Path,
        registry: PlayerRegistry,
    ) {
        // The registry goes to its written form through PlayerRegistryRules first, the same form
        // the read check inspects.
        DataStore.write<PlayersDocument>(
            path = path,
            serializer = PlayersDocument.serializer(),
            document = PlayersDocument.of(PlayerRegistryRules.written(registry)),
        )
    }
}
