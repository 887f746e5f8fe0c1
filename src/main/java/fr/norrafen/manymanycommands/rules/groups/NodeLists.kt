package fr.norrafen.manymanycommands.rules.groups

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.file.FileFinding
import fr.norrafen.manymanycommands.rules.file.FindingPath
import fr.norrafen.manymanycommands.rules.permission.NodeCatalog
import fr.norrafen.manymanycommands.rules.ruleset.notAllowed

/** Findings shared by the allow and deny node lists. */
internal object NodeLists {
    /**
     * The shared findings over a node list: unknown node, rule-set nodes written
     * where only commands belong, and the other list's nodes.
     */
    fun findings(
        path: String,
        nodes: List<String>,
        ruleSetsAllowed: Boolean,
        alsoIn: List<String>,
    ): List<FileFinding> = nodes.mapIndexedNotNull { index, raw ->
        val nodePath = FindingPath.index(path, index)
        val node = NodeCatalog.parse(raw)
        // The first matching case wins, so each node yields at most one finding, and the
        // cross-list check runs only for nodes that parse and fit the list.
        when {
            node == null -> notAllowed(
                nodePath,
                raw,
                if (ruleSetsAllowed) CommonMessages.ALLOWED_NODE.with() else CommonMessages.ALLOWED_COMMAND_NODE.with(),
            )

            !ruleSetsAllowed && NodeCatalog.ruleSetOf(node) != null -> notAllowed(
                nodePath,
                raw,
                CommonMessages.ALLOWED_COMMAND_NODE.with(),
            )

            // The written text is compared, not the parsed node.
            raw in alsoIn -> notAllowed(nodePath, raw, CommonMessages.ALLOWED_NODE_ABSENT_FROM_ALLOW.with())
            else -> null
        }
    }
}
