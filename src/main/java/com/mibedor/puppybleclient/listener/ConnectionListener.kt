/*
 * Callback for connection state; callers may omit connectType, which defaults to 0.
 */
package com.mibedor.puppybleclient.listener

interface ConnectionListener {

    fun onConnectionChanged(isConnected: Boolean, connectType: Int = 0)

}
