/*
 * Registration sources with non-contiguous integer numbers, e.g. Phone is 22.
 */
package lib.repos.services.api.constants.parameters

/**
 * Способ регистрации через соцсеть
 */
enum class Osys(val number: Int) {
  Vk(3), Facebook(4), Mail(5), Ok(6), Instagram(14), Google(16),
  Apple(21), Phone(22), Snapchat(23), WeChat(25)
}
