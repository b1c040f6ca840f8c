// Stand-in for React Native's ReactContextBaseJavaModule (react-android is not served here): a native module
// that holds the React context it was made with.
package com.facebook.react.bridge

abstract class ReactContextBaseJavaModule(
  protected val reactApplicationContext: ReactApplicationContext,
) : NativeModule {
  override fun invalidate() {}
}
