// Stand-in for the PackageList that React Native's autolinking generates: this project links no other
// React Native library, so the list starts empty.
package com.facebook.react

import android.app.Application

class PackageList(application: Application) {
  val packages: ArrayList<ReactPackage>
    get() = ArrayList()
}
