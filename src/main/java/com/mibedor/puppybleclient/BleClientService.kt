package com.mibedor.puppybleclient

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.pm.PackageManager
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.mibedor.puppybleclient.listener.ConnectionListener
import com.mibedor.puppybleclient.listener.DiscoveryListener
import com.mibedor.puppybleclient.model.BleDevice
import org.greenrobot.eventbus.EventBus
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.util.UUID
import java.util.concurrent.Executors

/**
 * 搜索 Puppy 设备（BLE 扫描 + Wi-Fi NSD），自动连接，并把按键发给已连接的设备。
 * 状态通过 EventBus 通知页面：状态文字、连接上的 BluetoothDevice / NsdServiceInfo、搜索结束时的设备列表。
 */
class BleClientService(private val context: Context) {
    /**
     * Every state change runs on the main looper, and scan, NSD, GATT and socket results are
     * posted here first, so these fields are only touched from one thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single thread keeps socket connects, writes and closes off the main thread and in the
     * order they were submitted.
     */
    private val io = Executors.newSingleThreadExecutor()
    private val nsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager
    private val bluetoothAdapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
    // Android 12+ 上用户拒绝了蓝牙权限时不做 BLE 扫描（否则抛 SecurityException），只搜索 Wi-Fi
    private val scanner get() = bluetoothAdapter?.bluetoothLeScanner?.takeIf {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S || listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
            .all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
    }
    private val devices = ArrayList<BleDevice?>()
    private var discovering = false
    private var connecting = false
    private var connectType = NONE
    private var lastConnectType = NONE
    private var listener: ConnectionListener? = null
    private var gatt: BluetoothGatt? = null
    private var keyCharacteristic: BluetoothGattCharacteristic? = null
    private var output: OutputStream? = null

    fun isDiscovering() = discovering

    fun getDevices() = devices

    fun getConnectType() = connectType

    fun getLastConnectType() = lastConnectType

    fun setConnectionListener(listener: ConnectionListener?) {
        this.listener = listener
    }

    /**
     * Clears the previous results and ends itself after SEARCH_MILLIS (10 s) through stopSearch.
     * MainActivity checks isDiscovering before calling this.
     */
    fun startSearch() {
        discovering = true
        devices.clear()
        scanner?.startScan(scanCallback)
        nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discoveryListener)
        handler.postDelayed({ stopSearch() }, SEARCH_MILLIS)
    }

    private fun stopSearch() {
        discovering = false
        scanner?.stopScan(scanCallback)
        nsdManager.stopServiceDiscovery(discoveryListener)
        // Posts a copy, so subscribers never see later clears or additions to the live list.
        EventBus.getDefault().post(ArrayList(devices))
        // Reports connect_fail only when nothing was found and no link is up or pending. A failed
        // connection attempt reports its own failure.
        if (devices.isEmpty() && connectType == NONE && !connecting) {
            post(R.string.connect_fail)
        }
    }

    private fun onFound(device: BleDevice) {
        // Results arriving after the search window are dropped. Duplicates are matched by type and
        // name only, so a device the scan reports repeatedly is listed once.
        if (!discovering || devices.any { it?.connectType == device.connectType && it.connectName == device.connectName }) return
        AppLog.log(TAG, "found $device")
        devices.add(device)
        // Only the first device found is connected automatically. Later ones stay in the list for
        // the user to pick.
        if (connectType == NONE && !connecting) connect(device)
    }

    fun connect(device: BleDevice) {
        // The old link is closed first, so at most one gatt or socket is ever held.
        disconnect()
        connecting = true
        post(R.string.tips_connecting)
        if (device.connectType == BLE) {
            // autoConnect is false, so this is a direct attempt that fails instead of waiting in
            // the background.
            gatt = (device.connectData as BluetoothDevice).connectGatt(context, false, gattCallback)
        } else {
            val info = device.connectData as NsdServiceInfo
            io.execute {
                try {
                    val s = Socket()
                    // Gives up after CONNECT_TIMEOUT (5 s) and lands in the catch below.
                    s.connect(InetSocketAddress(info.host, info.port), CONNECT_TIMEOUT)
                    // The stream and the connected state are set on the main thread, so they are
                    // ordered with disconnect() and sendKey().
                    handler.post {
                        output = s.getOutputStream()
                        onConnected(WIFI, info)
                    }
                } catch (e: Exception) {
                    AppLog.log(TAG, "wifi connect failed: $e")
                    handler.post { onConnectFailed(WIFI) }
                }
            }
        }
    }

    // 主动断开当前连接（切换设备时），不通知页面
    private fun disconnect() {
        gatt?.disconnect()
        gatt?.close()
        gatt = null
        keyCharacteristic = null
        // output is cleared before the close is queued. A send still failing on the old stream
        // then sees output !== out and is ignored.
        val out = output
        output = null
        if (out != null) io.execute { out.close() }
        // lastConnectType keeps the kind of the last link that actually came up.
        if (connectType != NONE) lastConnectType = connectType
        connectType = NONE
    }

    fun sendKey(keyName: String, action: Int) {
        // The payload is "name,action" in UTF-8, e.g. "24,0". Wi-Fi adds a newline as line
        // terminator; BLE sends it bare.
        val bytes = "$keyName,$action".toByteArray(Charsets.UTF_8)
        when (connectType) {
            BLE -> {
                // Keys are dropped until the key characteristic has been found.
                val characteristic = keyCharacteristic ?: return
                // From API 33 the bytes go straight into the write call. Older versions must set
                // them on the characteristic first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    gatt?.writeCharacteristic(characteristic, bytes, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                } else {
                    characteristic.value = bytes
                    gatt?.writeCharacteristic(characteristic)
                }
            }
            WIFI -> {
                val out = output ?: return
                io.execute {
                    try {
                        out.write(bytes + '\n'.code.toByte())
                        out.flush()
                    } catch (e: Exception) {
                        AppLog.log(TAG, "wifi send failed: $e")
                        // Only a failure on the stream still in use counts as a drop.
                        handler.post { if (output === out) onDisconnected() }
                    }
                }
            }
        }
    }

    private fun onConnected(type: Int, data: Any) {
        connecting = false
        connectType = type
        lastConnectType = type
        post(R.string.connected)
        EventBus.getDefault().post(data)
        listener?.onConnectionChanged(true, type)
    }

    private fun onConnectFailed(type: Int) {
        // disconnect() leaves connecting untouched, so it is cleared here after the link is
        // closed.
        disconnect()
        connecting = false
        post(R.string.connect_fail)
        listener?.onConnectionChanged(false, type)
    }

    private fun onDisconnected() {
        val type = connectType
        disconnect()
        listener?.onConnectionChanged(false, type)
    }

    private fun post(text: Int) {
        EventBus.getDefault().post(context.getString(text))
    }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Devices with no advertised name are skipped. Only names starting with NAME_PREFIX
            // are offered.
            val name = result.device.name ?: return
            if (name.startsWith(NAME_PREFIX)) handler.post { onFound(BleDevice(BLE, name, result.device)) }
        }
    }

    private val discoveryListener = object : DiscoveryListener() {
        override fun onServiceFound(serviceInfo: NsdServiceInfo?) {
            super.onServiceFound(serviceInfo)
            // Each found service is resolved to get its host and port. A failed resolve is only
            // logged, so that device is never listed.
            nsdManager.resolveService(serviceInfo, object : NsdManager.ResolveListener {
                override fun onResolveFailed(serviceInfo: NsdServiceInfo?, errorCode: Int) {
                    AppLog.log(TAG, "resolve failed: $serviceInfo $errorCode")
                }

                override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
                    handler.post { onFound(BleDevice(WIFI, serviceInfo.serviceName, serviceInfo)) }
                }
            })
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            handler.post {
                // Events from a gatt that has since been replaced or closed are ignored.
                if (g != gatt) return@post
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    g.discoverServices()
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    // A drop after a successful connect is a disconnect. Any failure before that
                    // counts as a failed connection.
                    if (connectType == BLE) onDisconnected() else onConnectFailed(BLE)
                }
            }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            handler.post {
                if (g != gatt) return@post
                keyCharacteristic = g.getService(SERVICE_UUID)?.getCharacteristic(KEY_UUID)
                // A device lacking the service or the key characteristic is treated as a failed
                // connection.
                if (keyCharacteristic == null) onConnectFailed(BLE) else onConnected(BLE, g.device)
            }
        }
    }

    companion object {
        private const val TAG = "BleClientService"
        /**
         * These are distinct from ConnectionListener's default of 0.
         */
        const val NONE = 256
        const val WIFI = 257
        const val BLE = 258
        const val NAME_PREFIX = "Puppy"
        const val SERVICE_TYPE = "_puppy._tcp"
        /**
         * Both are 16-bit UUIDs (fff0, fff2) expanded with the Bluetooth base UUID.
         */
        val SERVICE_UUID: UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
        val KEY_UUID: UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")
        private const val SEARCH_MILLIS = 10000L
        private const val CONNECT_TIMEOUT = 5000
    }
}
