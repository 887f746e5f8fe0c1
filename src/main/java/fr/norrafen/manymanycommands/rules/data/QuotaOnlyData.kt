package fr.norrafen.manymanycommands.rules.data
