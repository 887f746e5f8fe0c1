// Replaces Storify's ErrorPath: a finding path (`a.b`, `a["x.y"]`, `a[key]`, `a[0]`) split into steps.
package fr.moulou.storify.validation

/** The steps of a path: each an object key (String) or a list index (Int). */
class ErrorPath(val segments: List<Any>) {
    companion object {
        fun parse(path: String): ErrorPath {
            val segments = mutableListOf<Any>()
            var at = 0
            while (at < path.length) {
                at = when {
                    path.startsWith("[\"", at) -> path.indexOf("\"]", at).also { segments += path.substring(at + 2, it) } + 2
                    path[at] == '[' -> path.indexOf(']', at).also { end ->
                        val inner = path.substring(at + 1, end)
                        segments += inner.toIntOrNull()?.takeIf { inner.all(Char::isDigit) } ?: inner
                    } + 1
                    path[at] == '.' -> at + 1
                    else -> path.indexOfAny(charArrayOf('.', '['), at).let { if (it < 0) path.length else it }
                        .also { segments += path.substring(at, it) }
                }
            }
            return ErrorPath(segments)
        }
    }
}
