package fr.norrafen.manymanycommands.rules.tpa

/** Who travels: the requester to the recipient ([TPA]), or the recipient to the requester ([TPAHERE]). */
enum class RequestKind { TPA, TPAHERE }
