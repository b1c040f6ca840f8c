// Stand-in for React Native's ReactHost (react-android is not served here; its runtime is native code a JVM
// can't load): it holds the native modules of its packages, hands each out by name, and invalidates them all
// when it is torn down. No JS engine runs: the start and the tests play the JS side.
package com.facebook.react

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class ReactHost(reactContext: ReactApplicationContext, packages: List<ReactPackage>) {
  private val modules: Map<String, NativeModule> =
    packages.flatMap { it.createNativeModules(reactContext) }.associateBy { it.getName() }

  fun getNativeModule(name: String): NativeModule? = modules[name]

  fun invalidate() {
    modules.values.forEach { it.invalidate() }
  }
}
