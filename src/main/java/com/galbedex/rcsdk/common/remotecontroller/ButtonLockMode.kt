/*
 * Holds eight independent per-key lock flags; a new instance starts with every key false, and
 * toString lists all eight in key order.
 */
package com.galbedex.rcsdk.common.remotecontroller

class ButtonLockMode {
    //true 锁定
    var key1: Boolean = false
    var key2: Boolean = false
    var key3: Boolean = false
    var key4: Boolean = false
    var key5: Boolean = false
    var key6: Boolean = false
    var key7: Boolean = false
    var key8: Boolean = false

    override fun toString(): String {
        return "SaveButtonValue(key1=$key1, key2=$key2, key3=$key3, key4=$key4, key5=$key5, key6=$key6, key7=$key7, key8=$key8)"
    }
}
