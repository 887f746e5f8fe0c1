package fr.norrafen.manymanycommands.rules.homes
