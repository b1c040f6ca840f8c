// Stand-in for React Native's DefaultReactHost (react-android is not served here): makes the host from the
// application's context and packages, once React Native is loaded.
package com.facebook.react.defaults

import android.content.Context
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext

object DefaultReactHost {
  @JvmStatic
  fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>): ReactHost {
    check(ReactNativeApplicationEntryPoint.loaded) { "React Native is not loaded: call loadReactNative first" }
    // Makes a new host on every call, whereas React Native's keeps returning the first host it
    // made.
    return ReactHost(ReactApplicationContext(context), packageList)
  }
}
