// Stand-in for React Native's WritableMap (react-android is not served here): the map a module hands the JS
// side, which reads it back as a plain map.
package com.facebook.react.bridge

/**
 * Takes only booleans and strings; React Native's also takes numbers, maps and arrays.
 */
class WritableMap {
  private val values = LinkedHashMap<String, Any?>()

  fun putBoolean(key: String, value: Boolean) {
    values[key] = value
  }

  fun putString(key: String, value: String?) {
    values[key] = value
  }

  fun toHashMap(): HashMap<String, Any?> = LinkedHashMap(values)
}
