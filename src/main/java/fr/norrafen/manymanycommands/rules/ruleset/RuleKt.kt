@file:JvmName("RuleKt")

package fr.norrafen.manymanycommands.rules.ruleset

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.file.FileFinding

/** A finding for a key absent from the file ([CommonMessages.FINDING_MISSING_KEY]). */
internal fun missingKey(path: String, key: String) =
    FileFinding(path, line = null, text = CommonMessages.FINDING_MISSING_KEY.with(key))

/** A finding for a [value] the file offers that is not [allowed] ([CommonMessages.FINDING_NOT_ALLOWED]). */
internal fun notAllowed(path: String, value: Any, allowed: Any) =
    FileFinding(path, line = null, text = CommonMessages.FINDING_NOT_ALLOWED.with(value, allowed))
