// Stand-in for React Native's Arguments (react-android is not served here): makes the maps handed to the JS side.
package com.facebook.react.bridge

object Arguments {
  @JvmStatic
  fun createMap(): WritableMap = WritableMap()
}
