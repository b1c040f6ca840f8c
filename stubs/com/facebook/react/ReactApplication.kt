// Stand-in for React Native's ReactApplication (react-android is not served here): the app hands out its host.
package com.facebook.react

interface ReactApplication {
  val reactHost: ReactHost
}
