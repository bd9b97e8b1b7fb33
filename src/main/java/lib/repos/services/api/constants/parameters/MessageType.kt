package lib.repos.services.api.constants.parameters

/**
 * Direction of a chat message, sent by the server in the message type field
 */
enum class MessageType(val value: Int) {
  /**
   * 0 marks a message received from the companion, 1 a message sent by the current user.
   */
  Other(0), Me(1)
}
