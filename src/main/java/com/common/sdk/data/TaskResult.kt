/*
 * Immutable pair of an integer id and a status, compared by value.
 */
package com.common.sdk.data

data class TaskResult(val id:Int, val status:Int)
