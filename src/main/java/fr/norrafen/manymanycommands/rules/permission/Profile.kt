package fr.norrafen.manymanycommands.rules.permission

/** The core's permission profile: the players or the administrators, any loader. */
enum class Profile { PLAYER, ADMINISTRATOR }
