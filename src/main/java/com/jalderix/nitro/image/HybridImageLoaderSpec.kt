/*
 * Declares an empty abstract type that callers subclass anonymously.
 */
package com.jalderix.nitro.image

abstract class HybridImageLoaderSpec
