package fr.norrafen.manymanycommands.rules.warps

import fr.norrafen.manymanycommands.rules.data.FamilyData
import fr.norrafen.manymanycommands.rules.data.NoHoldings

/**
 * La donnée persistée des téléports nommés et l'état par joueur.
 */
data class WarpsData(
    val warps: Warps = Warps(),
    val players: FamilyData<NoHoldings> = FamilyData(),
)
