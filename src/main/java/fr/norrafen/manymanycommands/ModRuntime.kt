package fr.norrafen.manymanycommands

import fr.norrafen.manymanycommands.files.back.BackDataFile
import fr.norrafen.manymanycommands.files.back.BackRulesFile
import fr.norrafen.manymanycommands.files.groups.GroupsFile
import fr.norrafen.manymanycommands.files.groups.MembershipsDataFile
import fr.norrafen.manymanycommands.files.homes.HomesDataFile
import fr.norrafen.manymanycommands.files.homes.HomesRulesFile
import fr.norrafen.manymanycommands.files.message.TextCatalog
import fr.norrafen.manymanycommands.files.players.PlayersDataFile
import fr.norrafen.manymanycommands.files.settings.GlobalSettingsFile
import fr.norrafen.manymanycommands.files.tpa.TpaDataFile
import fr.norrafen.manymanycommands.files.tpa.TpaRulesFile
import fr.norrafen.manymanycommands.files.warps.WarpsDataFile
import fr.norrafen.manymanycommands.files.warps.WarpsRulesFile
import fr.norrafen.manymanycommands.files.wild.WildDataFile
import fr.norrafen.manymanycommands.files.wild.WildRulesFile
import fr.norrafen.manymanycommands.game.message.Messenger
import fr.norrafen.manymanycommands.game.permission.ConfiguredPermissionSource
import fr.norrafen.manymanycommands.game.permission.ExternalPermissionSource
import fr.norrafen.manymanycommands.game.permission.InternalPermissionSource
import fr.norrafen.manymanycommands.game.permission.PermissionSource
import fr.norrafen.manymanycommands.game.permission.Rights
import fr.norrafen.manymanycommands.game.teleport.Location
import fr.norrafen.manymanycommands.game.teleport.TeleportEngine
import fr.norrafen.manymanycommands.rules.back.BackRules
import fr.norrafen.manymanycommands.rules.back.BackSource
import fr.norrafen.manymanycommands.rules.back.ReturnPositions
import fr.norrafen.manymanycommands.rules.back.ReturnRules
import fr.norrafen.manymanycommands.rules.data.DataFileQuotas
import fr.norrafen.manymanycommands.rules.data.NoHoldings
import fr.norrafen.manymanycommands.rules.file.DataFile
import fr.norrafen.manymanycommands.rules.file.ModFile
import fr.norrafen.manymanycommands.rules.file.SettingsFile
import fr.norrafen.manymanycommands.rules.groups.Groups
import fr.norrafen.manymanycommands.rules.groups.GroupsReport
import fr.norrafen.manymanycommands.rules.homes.HomesRules
import fr.norrafen.manymanycommands.rules.homes.PlayerHomes
import fr.norrafen.manymanycommands.rules.message.Message
import fr.norrafen.manymanycommands.rules.mod.FileSetting
import fr.norrafen.manymanycommands.rules.mod.ModMessages
import fr.norrafen.manymanycommands.rules.mod.ModNodes
import fr.norrafen.manymanycommands.rules.mod.ModReports
import fr.norrafen.manymanycommands.rules.permission.RuleSetNode
import fr.norrafen.manymanycommands.rules.players.PlayerLookup
import fr.norrafen.manymanycommands.rules.players.PlayerRef
import fr.norrafen.manymanycommands.rules.ruleset.FamilyRules
import fr.norrafen.manymanycommands.rules.ruleset.RuleValues
import fr.norrafen.manymanycommands.rules.ruleset.RulesTable
import fr.norrafen.manymanycommands.rules.settings.GlobalSettings
import fr.norrafen.manymanycommands.rules.settings.PermissionSourceSetting
import fr.norrafen.manymanycommands.rules.teleport.QuotaLedger
import fr.norrafen.manymanycommands.rules.teleport.QuotaUsage
import fr.norrafen.manymanycommands.rules.teleport.QuotaUsages
import fr.norrafen.manymanycommands.rules.tpa.TpaHoldings
import fr.norrafen.manymanycommands.rules.tpa.TpaMessages
import fr.norrafen.manymanycommands.rules.tpa.TpaRequests
import fr.norrafen.manymanycommands.rules.tpa.TpaRules
import fr.norrafen.manymanycommands.rules.warps.WarpsRules
import fr.norrafen.manymanycommands.rules.wild.TimedWindows
import fr.norrafen.manymanycommands.rules.wild.WildRules

import java.nio.file.Path
import java.time.Clock
import java.util.UUID

import net.minecraft.commands.CommandSourceStack
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The loaded, running mod: the settings and rules files with their
 * in-force content, the server and world data files, the permission
 * checks, the teleport engine and the live requests.
 */
class ModRuntime private constructor(
    val version: String,
    configDirectory: Path,
    permissionSource: PermissionSource?,
    val clock: Clock,
) {

    private val globalSettingsFile = GlobalSettingsFile.at(configDirectory)
    private val groupsFile = GroupsFile.at(configDirectory)
    /**
     * Insertion order fixes the order of the settings files, the node names and the reload report.
     */
    private val rulesFiles: Map<RulesTable, SettingsFile<FamilyRules>> = linkedMapOf(
        HomesRules to HomesRulesFile.at(configDirectory),
        WarpsRules to WarpsRulesFile.at(configDirectory),
        BackRules to BackRulesFile.at(configDirectory),
        WildRules to WildRulesFile.at(configDirectory),
        TpaRules to TpaRulesFile.at(configDirectory),
    )
    /**
     * The global settings come first, then groups, then the rules files.
     */
    val settingsFiles: List<SettingsFile<*>> =
        listOf(globalSettingsFile, groupsFile) + rulesFiles.values

    val serverData = ServerData(configDirectory)
    /**
     * Stays null until openWorld is called.
     */
    var worldData: WorldData? = null
        private set

    /**
     * The language is read on each use, so a reloaded settings file changes it without a restart.
     */
    val messenger = Messenger(TextCatalog.load(), { settings.language })

    /**
     * A source passed to start is used as given. Otherwise the internal or external check is
     * chosen from the startup settings, so a reload never switches it, while groups and
     * memberships are read on each check and follow reloads.
     */
    val rights = Rights(
        permissionSource ?: ConfiguredPermissionSource(
            usesInternal = { usesInternalRights },
            internal = InternalPermissionSource(
                groups = { groups },
                memberships = { serverData.memberships.content },
            ),
            external = ExternalPermissionSource,
        ),
    )

    /**
     * WorldQuotas reads worldData on every call, so the engine built here follows whichever world
     * is open later.
     */
    val teleports = TeleportEngine(messenger, rights, clock, WorldQuotas())
    val returns = ReturnPositions()
    val wildWindows = TimedWindows()
    val requests = TpaRequests()

    /** The global settings as they were loaded at startup. */
    val startupSettings: GlobalSettings
    private val rulesAtStartup: Map<RulesTable, FamilyRules>

    /**
     * Initialisers and this block run in declaration order, so everything above already exists
     * here; the lambdas passed to messenger and rights only run once this block is done.
     */
    init {
        // The files must be loaded before their content is read on the next two lines.
        settingsFiles.forEach(SettingsFile<*>::load)
        startupSettings = settings
        // A snapshot of each family's rules at startup. Reloads change the files' inForce but
        // never this map, so it stays the baseline for "awaiting restart".
        rulesAtStartup = rulesFiles.mapValues { (_, file) -> file.inForce }
        // The world isn't open yet, so only the server data files are
        // reported at the console along with the settings.
        invalidSettingsReport().forEach(::logError)
        serverData.files
            .filterNot(DataFile<*>::isValid)
            .flatMap(ModReports::refusal)
            .forEach(::logError)
    }

    val files: List<ModFile>
        get() = settingsFiles + serverData.files + (worldData?.files ?: emptyList())

    /**
     * Reflects the last load, unlike startupSettings.
     */
    val settings: GlobalSettings get() = globalSettingsFile.inForce
    val groups: Groups get() = groupsFile.inForce

    /** Decided by the settings loaded at startup. */
    val usesInternalRights: Boolean
        get() = startupSettings.permissionSource == PermissionSourceSetting.INTERNAL

    /** Whether any settings file is still the shipped one in place. */
    val hasShippedSettingsInPlace: Boolean
        get() = settingsFiles.any { it.isShippedInPlace() }

    /** The rules currently in force for [table]. */
    fun rules(table: RulesTable): FamilyRules = rulesFiles.getValue(table).inForce

    /** What the files said at startup — the "awaiting restart" baseline. */
    fun startupRules(table: RulesTable): FamilyRules = rulesAtStartup.getValue(table)

    /** The in-force rule set of [table] that applies to [source], by its rights. */
    fun ruleSet(source: CommandSourceStack, table: RulesTable): RuleValues =
        table.setFor(rules(table)) { rights.has(source, it) }

    // --- worlds: open (and reopen) the world data files ------------------

    fun openWorld(worldDirectory: Path) {
        // Reopening replaces the previous world's files. WorldData loads them as it is built, so
        // their validity can be checked at once.
        worldData = WorldData(worldDirectory)
        worldData?.files
            ?.filterNot(DataFile<*>::isValid)
            ?.flatMap(ModReports::refusal)
            ?.forEach(::logError)
    }

    /**
     * Records an arriving player.  Nothing is recorded while the players
     * file has no content.
     */
    fun recordJoin(player: UUID, name: String) {
        // A null content leaves the players file untouched, so no join is recorded into it.
        val registry = serverData.players.content ?: return
        serverData.players.update(registry.joined(player, name, clock.instant()))
    }

    /** Resolves a player name among the online players and the players on record. */
    fun resolvePlayer(server: MinecraftServer, name: String): PlayerRef? {
        // Online players are offered by their current scoreboard name, alongside the players on
        // record.
        val online = server.playerList.players.map { PlayerRef(it.uuid, it.scoreboardName) }
        return PlayerLookup.resolve(name, online, serverData.players.content)
    }

    // --- rule sets, as named by the rules files in force -----------------

    fun hasRuleSet(ruleSet: RuleSetNode): Boolean =
        ruleSet.set in ruleSetsOf(ruleSet.family)

    /**
     * The names follow the rules files' fixed order and each set's key order.
     */
    fun ruleSetNodeNames(): List<String> =
        rulesFiles.flatMap { (table, file) ->
            file.inForce.sets.keys.map { table.setNode(it).name }
        }

    /**
     * An unknown family yields an empty set, so hasRuleSet is false for it.
     */
    private fun ruleSetsOf(family: String): Set<String> =
        rulesFiles.entries
            .firstOrNull { it.key.family == family }
            ?.value?.inForce?.sets?.keys
            ?: emptySet()

    // --- return points and teleport requests -----------------------------

    /** Records where [player] left from, if their back rules record [source]. */
    fun recordReturn(player: ServerPlayer, source: BackSource, from: Location) {
        // The rule set is picked from the player's rights at the moment they leave.
        val rules = ruleSet(player.createCommandSourceStack(), BackRules)
        if (ReturnRules.records(rules, source)) {
            returns.record(player.uuid, from.toPosition())
        }
    }

    /** Upkeep of the live requests: disconnections and expiry. */
    fun tickRequests(server: MinecraftServer) {
        val players = server.playerList

        // A request whose requester or recipient went offline is dropped
        // and the one still online is told; an expired request is told to
        // both sides that are online.
        for (request in requests.pending) {
            // Takes the first side found offline, checking the requester first. When both are
            // offline, the requester is dropped and nobody is told. When both are online, the
            // request is kept.
            val gone = listOf(request.requester, request.recipient)
                .firstOrNull { players.getPlayer(it) == null }
                ?: continue
            requests.drop(gone)
            players.getPlayer(request.other(gone))?.let { other ->
                messenger.tell(other, TpaMessages.DISCONNECTED.with(request.nameOf(gone)))
            }
        }
        // Only requests that expire now are returned, and each side that is still online is told
        // once.
        for (request in requests.expire(clock.instant())) {
            players.getPlayer(request.requester)?.let {
                messenger.tell(it, TpaMessages.EXPIRED_REQUESTER.with(request.recipientName))
            }
            players.getPlayer(request.recipient)?.let {
                messenger.tell(it, TpaMessages.EXPIRED_RECIPIENT.with(request.requesterName))
            }
        }
    }

    // --- status and reload reports, with groups ---------------------------

    fun status(): List<Message> =
        ModReports.status(version, startupSettings.permissionSource, files) +
            groupsReport()

    fun reload(): List<Message> {
        // The world's files are included only while a world is open, so a reload before openWorld
        // leaves them out.
        files.forEach(ModFile::load)
        // Each rules file reports the settings awaiting a restart against
        // its own startup rules, under its own file name.
        val awaitingRestart =
            rulesFiles.flatMap { (table, file) ->
                table.awaitingRestart(file.inForce, startupRules(table))
                    .map { FileSetting(file.name, it) }
            }
        // The global settings are compared with those loaded at startup, like the rules files.
        return ModReports.reload(
            files,
            settings.awaitingRestart(startupSettings),
            awaitingRestart,
        ) + groupsReport()
    }

    /**
     * Rule set names are checked against the rules currently in force, not those at startup.
     */
    private fun groupsReport(): List<Message> =
        GroupsReport.lines(groups, serverData.memberships.content, this::ruleSetsOf)

    // --- greeting and startup-failure report -----------------------------

    /** Tells a player allowed to see the status that the settings are invalid. */
    fun greet(player: ServerPlayer) {
        // The notice is only sent while a settings file is still shipped in place; the permission
        // check comes after that.
        if (!hasShippedSettingsInPlace) return
        if (rights.has(player.createCommandSourceStack(), ModNodes.STATUS)) {
            messenger.tell(player, ModMessages.STARTUP_INVALID_SETTINGS.with())
        }
    }

    /** The startup report: reasons for the settings files still shipped in place, then the notice. */
    fun invalidSettingsReport(): List<Message> {
        // With no shipped file in place, the report is empty and carries no notice.
        if (!hasShippedSettingsInPlace) return emptyList()
        return settingsFiles
            .filter(SettingsFile<*>::isShippedInPlace)
            .flatMap(ModReports::refusal) +
            ModMessages.STARTUP_INVALID_SETTINGS.with()
    }

    private fun logError(message: Message) {
        // The "{}" is an SLF4J placeholder filled by the journal form of the message.
        LOGGER.error("[ManyManyCommands] {}", messenger.forJournal(message))
    }

    /**
     * The data files of one world, and the quota view of each family's
     * file keyed by the family's name.
     */
    class WorldData(directory: Path) {
        val homes = HomesDataFile.at(directory)
        val warps = WarpsDataFile.at(directory)
        val back = BackDataFile.at(directory)
        val wild = WildDataFile.at(directory)
        val tpa = TpaDataFile.at(directory)
        val files: List<DataFile<*>> = listOf(homes, warps, back, wild, tpa)

        /** The families' files as the quota ledger sees them, keyed by family name. */
        val quotas: Map<String, DataFileQuotas<*>> = mapOf(
            HomesRules.family to DataFileQuotas.ofFamily(homes, PlayerHomes()),
            WarpsRules.family to DataFileQuotas(
                file = warps,
                usageIn = { data, player -> data.players[player]?.quota },
                withUsage = { data, player, name, usage ->
                    data.copy(
                        players = data.players.withQuota(player, name, usage, NoHoldings),
                    )
                },
            ),
            BackRules.family to DataFileQuotas.ofFamily(back, NoHoldings),
            WildRules.family to DataFileQuotas.ofFamily(wild, NoHoldings),
            TpaRules.family to DataFileQuotas.ofFamily(tpa, TpaHoldings()),
        )

        /**
         * Each data file is loaded as soon as the world's data is built.
         */
        init {
            files.forEach(DataFile<*>::load)
        }
    }

    /**
     * The quota ledger backed by the open world's data files.  Without an
     * open world, or for a family with no data file, usage is kept in
     * memory only.
     */
    private inner class WorldQuotas : QuotaLedger {
        /**
         * Survives world changes, since it belongs to the ledger rather than to a WorldData.
         */
        private val memory = QuotaUsages()

        override fun usage(player: UUID, family: String): QuotaUsage? {
            // A family with a data file in the open world uses that file; otherwise usage lives
            // only in this instance's memory and is never written to a file.
            val stored = worldData?.quotas?.get(family)
            return if (stored != null) stored.usage(player) else memory.usage(player, family)
        }

        override fun record(player: UUID, playerName: String, family: String, usage: QuotaUsage) {
            val stored = worldData?.quotas?.get(family)
            if (stored != null) stored.record(player, playerName, usage) else memory.record(player, playerName, family, usage)
        }
    }

    /** The server-wide data files: players and group memberships. */
    class ServerData(directory: Path) {
        val players = PlayersDataFile.at(directory)
        val memberships = MembershipsDataFile.at(directory)
        val files: List<DataFile<*>> = listOf(players, memberships)

        /**
         * Loaded at construction, before ModRuntime's init reports invalid ones.
         */
        init {
            files.forEach(DataFile<*>::load)
        }
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(MOD_ID)

        /** Loads the mod's files and returns its runtime. */
        fun start(
            configDirectory: Path,
            version: String,
            permissionSource: PermissionSource? = null,
            clock: Clock = Clock.systemUTC(),
        ): ModRuntime = ModRuntime(version, configDirectory, permissionSource, clock)
    }
}
