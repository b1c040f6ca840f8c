// Stand-in for React Native's ReactMethod (react-android is not served here): marks a method the JS side may call.
package com.facebook.react.bridge

/**
 * Has no isBlockingSynchronousMethod parameter, unlike React Native's annotation.
 */
@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod
