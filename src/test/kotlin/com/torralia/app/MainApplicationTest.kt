/*
 * Checks that the app Robolectric builds from the manifest is MainApplication, and that its React
 * host hands out a YuimiraiPhotoLibraryModule under the name YuimiraiPhotoLibrary.
 */
package com.torralia.app

import com.facebook.react.ReactApplication
import com.torralia.app.media.YuimiraiPhotoLibraryModule
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
  @Test
  fun appFromManifestHandsOutThePhotoLibrary() {
    val app = RuntimeEnvironment.getApplication()
    assertTrue(app is MainApplication)
    val module = (app as ReactApplication).reactHost.getNativeModule("YuimiraiPhotoLibrary")
    assertTrue(module is YuimiraiPhotoLibraryModule)
  }
}
