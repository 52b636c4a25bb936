/*
 * Value holder for a connectable device, compared and hashed on all three constructor fields.
 */
package com.mibedor.puppybleclient.model

class BleDevice(val connectType: Int, val connectName: String, val connectData: Any) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BleDevice) return false
        if (connectType != other.connectType) return false
        if (connectName != other.connectName) return false
        // connectData is Any, so equality relies on that object's own equals; two distinct arrays
        // with equal contents compare unequal.
        return connectData == other.connectData
    }

    override fun hashCode(): Int {
        // Combines the same fields as equals with the usual 31 multiplier, so equal devices hash
        // equally.
        var result = connectType
        result = 31 * result + connectName.hashCode()
        result = 31 * result + connectData.hashCode()
        return result
    }

    override fun toString(): String {
        return "BleDevice(connectType=$connectType, connectName=$connectName, connectData=$connectData)"
    }
}
