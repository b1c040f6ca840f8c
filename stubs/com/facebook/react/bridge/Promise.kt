// Stand-in for React Native's Promise (react-android is not served here): the JS caller's promise, handed in
// with each call.
package com.facebook.react.bridge

interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?)

  fun reject(code: String, message: String?, throwable: Throwable?)
}
