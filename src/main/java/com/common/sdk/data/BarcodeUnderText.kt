/*
 * Immutable holder of three string fields, compared and copied by value.
 */
package com.common.sdk.data

data class BarcodeUnderText(val number:String, val size:String, val offset:String)
