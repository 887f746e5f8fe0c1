package fr.norrafen.manymanycommands.rules.homes

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.common.NameRules
import fr.norrafen.manymanycommands.rules.common.Position
import fr.norrafen.manymanycommands.rules.data.Holdings
import fr.norrafen.manymanycommands.rules.message.Message
import fr.norrafen.manymanycommands.rules.message.Situation
import fr.norrafen.manymanycommands.rules.ruleset.Quota
import fr.norrafen.manymanycommands.rules.ruleset.RuleValues
import fr.norrafen.manymanycommands.rules.teleport.DestinationRefusals
import fr.norrafen.manymanycommands.rules.teleport.DestinationTexts

/**
 * The named homes of a player, with an optional designated default. Administrator operations
 * bypass the restrictions that fence off destinations.
 */
data class PlayerHomes(
    val homes: Map<String, Position> = emptyMap(),
    val designated: String? = null,
) : Holdings {

    /**
     * Every operation below must keep this rule. A constructed value whose designated name is not
     * a key throws IllegalArgumentException, so delete and rename carry the designation along
     * explicitly.
     */
    init {
        require(designated == null || designated in homes) {
            "The designated home '$designated' is not one of the homes"
        }
    }

    /**
     * The designation cannot outlive its home, so an empty map means there is nothing else to
     * persist.
     */
    override val isEmpty: Boolean get() = homes.isEmpty()

    /**
     * Explicit designation if there is one, otherwise the sole existing home so that a single
     * home is a default without any declaration.
     */
    val defaultHome: String? get() = designated ?: homes.keys.singleOrNull()

    /**
     * Null for an unknown name, case as stored.
     */
    operator fun get(name: String): Position? = homes[name]

    /** The home names in listing order. */
    fun sortedNames(): List<String> = homes.keys.sortedWith(NameRules.LISTING_ORDER)

    /**
     * @param isWithinWorld true if the position is within the world and the world border;
     * checked only for a placement allowed by the options, so the option message takes
     * precedence over the placement message.
     */
    fun create(
        name: String,
        position: Position,
        ruleSet: RuleValues,
        actor: HomesActor = HomesActor.Owner,
        isWithinWorld: () -> Boolean = { true },
    ): HomesChange = when {
        // Order decides which message wins. An owner at the limit who reuses an existing name is
        // told about the limit, not about the duplicate.
        !NameRules.isName(name) ->
            HomesChange.Refused(CommonMessages.NAME_INVALID.with())
        // Administrator operations bypass the restrictions that fence off placements: it is
        // their purpose to point at territory closed to the ordinary uses.
        actor == HomesActor.Owner && position.dimension in ruleSet[HomesRules.forbiddenDimensions] ->
            HomesChange.Refused(HomesMessages.FORBIDDEN_DIMENSION.with(position.dimension))
        // With maxHomes 3 and three homes, a fourth is refused. With 0, every owner creation is
        // refused. Administrators are never counted against the limit.
        actor == HomesActor.Owner && homes.size >= ruleSet[HomesRules.maxHomes] ->
            HomesChange.Refused(HomesMessages.limitReached(ruleSet[HomesRules.maxHomes]))
        name in homes ->
            HomesChange.Refused(HomesMessages.ALREADY_EXISTS.with(name))
        // The world check runs last and only when all rule checks passed, so it is evaluated
        // lazily.
        !isWithinWorld() ->
            HomesChange.Refused(CommonMessages.PLACEMENT_OUT_OF_BOUNDS.with())
        else -> HomesChange.Applied(
            copy(homes = homes + (name to position)),
            placed(HomesMessages.CREATED, HomesMessages.CREATED_OF_PLAYER, name, position, actor),
        )
    }

    /**
     * The destination of a teleport: the first failed restriction decides.
     *
     * @param name null to designate the default home.
     * @param departure the dimension of the player.
     * @param isDimensionKnown true if the server knows the dimension of the home.
     * @param quota the restriction on frequency.
     * @param quotaWaitSeconds the seconds remaining.
     */
    fun teleport(
        name: String?,
        departure: String,
        ruleSet: RuleValues,
        isDimensionKnown: (String) -> Boolean,
        quota: Quota?,
        actor: HomesActor = HomesActor.Owner,
        quotaWaitSeconds: () -> Long,
    ): HomesTeleport {
        // Null when nothing is designated and there are zero or several homes.
        val target = name ?: defaultHome
            ?: return HomesTeleport.Refused(HomesMessages.NO_DEFAULT.with())
        // An explicit name that does not exist is reported by name, unlike the missing default.
        val position = homes[target]
            ?: return HomesTeleport.Refused(HomesMessages.ABSENT.with(target))
        // Administrator operations bypass the restrictions that fence off destinations: it is
        // their purpose to point at territory closed to the ordinary uses.
        val refusal = DestinationRefusals.first(
            HomesRules, ruleSet,
            // The dimension of departure is not checked for an administrator.
            if (actor is HomesActor.Owner) departure else null, position.dimension,
            isDimensionKnown, quota, quotaWaitSeconds,
            DestinationTexts(
                departureForbidden = { HomesMessages.DEPARTURE_FORBIDDEN.with(it) },
                dimensionMissing = { HomesMessages.DIMENSION_MISSING.with(it, target) },
                quotaReached = HomesMessages::quotaReached,
            ),
        )
        // No refusal means the teleport goes ahead to the stored position.
        return refusal?.let { HomesTeleport.Refused(it) }
            ?: HomesTeleport.Target(target, position)
    }

    /**
     * Unlike create and move, deletion applies no dimension or limit restriction for either actor.
     */
    fun delete(name: String, actor: HomesActor = HomesActor.Owner): HomesChange {
        val position = homes[name] ?: return absent(name)
        // Clears the designation when it pointed at the deleted home, otherwise the init check
        // would throw.
        return HomesChange.Applied(
            PlayerHomes(homes - name, designated.takeIf { it != name }),
            placed(HomesMessages.DELETED, HomesMessages.DELETED_OF_PLAYER, name, position, actor),
        )
    }

    fun rename(name: String, newName: String, actor: HomesActor = HomesActor.Owner): HomesChange =
        when {
            // The new name is validated before the old one is looked up, so an invalid new name
            // wins over an absent home.
            !NameRules.isName(newName) ->
                HomesChange.Refused(CommonMessages.NAME_INVALID.with())
            name !in homes -> absent(name)
            // Renaming to the same name is refused rather than applied as a no-op.
            newName == name -> HomesChange.Refused(HomesMessages.SAME_NAME.with(name))
            // mapKeys would silently merge two entries onto one key, so a collision is refused
            // here.
            newName in homes -> HomesChange.Refused(HomesMessages.ALREADY_EXISTS.with(newName))
            else -> HomesChange.Applied(
                PlayerHomes(
                    homes.mapKeys { (existing, _) -> if (existing == name) newName else existing },
                    if (designated == name) newName else designated,
                ),
                when (actor) {
                    is HomesActor.Owner -> HomesMessages.RENAMED.with(name, newName)
                    is HomesActor.Administrator ->
                        HomesMessages.RENAMED_OF_PLAYER.with(name, actor.ownerName, newName)
                },
            )
        }

    /**
     * @param name must exist: moving re-establishes what already existed, whatever the limit.
     * @param isWithinWorld true if the position is within the world and the world border;
     * checked only for a placement allowed by the options, so the option message takes
     * precedence over the placement message.
     */
    fun move(
        name: String,
        position: Position,
        ruleSet: RuleValues,
        actor: HomesActor = HomesActor.Owner,
        isWithinWorld: () -> Boolean = { true },
    ): HomesChange = when {
        // No limit check: the home count does not change. No name check either, since the name
        // already exists.
        name !in homes -> absent(name)
        // Administrator operations bypass the restrictions that fence off placements: it is
        // their purpose to point at territory closed to the ordinary uses.
        actor == HomesActor.Owner && position.dimension in ruleSet[HomesRules.forbiddenDimensions] ->
            HomesChange.Refused(HomesMessages.FORBIDDEN_DIMENSION.with(position.dimension))
        !isWithinWorld() ->
            HomesChange.Refused(CommonMessages.PLACEMENT_OUT_OF_BOUNDS.with())
        else -> HomesChange.Applied(
            copy(homes = homes + (name to position)),
            placed(HomesMessages.MOVED, HomesMessages.MOVED_OF_PLAYER, name, position, actor),
        )
    }

    fun designate(name: String, actor: HomesActor = HomesActor.Owner): HomesChange {
        // Re-designating the current default still returns Applied.
        if (name !in homes) return absent(name)
        return HomesChange.Applied(
            copy(designated = name),
            when (actor) {
                is HomesActor.Owner -> HomesMessages.DEFAULT_SET.with(name)
                is HomesActor.Administrator ->
                    HomesMessages.DEFAULT_SET_OF_PLAYER.with(actor.ownerName, name)
            },
        )
    }

    private fun absent(name: String) = HomesChange.Refused(HomesMessages.ABSENT.with(name))

    /** The placement message for the owner, or for an administrator naming the owner. */
    private fun placed(
        own: Situation, ofPlayer: Situation, name: String, position: Position, actor: HomesActor,
    ): Message = when (actor) {
        is HomesActor.Owner -> own.with(
            name, position.dimension, position.blockX, position.blockY, position.blockZ,
        )
        is HomesActor.Administrator -> ofPlayer.with(
            name, actor.ownerName, position.dimension,
            position.blockX, position.blockY, position.blockZ,
        )
    }
}
