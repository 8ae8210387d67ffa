// Stand-in for Matisse's refusal reason: how to show it and the message.
package com.zhihu.matisse.internal.entity

class IncapableCause(val form: Int, val message: String) {
    companion object {
        const val DIALOG = 1
    }
}
