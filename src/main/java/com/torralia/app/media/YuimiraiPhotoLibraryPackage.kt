/*
 * Hands the React host one native module, a new YuimiraiPhotoLibraryModule built on the given
 * context each time modules are created.
 */
package com.torralia.app.media

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class YuimiraiPhotoLibraryPackage : ReactPackage {

  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    return listOf(YuimiraiPhotoLibraryModule(reactContext))
  }
}
