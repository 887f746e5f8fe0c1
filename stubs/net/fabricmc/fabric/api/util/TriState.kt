// Stand-in for Fabric's TriState.
package net.fabricmc.fabric.api.util

enum class TriState { FALSE, DEFAULT, TRUE }
