/*
 * Shows the connection state on the index screen and opens the control screen once a Bluetooth
 * device or Wi-Fi host connects. EventBus delivers BluetoothDevice, NsdServiceInfo and String
 * events on the main thread, and each handler goes through showStatus, which stores currentStatus
 * and redraws the tip views. A 15-second runnable on the main-looper handler turns the connecting
 * state into the fail state, and later failures open an exit screen. A destination listener
 * compares the previous and new destinations to reset or redraw the status, and onResume acts
 * again on whatever status was stored last.
 */
package com.mibedor.puppybleclient.fragments

import android.bluetooth.BluetoothDevice
import android.graphics.Color
import android.net.nsd.NsdServiceInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.findNavController
import com.mibedor.puppybleclient.AppLog
import com.mibedor.puppybleclient.BleClientService
import com.mibedor.puppybleclient.MainActivity
import com.mibedor.puppybleclient.R
import com.mibedor.puppybleclient.utils.PreferenceDelegate
import com.mibedor.puppybleclient.view.SearchView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IndexFragment : BaseFragment() {
    private var connectedDeviceName: String? = null
    private var wifiHostName: String? = null
    private var navDestination: NavDestination? = null
    private var destinationListener: NavController.OnDestinationChangedListener? = null
    /**
     * Pending coroutine that opens the exit screen; it is cancelled and replaced on each repeated
     * failure and cancelled in onDestroy.
     */
    private var exitJob: Job? = null


    //如果连上蓝牙就值 CONNECTED
    private val connectedBleStatus = 0x10

    /**
     * These codes are only compared in when branches, so they just need to be distinct from each
     * other.
     */
    private val connectedWifiStatus = 0x14
    private val connectFailStatus = 0x11
    private val connectingStatus = 0x12
    private val searchStatus = 0x13
    /**
     * Starting as connectingStatus means the first refreshStatus from setupUi shows the search
     * animation and arms the 15-second timeout.
     */
    private var currentStatus = connectingStatus
    /**
     * Counts entries into the fail state; the first failure only shows the fail group, and the
     * second and later ones also schedule the exit screen.
     */
    private var connectCount = 0
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Posted with a 15000 ms delay; if no connection event replaces the status before it runs, the
     * screen switches to the fail state.
     */
    private val statusRunnable = Runnable { showStatus(connectFailStatus) }
    /**
     * These getters look the view up on every access through requireView, so they throw if used
     * outside the fragment's view lifecycle.
     */
    private val tips_connect_fail_btn get() = requireView().findViewById<View>(R.id.tips_connect_fail_btn)
    private val circle_animator get() = requireView().findViewById<SearchView>(R.id.circle_animator)
    private val tips_tv get() = requireView().findViewById<TextView>(R.id.tips_tv)
    private val tips_name get() = requireView().findViewById<TextView>(R.id.tips_name)
    private val group_connect_fail get() = requireView().findViewById<View>(R.id.group_connect_fail)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_index, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registration here is paired with unregister in onDestroyView, so events arrive only
        // while the view exists.
        EventBus.getDefault().register(this)
        // 视图重建时换下旧的监听，只留一个
        destinationListener?.let { findNavController().removeOnDestinationChangedListener(it) }
        destinationListener = NavController.OnDestinationChangedListener { _, destination, _ ->
            AppLog.log("onActivityCreated: $destination")
            // navDestination holds the previous destination. Coming back from the mobile help page
            // resets the stored status to connecting, and coming back from the help page sets it
            // to failed. Both return early without redrawing, so the stored value is what the next
            // refreshStatus or onResume acts on.
            if (navDestination?.id == R.id.nav_helpWithMobile) {
                currentStatus = connectingStatus
                navDestination = destination
                return@OnDestinationChangedListener
            }

            if (navDestination?.id == R.id.nav_help) {
                currentStatus = connectFailStatus
                navDestination = destination
                return@OnDestinationChangedListener
            }

            // The first-launch path skips setupUi, so it runs here when the custom page returns to
            // the index.
            if (navDestination?.id == R.id.fragment_custome && destination.id == R.id.nav_index) {
                setupUi()
            }


            // The new destination becomes the "previous" one for the next change.
            navDestination = destination
        }
        findNavController().addOnDestinationChangedListener(destinationListener!!)
        // The preference defaults to true, so a missing value counts as first use.
        val isFirst by PreferenceDelegate(context!!, "isFirst", true)
        if (isFirst) {
            //首次使用时先进入定制页面
            findNavController().navigate(R.id.fragment_custome)
        } else {
            setupUi()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        exitJob?.cancel()
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(statusRunnable)
    }


    /**
     * 蓝牙连接成功后会收到消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveBluetooth(device: BluetoothDevice) {
        AppLog.log("onReceiveBluetooth: 蓝牙连接成功${device.name}")
        // A null device name becomes an empty string, so the !! below cannot fail.
        connectedDeviceName = device.name ?: ""
        // The status is stored before navigating, so when this fragment resumes, onResume sees
        // connectedBleStatus and opens the control screen again.
        showStatus(connectedBleStatus)
       findNavController().navigate(IndexFragmentDirections.actionIndexToControl(BleClientService.BLE, connectedDeviceName!!))

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveHostInfo(host: NsdServiceInfo) {
        AppLog.log("wifi 连接成功: $host")
        wifiHostName = host.serviceName
        // The Wi-Fi path mirrors the Bluetooth one, passing the WIFI mode and the service name to
        // the control screen.
        showStatus(connectedWifiStatus)
        findNavController().navigate(IndexFragmentDirections.actionIndexToControl(BleClientService.WIFI, wifiHostName!!))


    }

    override fun onResume() {
        super.onResume()
        val isFirst by PreferenceDelegate(context!!, "isFirst", true)
        // This only acts after first use; the custom-page flow handles the first launch.
        if (!isFirst) {
            when (currentStatus) {
                connectedBleStatus -> {
                    connectedDeviceName?.let {
                        findNavController().navigate(
                            IndexFragmentDirections.actionIndexToControl(
                                BleClientService.BLE,
                                it
                            )
                        )
                    }
                }

                connectedWifiStatus -> {
                    wifiHostName?.let {
                        findNavController().navigate(
                            IndexFragmentDirections.actionIndexToControl(
                                BleClientService.WIFI,
                                it
                            )
                        )
                    }
                }

                // An unfinished connection restarts the timeout. For example, if resumed at t=0
                // with no events, the fail state appears at t=15 s.
                connectingStatus -> {
                    handler.removeCallbacks(statusRunnable)
                    GlobalScope.launch {
                        handler.postDelayed(statusRunnable, 15000)
                    }
                }
            }
            AppLog.log("onResume: $currentStatus")
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTextChange(string: String) {
        // The posted text is matched against the localized strings. Any text that matches neither
        // the connecting string nor the fail string leaves the status unchanged.
        if (string == getString(R.string.tips_connecting)) {
            AppLog.log("onTextChange: 正在连接")
            showStatus(connectingStatus)
        } else if (string == getString(R.string.connect_fail)) {
            showStatus(connectFailStatus)
        } else if (string == getString(R.string.connected)) {

        }
    }


    private fun setupUi() {
        (activity as MainActivity).setupNavigation()
        tips_connect_fail_btn.setOnClickListener {
            //显示Help页面
            findNavController().navigate(IndexFragmentDirections.actionIndexToHelp(true))
        }

        refreshStatus()
        // This sets a fixed status bar color and clears all system UI visibility flags for this
        // screen.
        activity?.window?.statusBarColor = Color.parseColor("#ff262136")
        activity?.window?.decorView?.systemUiVisibility = 0
        AppLog.log("onActivityCreated: $currentStatus")
    }

    /**
     * This redraws whatever status was stored last, for example after the view is rebuilt.
     */
    private fun refreshStatus() {
        showStatus(currentStatus)
    }

    private fun showSearchAnimation() {
        circle_animator.visibility = View.VISIBLE
        circle_animator.startAnimation()
    }

    private fun hideSearchAnimation() {
        circle_animator.visibility = View.GONE
        circle_animator.cancelAnimation()
    }

    private fun showStatus(status: Int) {
        // The status is stored before drawing so that onResume, the destination listener and
        // refreshStatus see the latest state.
        currentStatus = status
        when (status) {
            connectedBleStatus -> {
                hideSearchAnimation()
                // The leading spaces separate the text from the left compound drawable.
                tips_tv.text = "  ${getString(R.string.str_connect_success)}"
                tips_tv.setCompoundDrawablesWithIntrinsicBounds(
                    resources.getDrawable(R.drawable.icon_connect_success),
                    null,
                    null,
                    null
                )
                tips_name.setCompoundDrawablesWithIntrinsicBounds(
                    resources.getDrawable(R.drawable.icon_ble),
                    null,
                    null,
                    null
                )
                tips_name.visibility = View.VISIBLE
                tips_name.text = "  $connectedDeviceName"
            }

            connectedWifiStatus -> {
                hideSearchAnimation()
                tips_tv.text = "  ${getString(R.string.str_connect_success)}"
                tips_tv.setCompoundDrawablesWithIntrinsicBounds(
                    resources.getDrawable(R.drawable.icon_connect_success),
                    null,
                    null,
                    null
                )
                // The Wi-Fi icon next to the host name is the only visible difference from the
                // Bluetooth branch.
                tips_name.setCompoundDrawablesWithIntrinsicBounds(
                    resources.getDrawable(R.drawable.icon_wifi),
                    null,
                    null,
                    null
                )
                tips_name.visibility = View.VISIBLE
                tips_name.text = "  $wifiHostName"
            }

            connectFailStatus -> {
                hideSearchAnimation()
                tips_tv.text = getString(R.string.connect_fail)
                group_connect_fail.visibility = View.VISIBLE

                // For example, on the first failure connectCount is 0, so only the fail group
                // shows and the count becomes 1. On the second failure the count is 1, so the exit
                // job is scheduled and the count becomes 2.
                if (connectCount >= 1) {
                    Log.d("IndexFragment", "connectCount: $connectCount")
                    exitJob?.cancel()
                    // Any earlier exit job is cancelled first. After 500 ms on the main thread,
                    // the activity's exitDialogShowing flag keeps the exit screen from opening
                    // twice.
                    exitJob = GlobalScope.launch(Dispatchers.Main) {
                        delay(500)
                        if (!(activity as MainActivity).exitDialogShowing) {
                            //显示退出界面
                            findNavController().navigate(R.id.fragment_exitapp)
                            (activity as MainActivity).exitDialogShowing = true
                        }
                    }
                }
                connectCount++
            }

            connectingStatus -> {
                showSearchAnimation()
                tips_tv.text = getString(R.string.tips_connecting)

                // Removes an earlier pending timeout, then posts a fresh 15-second one from a
                // coroutine; the runnable still runs on the main looper.
                handler.removeCallbacks(statusRunnable)
                GlobalScope.launch {
                    handler.postDelayed(statusRunnable, 15000)
                }
            }

            // Unlike the connecting state, searching shows the animation without arming the fail
            // timeout.
            searchStatus -> {
                tips_tv.text = getString(R.string.tips_search)
                showSearchAnimation()
            }
        }
    }


}
