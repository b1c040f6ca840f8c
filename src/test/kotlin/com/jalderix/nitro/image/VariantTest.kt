/*
 * Checks the two-way variant built by create from either spec type. The variant reports which side
 * it holds and returns that very object from the matching accessor, with null from the other.
 * match runs only the lambda for its side.
 */
package com.jalderix.nitro.image

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class VariantTest {
  @Test
  fun wrapsTellsApartUnwrapsAndMatches() {
    // Anonymous subclasses are enough because both spec types are empty abstract classes.
    val image = object : HybridImageSpec() {}
    val loader = object : HybridImageLoaderSpec() {}
    val first = Variant_HybridImageSpec_HybridImageLoaderSpec.create(image)
    val second = Variant_HybridImageSpec_HybridImageLoaderSpec.create(loader)

    assertTrue(first.isFirst)
    assertFalse(first.isSecond)
    assertTrue(second.isSecond)
    assertFalse(second.isFirst)
    assertSame(image, first.asFirstOrNull())
    assertNull(first.asSecondOrNull())
    assertSame(loader, second.asSecondOrNull())
    assertNull(second.asFirstOrNull())
    // match returns what the chosen lambda returns, so getting the image back shows the { null }
    // branch was not taken.
    assertSame(image, first.match({ it }, { null }))
    assertSame(loader, second.match({ null }, { it }))
  }
}
