/*
 * Every Android network service discovery callback is logged through AppLog, and nothing else is
 * done with it. The class is open, so a subclass can override single callbacks such as
 * onServiceFound and keep the logging for the rest.
 */
package com.mibedor.puppybleclient.listener

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import com.mibedor.puppybleclient.AppLog

open class DiscoveryListener : NsdManager.DiscoveryListener {

    /**
     * The tag is taken from DiscoveryListener itself rather than the runtime class, so subclasses
     * still log under this name.
     */
    private val TAG = DiscoveryListener::class.java.simpleName

    override fun onDiscoveryStarted(serviceType: String?) {
        AppLog.log(TAG, "onDiscoveryStarted serviceType:$serviceType")
    }

    override fun onDiscoveryStopped(serviceType: String?) {
        AppLog.log(TAG, "onDiscoveryStopped serviceType:$serviceType")
    }

    override fun onServiceFound(serviceInfo: NsdServiceInfo?) {
        AppLog.log(TAG, "onServiceFound serviceInfo:${serviceInfo?.toString()}")
    }

    override fun onServiceLost(serviceInfo: NsdServiceInfo?) {
        AppLog.log(TAG, "onServiceLost serviceInfo:${serviceInfo?.toString()}")
    }

    override fun onStartDiscoveryFailed(serviceType: String?, errorCode: Int) {
        AppLog.log(TAG, "onStartDiscoveryFailed serviceType:$serviceType errorCode:$errorCode")
    }

    override fun onStopDiscoveryFailed(serviceType: String?, errorCode: Int) {
        AppLog.log(TAG, "onStopDiscoveryFailed serviceType:$serviceType errorCode:$errorCode")
    }
}
