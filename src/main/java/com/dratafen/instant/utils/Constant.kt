/*
 * Holds one mutable, process-wide string, SUB_SKU, that any caller may reassign.
 */
package com.dratafen.instant.utils

object Constant {
    var SUB_SKU = ""
}
