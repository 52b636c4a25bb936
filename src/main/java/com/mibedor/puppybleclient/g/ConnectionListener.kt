package com.mibedor.puppybleclient.g

interface ConnectionListener {

    fun onResult(isSuccess: Boolean, code: Int = 0)

}
