/*
 * Holds a user's id, password, name and group; all default, group to guest.
 */
package com.aries.view.web.restapi.data

data class User(
  var id: String = "",
  var password: String = "",
  var name: String = "",
  var group: String = "guest"
) {
}
