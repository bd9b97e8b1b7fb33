package lib.repos.services.api.models.response.longpoll.types

/**
 * Marks a long-poll payload field whose name is the JSON key it is read from; the parser maps
 * fields by name, so a marked field must not be renamed.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class NameRes
