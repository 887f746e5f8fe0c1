// Replaces Storify's Store and StoreConfig: an opened file's document and how stores are opened.
package fr.moulou.storify.core

/** An opened store, holding the decoded document as [data]. */
class Store<T>(val data: T) : AutoCloseable {
    override fun close() = Unit
}

/** How a store is opened: only [allowComments] changes the reading here. */
class StoreConfig(val backupBeforeSave: Boolean, val allowComments: Boolean, val storeNamespace: String)
