// Replaces Storify's StoreFactory: opens a JSON file as a typed, validated document.
package fr.moulou.storify.core

import fr.moulou.storify.JsonFormat
import fr.moulou.storify.StoreDecodeException
import fr.moulou.storify.validation.ErrorPath
import fr.moulou.storify.validation.JsonLineLocator
import fr.moulou.storify.validation.ValidationContext
import fr.moulou.storify.validation.ValidationException
import fr.moulou.storify.validation.Validator
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import kotlin.io.path.Path
import kotlin.io.path.createParentDirectories
import kotlin.io.path.notExists
import kotlin.io.path.readText
import kotlin.reflect.KClass

object StoreFactory {
    /** [openFromConstructor] for the class and serializer of [T]. */
    inline fun <reified T> createFromConstructor(
        stringPath: String,
        format: JsonFormat,
        config: StoreConfig,
        validator: Validator<T>,
    ): Store<T> = openFromConstructor(T::class, serializer<T>(), stringPath, format, config, validator)

    /**
     * Opens the file at [pathname], first written from the no-argument constructor of [type] when
     * missing; decoded with [serializer], then checked by [validator].
     */
    @OptIn(ExperimentalSerializationApi::class)
    fun <T> openFromConstructor(
        type: KClass<*>,
        serializer: KSerializer<T>,
        pathname: String,
        format: JsonFormat,
        config: StoreConfig,
        validator: Validator<T>,
    ): Store<T> {
        val path = Path(pathname)
        if (path.notExists()) {
            path.createParentDirectories()
            val constructor = type.java.getDeclaredConstructor().apply { isAccessible = true }
            @Suppress("UNCHECKED_CAST")
            format.encodeToPath(serializer, constructor.newInstance() as T, path)
        }
        val text = path.readText()
        val data = try {
            val json = Json(format.json) { allowComments = config.allowComments }
            json.parseToJsonElement(text) // The syntax check: the decode below lets a missing comma pass.
            json.decodeFromString(serializer, text)
        } catch (failure: SerializationException) {
            val offset = Regex("at offset (\\d+)").find(failure.message.orEmpty())?.groupValues?.get(1)?.toInt()
            throw StoreDecodeException(offset?.let { text.take(it).count { c -> c == '\n' } + 1 }, failure)
        }
        val context = ValidationContext()
        validator.validate(data, context)
        if (context.errors.isEmpty()) return Store(data)
        val lines = text.lines()
        throw ValidationException(context.errors.map { error ->
            error.copy(line = error.path?.let { runCatching { JsonLineLocator.lineOf(lines, ErrorPath.parse(it)) }.getOrNull() })
        })
    }
}
