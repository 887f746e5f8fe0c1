package fr.norrafen.manymanycommands.files.players

import fr.moulou.storify.JsonFormat
import fr.moulou.storify.core.StoreFactory
import fr.norrafen.manymanycommands.files.DataStore
import fr.norrafen.manymanycommands.files.SettingsStore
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
        val path = configDirectory.resolve("data").resolve("players.json")
        return DataFile(
            name = PlayerRegistryRules.fileName,
            load = { read(path) },
            write = { registry -> write(path, registry) },
        )
    }

    fun read(path: Path): FileReading<PlayerRegistry> =
        when (
            val reading =
                SettingsStore.read<PlayersDocument>(
                    file = path,
                    schema = PlayersDocument.serializer().descriptor,
                    findings = { document -> PlayerRegistryRules.findings(document.toWritten()) },
                    open = { validator ->
                        StoreFactory.openFromConstructor<PlayersDocument>(
                            kClass = PlayersDocument::class,
                            serializer = PlayersDocument.serializer(),
                            filePath = path.toString(),
                            format = JsonFormat(),
                            concurrency = SettingsStore.CONFIG,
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
        DataStore.write<PlayersDocument>(
            file = path,
            serializer = PlayersDocument.serializer(),
            content = PlayersDocument.of(PlayerRegistryRules.written(registry)),
        )
    }
}
