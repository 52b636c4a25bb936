package com.mibedor.puppybleclient

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.mibedor.puppybleclient.utils.checkVersion

class MainActivity : AppCompatActivity() {
    private var bleService: BleClientService? = null

    // 退出对话框正在显示
    var exitDialogShowing = false

    /**
     * Android 12+ needs the scan and connect runtime permissions. Fine location is requested on
     * every version.
     */
    private val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
    else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    // 用户同意隐私协议后调用
    fun setupNavigation() {
        val missing = permissions.filter { checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        // Search starts at once when nothing is missing; otherwise it starts from the permission
        // result.
        if (missing.isEmpty()) search() else requestPermissions(missing.toTypedArray(), 1)
        checkVersion(getString(R.string.app_key), getString(R.string.version_type), mutableMapOf())
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Search runs whatever the user answered. Without the Bluetooth permissions the service
        // skips the BLE scan and searches Wi-Fi only.
        search()
    }

    private fun search() {
        initBleService()
        // A search already in progress is not restarted.
        if (!bleService!!.isDiscovering()) bleService!!.startSearch()
    }

    fun getBleService() = bleService

    fun initBleService() {
        // The application context keeps the service from holding on to this activity.
        if (bleService == null) bleService = BleClientService(applicationContext)
    }

    fun onHelpFinished() = search()
}
