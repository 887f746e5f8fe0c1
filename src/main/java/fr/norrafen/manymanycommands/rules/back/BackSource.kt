package fr.norrafen.manymanycommands.rules.back

/** What can set a player's return position, with its key in the sources rule. */
enum class BackSource(val key: String) {
    /**
     * These keys name the switches in the sources rule, so renaming one changes that setting.
     */
    HOMES("homes"),
    WARPS("warps"),
    WILD("wild"),
    TPA("tpa"),
    BACK("back"),
    SEND("send"),
    DEATH("death")
}
