// Stand-in for React Native's NativeModule (react-android is not served here): a module the JS side reaches by name.
package com.facebook.react.bridge

interface NativeModule {
  fun getName(): String

  fun invalidate()
}
