/*
 * Makes one saveImageFromUrl call from system properties and blocks until the promise settles. It
 * then prints every field of the resolved map, or the rejection code and message, and tears the
 * host down.
 */
package com.torralia.app

import com.facebook.react.ReactApplication
import com.torralia.app.media.YuimiraiPhotoLibraryModule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start: Robolectric makes the app from the manifest as a phone would, and this plays the JS side,
 * calling `YuimiraiPhotoLibrary.saveImageFromUrl(url, album, name)` with `-Durl=`, `-Dalbum=`, `-Dname=`.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
  @Test
  fun start() {
    val host = (RuntimeEnvironment.getApplication() as ReactApplication).reactHost
    val module = host.getNativeModule("YuimiraiPhotoLibrary") as YuimiraiPhotoLibraryModule
    val promise = JsPromise()
    // A missing url property is sent as an empty string, while a missing album or name is sent as
    // null.
    module.saveImageFromUrl(
      System.getProperty("url").orEmpty(),
      System.getProperty("album"),
      System.getProperty("name"),
      promise,
    )
    promise.await()
    // reject always stores a non-null code, so a null code means the promise was resolved.
    if (promise.code == null) {
      println("resolved:")
      promise.value.orEmpty().forEach { (key, value) -> println("  $key: $value") }
    } else {
      println("rejected: ${promise.code}: ${promise.message}")
    }
    // After this the module refuses new calls, as tornDownHostTakesNoMoreWork shows.
    host.invalidate()
  }
}
