package fr.norrafen.manymanycommands.rules.groups
