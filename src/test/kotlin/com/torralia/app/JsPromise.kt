/*
 * Records a native call's outcome for tests. resolve or reject fills the public fields and opens a
 * one-shot latch, and await blocks until that happens.
 */
package com.torralia.app

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Plays the JS side's promise: keeps what a native module resolved or rejected. */
class JsPromise : Promise {
  /**
   * Opens once; a second settle changes the fields but not the latch.
   */
  private val settled = CountDownLatch(1)
  var value: Map<String, Any?>? = null
  var code: String? = null
  var message: String? = null

  override fun resolve(value: Any?) {
    // Resolving with anything but a WritableMap throws ClassCastException before the latch opens.
    this.value = (value as WritableMap).toHashMap()
    settled.countDown()
  }

  override fun reject(code: String, message: String?) = reject(code, message, null)

  override fun reject(code: String, message: String?, throwable: Throwable?) {
    this.code = code
    this.message = message
    settled.countDown()
  }

  /**
   * Throws IllegalStateException after 60 seconds unsettled; returns this so callers can chain.
   */
  fun await(): JsPromise = apply { check(settled.await(60, TimeUnit.SECONDS)) { "the promise never settled" } }
}
