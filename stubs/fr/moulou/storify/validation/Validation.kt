// Replaces Storify's validation API: the check run on a decoded document and the errors it reports.
package fr.moulou.storify.validation

import fr.moulou.storify.StorifyException

/** A check of a decoded document, reporting into the context. */
interface Validator<T> {
    fun validate(data: T, ctx: ValidationContext)
}

/** Collects the errors of one validation. */
class ValidationContext {
    val errors = mutableListOf<ValidationError>()

    fun addError(path: String?, message: String, rejectedValue: Any?) {
        errors += ValidationError(path, message, rejectedValue, line = null)
    }
}

/** One error: where ([path], and its [line] in the file), what, and the value rejected. */
data class ValidationError(val path: String?, val message: String, val rejectedValue: Any?, val line: Int?)

/** A document that decoded but failed validation. */
class ValidationException(val errors: List<ValidationError>) :
    StorifyException(errors.joinToString("; ") { "${it.path}: ${it.message}" })
