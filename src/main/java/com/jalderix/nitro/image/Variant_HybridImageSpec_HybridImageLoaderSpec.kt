/*
 * Holds exactly one of two values, a HybridImageSpec as First or a HybridImageLoaderSpec as
 * Second. Callers build one with the overloaded create methods and read it back through the is/as
 * accessors or match.
 */
package com.jalderix.nitro.image

sealed class Variant_HybridImageSpec_HybridImageLoaderSpec {
  data class First(val value: HybridImageSpec): Variant_HybridImageSpec_HybridImageLoaderSpec()
  data class Second(val value: HybridImageLoaderSpec): Variant_HybridImageSpec_HybridImageLoaderSpec()

  val isFirst: Boolean
    get() = this is First
  val isSecond: Boolean
    get() = this is Second

  fun asFirstOrNull(): HybridImageSpec? {
    return (this as? First)?.value
  }
  fun asSecondOrNull(): HybridImageLoaderSpec? {
    return (this as? Second)?.value
  }

  /**
   * The when needs no else branch because the sealed class has only these two subclasses, so both
   * lambdas cover every case.
   */
  fun <R> match(first: (HybridImageSpec) -> R, second: (HybridImageLoaderSpec) -> R): R {
    return when (this) {
      is First -> first(this.value)
      is Second -> second(this.value)
    }
  }

  companion object {
    @JvmStatic
    fun create(value: HybridImageSpec): Variant_HybridImageSpec_HybridImageLoaderSpec = First(value)
    @JvmStatic
    fun create(value: HybridImageLoaderSpec): Variant_HybridImageSpec_HybridImageLoaderSpec = Second(value)
  }
}
