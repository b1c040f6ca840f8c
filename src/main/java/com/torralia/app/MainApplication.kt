/*
 * Builds the React Native host lazily from the autolinked package list plus the photo library
 * package, and loads React Native when the application process starts.
 */
package com.torralia.app

import android.app.Application
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.torralia.app.media.YuimiraiPhotoLibraryPackage

class MainApplication : Application(), ReactApplication {

  override val reactHost: ReactHost by lazy {
    val packages = PackageList(this).packages
    // The package is appended before getDefaultReactHost runs, because the list is handed over at
    // that point.
    packages.add(YuimiraiPhotoLibraryPackage())

    getDefaultReactHost(
      context = applicationContext,
      packageList = packages,
    )
  }

  override fun onCreate() {
    super.onCreate()
    loadReactNative(this)
  }
}
