// Replaces Storify's JsonLineLocator: the line of a path's element in a JSON text.
package fr.moulou.storify.validation

object JsonLineLocator {
    /** The 1-based line where the element at [path] stands in [lines] (its key, or its start in a list), or null. */
    fun lineOf(lines: List<String>, path: ErrorPath): Int? {
        val text = lines.joinToString("\n")
        var at = 0

        fun next(): Char? {
            while (at < text.length) when {
                text[at].isWhitespace() -> at++
                text.startsWith("//", at) -> at = text.indexOf('\n', at).let { if (it < 0) text.length else it }
                text.startsWith("/*", at) -> at = text.indexOf("*/", at + 2).let { if (it < 0) text.length else it + 2 }
                else -> return text[at]
            }
            return null
        }

        fun string(): String = buildString {
            at++
            while (text[at] != '"') {
                if (text[at] == '\\') {
                    at++
                    if (text[at] == 'u') append(text.substring(at + 1, at + 5).toInt(16).toChar()).also { at += 4 }
                    else append(text[at])
                } else append(text[at])
                at++
            }
            at++
        }

        fun skipValue() {
            when (next()) {
                '"' -> string()
                '{', '[' -> {
                    at++
                    while (next() !in listOf('}', ']', null)) {
                        skipValue()
                        if (next() == ':') at++.also { skipValue() }
                        if (next() == ',') at++
                    }
                    at++
                }
                else -> do at++ while (at < text.length && text[at] !in ",:}]/ \t\r\n")
            }
        }

        var found = 0
        for (segment in path.segments) {
            when (next()) {
                '{' -> {
                    at++
                    while (true) {
                        if (next() != '"') return null
                        found = at
                        val key = string()
                        next()
                        at++
                        if (key == segment) break
                        skipValue()
                        if (next() == ',') at++
                    }
                }
                '[' -> {
                    at++
                    repeat(segment as? Int ?: return null) {
                        if (next() == ']') return null
                        skipValue()
                        if (next() == ',') at++
                    }
                    if (next() in listOf(']', null)) return null
                    found = at
                }
                else -> return null
            }
        }
        return text.take(found).count { it == '\n' } + 1
    }
}
