// Stand-in for React Native's ReactApplicationContext (react-android is not served here): the application's
// context as the host hands it to native modules.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

class ReactApplicationContext(base: Context) : ContextWrapper(base)
