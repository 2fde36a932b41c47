/*
 * Holds one eagerly built shared instance; the private constructor allows no other.
 */
package com.lorvirel.sharefiles.beans

class DataShare private constructor() {

    companion object {
        val instance = DataShare()
    }
}
