// Stand-in for Fabric's ModInitializer: the `main` entrypoint's contract.
package net.fabricmc.api

fun interface ModInitializer {
    fun onInitialize()
}
