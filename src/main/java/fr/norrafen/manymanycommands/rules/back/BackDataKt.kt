package fr.norrafen.manymanycommands.rules.back
