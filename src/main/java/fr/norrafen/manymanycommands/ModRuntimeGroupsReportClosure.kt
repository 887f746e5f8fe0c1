package fr.norrafen.manymanycommands

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ModRuntimeGroupsReportClosure(receiver: Any) : FunctionReferenceImpl(1, receiver, ModRuntime::class.java, "ruleSetsOf", "ruleSetsOf(Ljava/lang/String;)Ljava/util/Set;", 0), Function1<String, Set<String>> {
    override fun invoke(p0: String): Set<String> {
        return (this.receiver as ModRuntime).ruleSetsOf(p0)
    }
}
