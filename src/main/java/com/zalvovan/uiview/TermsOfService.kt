/*
 * Integer constants naming the two consents; nothing else is kept here.
 */
package com.zalvovan.uiview

/**
 * Which consent a TermsOfServiceContents asks for.
 */
object TermsOfService {
    const val TERMS_OF_SERVICE = 0
    const val LOCATION_INFO = 1
}
