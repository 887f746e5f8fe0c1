package fr.norrafen.manymanycommands.rules.groups

import fr.norrafen.manymanycommands.rules.data.FamilyData
import fr.norrafen.manymanycommands.rules.message.Message

/** What a groups subcommand comes to: a refusal, lines to show, or changed memberships. */
sealed interface GroupsOutcome {
    data class Refused(val message: Message) : GroupsOutcome

    data class Shown(val messages: List<Message>) : GroupsOutcome

    /**
     * This carries the whole membership data after the change, not only the difference, plus the
     * message to show.
     */
    data class Changed(val data: FamilyData<Membership>, val message: Message) : GroupsOutcome
}
