package fr.norrafen.manymanycommands

// Bound reference to [ModRuntime.ruleSetsOf], used by the groups report of [ModRuntime].
internal class ModRuntimeGroupsReportClosure(private val receiver: ModRuntime) : (String) -> Set<String> by receiver::ruleSetsOf
