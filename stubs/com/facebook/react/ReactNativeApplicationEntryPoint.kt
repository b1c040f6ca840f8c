// Stand-in for React Native's ReactNativeApplicationEntryPoint (react-android is not served here): marks
// React Native loaded, which the host needs before it can be made.
package com.facebook.react

import android.content.Context

object ReactNativeApplicationEntryPoint {
  @Volatile
  internal var loaded = false

  @JvmStatic
  fun loadReactNative(context: Context) {
    // Ignores context; React Native's version loads its native libraries here.
    loaded = true
  }
}
