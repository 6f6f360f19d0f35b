/*
 * Carries one message text, nested under an exception field.
 */
package com.aries.view.web.restapi.data

data class Response(
  var exception: Message
) {
  /**
   * Defaults to empty, so Message() can be built without arguments.
   */
  data class Message(var message: String = "")
}
