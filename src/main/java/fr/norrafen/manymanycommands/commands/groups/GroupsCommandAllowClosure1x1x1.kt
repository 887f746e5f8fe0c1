package fr.norrafen.manymanycommands.commands.groups

import fr.norrafen.manymanycommands.ModRuntime
import fr.norrafen.manymanycommands.rules.permission.RuleSetNode

// Bound reference to [ModRuntime.hasRuleSet], used by the allow branch of [GroupsCommand].
internal class GroupsCommandAllowClosure1x1x1(private val receiver: ModRuntime) : (RuleSetNode) -> Boolean by receiver::hasRuleSet
