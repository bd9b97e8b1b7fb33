package lib.repos.services.api.constants.parameters

/**
 * Типы вложения файла к сообщению
 */
enum class AttachType {
  /**
   * Lowercase names match the wire strings, so renaming a constant changes what is sent.
   */
  gift, image, stick, gcinvite, anim, call, sys_message, geocoord, meeting, hello
}
