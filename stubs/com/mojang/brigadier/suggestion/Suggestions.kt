// Replacement for Brigadier's Suggestions: the candidates an argument offers.
package com.mojang.brigadier.suggestion

/** The candidate texts. */
class Suggestions(val list: List<String>)
