// Replaces Storify's exceptions: the failures a store open reports.
package fr.moulou.storify

/** Any failure of a store. */
open class StorifyException(message: String?, cause: Throwable? = null) : Exception(message, cause)

/** A file that is not JSON or does not decode as the document, with the [line] at fault when known. */
class StoreDecodeException(val line: Int?, cause: Throwable) : StorifyException(cause.message, cause)
