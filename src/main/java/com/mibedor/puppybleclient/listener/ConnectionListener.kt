package com.mibedor.puppybleclient.listener

interface ConnectionListener {

    fun onResult(isSuccess: Boolean, code: Int = 0)

}
