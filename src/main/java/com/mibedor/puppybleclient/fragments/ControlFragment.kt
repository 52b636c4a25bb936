/*
 * Runs a remote-control screen: presses on the key buttons and the direction pad become key names
 * sent through the service taken from MainActivity, with a press sent as 0 and anything else as 1.
 * An edit mode, toggled by the size button, lets the user slide the control panel sideways and
 * resize it with two side handles. A main-thread Handler ends edit mode 5 seconds after the last
 * interaction, and in the same cycle sends an "Ok" key and re-arms itself. Connection changes
 * arrive through a ConnectionListener and through EventBus events for device lists, Bluetooth
 * devices and NSD hosts, and they update the name label, the state icon and a spinning
 * "connecting" animation. Setup runs in onActivityCreated because every step needs requireView(),
 * and the EventBus registration made in onCreateView is undone in onDestroyView.
 */
package com.mibedor.puppybleclient.fragments

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.nsd.NsdServiceInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.findNavController
import com.mibedor.puppybleclient.AppLog
import com.mibedor.puppybleclient.BleClientService
import com.mibedor.puppybleclient.MainActivity
import com.mibedor.puppybleclient.R
import com.mibedor.puppybleclient.listener.ConnectionListener
import com.mibedor.puppybleclient.model.BleDevice
import com.mibedor.puppybleclient.utils.PreferenceDelegate
import com.mibedor.puppybleclient.view.MenuView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ControlFragment : BaseFragment(), View.OnTouchListener {
    /**
     * Shared by refreshTask and hideTask, which are always posted together and so fall due at
     * about the same moment.
     */
    private val hideDelayMillis = 5000L
    /**
     * Main-looper handler, so the timers and the UI work posted by updateConnectionState run on
     * the UI thread; onDestroyView clears everything pending on it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Lower bound for the panel scale, used by clampPanelScale and updateBorder.
     */
    private var minScale = 0.7f

    /**
     * Edit-mode flag. Every drag listener returns false while it is false, so touches pass through
     * to the views beneath.
     */
    private var canEdit: Boolean by EditModeObserver(false, this)

    private var rotationAnimator: ObjectAnimator? = null
    private var bleService: BleClientService? = null
    /**
     * Counts BLE disconnect reports. From the second report onward, a delayed navigation to the
     * exit screen is scheduled.
     */
    private var retryCount: Int = 0
    /**
     * Name of the current target shown in currentName. bindService restores the display from it
     * when it is non-empty.
     */
    private var connectName:String = ""
    /**
     * Pending delayed navigation. It is cancelled and replaced on each new trigger, and cancelled
     * in onDestroy.
     */
    private var exitJob: Job? = null

    /**
     * Leaves edit mode once the idle delay passes.
     */
    private val hideTask = Runnable {
        canEdit = false
    }

    // Re-arms both timers and sends an "Ok" key
    private val refreshTask = Runnable { scheduleHideTimers(); sendOk() }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Back presses handled through AppLog finish the whole activity.
        AppLog.handleBackPress(this@ControlFragment) { activity?.finish() }
        activity?.window?.statusBarColor = Color.parseColor("#ff262136")
        // Setting 0 clears any system UI flags left by an earlier screen.
        activity?.window?.decorView?.systemUiVisibility = 0
        // Every step needs the inflated view. The version check comes last because it may navigate
        // away.
        setupButtons()
        setupCoverDrag()
        setupLogoVisibility()
        bindService()
        setupGuide()
        checkVersionUpgrade()
    }

    override fun onPause() {
        super.onPause()
        // Stops the Ok/hide cycle so no keys are sent while the screen is paused.
        cancelHideTimers()

    }

    override fun onResume() {
        super.onResume()
        // Restarts the cycle after onPause cancelled it and forces edit mode off.
        scheduleHideTimers()
        canEdit = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Paired with unregister in onDestroyView. All subscribers use ThreadMode.MAIN, so
        // handlers touch views on the UI thread.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_control, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // Detaches the listener so the service stops calling into a destroyed view.
        bleService?.setConnectionListener(null)
        // Dropping the animator makes showConnectingState build a new one bound to the new view.
        rotationAnimator = null
        // The null token removes every pending runnable, including both timers and any posted
        // state updates.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // exitJob runs in GlobalScope, which is not tied to this lifecycle, so it must be
        // cancelled here.
        exitJob?.cancel()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDiscoveryFinished(services: ArrayList<BleDevice?>) {
        // A list with more than one entry enables the device picker; otherwise the picker is
        // hidden.
        showServiceList(services)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveBluetooth(device: BluetoothDevice) {
        // Keeps the previous name when the device reports none.
        connectName = device.name ?: connectName
        refreshCurrentName()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveHostInfo(host: NsdServiceInfo) {
        connectName = host.serviceName
        refreshCurrentName()
    }

    /**
     * Only DOWN, UP and CANCEL are forwarded; MOVE is ignored. Returning false leaves the event
     * unconsumed, so the view's own onTouchEvent still runs.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when(event?.action) {
            MotionEvent.ACTION_DOWN -> { dispatchKeyTouch(v, event) }
            // CANCEL is treated like UP, so sendKey maps it to a release (1).
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> { dispatchKeyTouch(v, event) }
        }

        return false
    }

    private fun setupCoverDrag() {
        requireView().findViewById<View>(R.id.cover).setOnTouchListener(object: View.OnTouchListener {
            var start_x = 0f
            override fun onTouch(p0: View?, event: MotionEvent?): Boolean {
                // Outside edit mode the cover lets touches through.
                if(!canEdit) {
                    return false
                }

                // Touches in the top-left area up to dragLeft's right and bottom edges are left to
                // that handle. The next check does the same on the right for dragRight.
                if(event!!.x <= requireView().findViewById<ImageView>(R.id.dragLeft).right &&
                    event.y <= requireView().findViewById<ImageView>(R.id.dragLeft).bottom) {
                    return false
                }

                if(event.x >= requireView().findViewById<ImageView>(R.id.dragRight).left &&
                    event.y <= requireView().findViewById<ImageView>(R.id.dragRight).bottom) {
                    return false
                }

                // Any edit touch restarts the 5-second hide timer.
                showControls()
                when(event.action) {
                    MotionEvent.ACTION_DOWN -> {start_x = event.x}
                    MotionEvent.ACTION_MOVE -> {
                        var offset = event.x - start_x

                        // maxMargin is half the width freed by scaling. For width 1000 and scaleX
                        // 0.8 it is (1000-800)/2 = 100, so translationX is clamped to the range
                        // -100 to 100.
                        var maxMargin: Float = (requireView().findViewById<ConstraintLayout>(R.id.controlPanel).width.toFloat()
                                         - requireView().findViewById<ConstraintLayout>(R.id.controlPanel).width.toFloat() * requireView().findViewById<ConstraintLayout>(R.id.controlPanel).scaleX) / 2
                        var moveX = requireView().findViewById<ConstraintLayout>(R.id.controlPanel).translationX + offset
                        moveX = if(moveX < -1f * maxMargin) { -1f * maxMargin  } else moveX
                        moveX = if(moveX > maxMargin) { maxMargin  } else moveX
                        requireView().findViewById<ConstraintLayout>(R.id.controlPanel).translationX = moveX
                    }
                    MotionEvent.ACTION_UP -> {
                        // On release the panel snaps to one side in 50 ms: to -margin (left edge
                        // flush) when translationX ≤ 0, otherwise to +margin.
                        val margin = (requireView().findViewById<ConstraintLayout>(R.id.controlPanel).width.toFloat()
                                                    - requireView().findViewById<ConstraintLayout>(R.id.controlPanel).width.toFloat() * requireView().findViewById<ConstraintLayout>(R.id.controlPanel).scaleX) / 2
                        if(requireView().findViewById<ConstraintLayout>(R.id.controlPanel).translationX <= 0) {
                            requireView().findViewById<ConstraintLayout>(R.id.controlPanel).animate().translationX(margin * -1f).setDuration(50)
                        } else {
                            requireView().findViewById<ConstraintLayout>(R.id.controlPanel).animate().translationX(margin).setDuration(50)
                        }
                    }
                }

                // Consuming the event while editing keeps the MOVE and UP events coming to this
                // listener.
                return true
            }

        })

        var minWidth = context!!.resources.getDimension(R.dimen.min_width)
        var minHeight = context!!.resources.getDimension(R.dimen.min_height)

        setupDragRight(minWidth, minHeight)
        setupDragLeft(minWidth, minHeight)
    }

    private fun setupDragRight(minWidth: Float, minHeight: Float) {
        requireView().findViewById<ImageView>(R.id.dragRight).setOnTouchListener(object : View.OnTouchListener {
            var start_x = 0f
            override fun onTouch(p0: View?, event: MotionEvent): Boolean {
                if (!canEdit) {
                    return false
                }

                // The right handle works only while the panel sits left or centred (translationX ≤
                // 0); the left handle mirrors this rule.
                if(requireView().findViewById<ConstraintLayout>(R.id.controlPanel).translationX > 0) {
                    return false
                }

                showControls()
                when(event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        updateBorder()
                        start_x = event.x
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // The scale changes by offset / current scaled width. With a scaled width
                        // of 800 and a 40 px drag, 0.05 is added, so 0.8 becomes 0.85 before
                        // clamping.
                        var offset = event.x - start_x
                        var widthPercent = (requireView().findViewById<ConstraintLayout>(R.id.controlPanel).width.toFloat() * requireView().findViewById<ConstraintLayout>(R.id.controlPanel).scaleX)
                        var percent = offset / widthPercent

                        requireView().findViewById<ConstraintLayout>(R.id.controlPanel).scaleX = clampPanelScale(requireView().findViewById<ConstraintLayout>(R.id.controlPanel).scaleX + percent)
                        // scaleY follows scaleX so the panel keeps its aspect ratio.
                        requireView().findViewById<ConstraintLayout>(R.id.controlPanel).scaleY = requireView().findViewById<ConstraintLayout>(R.id.controlPanel).scaleX
                        // Views scale around their centre by default. Shifting down by (h - h·s)/2
                        // keeps the bottom edge in place: h 600 and s 0.8 give 60.
                        requireView().findViewById<ConstraintLayout>(R.id.controlPanel).translationY = (requireView().findViewById<ConstraintLayout>(R.id.controlPanel).height.toFloat() - requireView().findViewById<ConstraintLayout>(R.id.controlPanel).height.toFloat() * requireView().findViewById<ConstraintLayout>(R.id.controlPanel).scaleY) / 2
                        // The negative half of the freed width pins the left edge at x 0, so the
                        // right edge follows the finger.
                        requireView().findViewById<ConstraintLayout>(R.id.controlPanel).translationX = (-(requireView().findViewById<ConstraintLayout>(R.id.controlPanel).width.toFloat() - requireView().findViewById<ConstraintLayout>(R.id.controlPanel).width.toFloat() *
                                                                                             requireView().findViewById<ConstraintLayout>(R.id.controlPanel).scaleX) / 2)
                        updateBorder()
                    }
                    else -> {
                        // UP, CANCEL and other actions re-apply the same pinned position over 50
                        // ms, then refresh the border colour.
                        requireView().findViewById<ConstraintLayout>(R.id.controlPanel).animate().translationY((requireView().findViewById<ConstraintLayout>(R.id.controlPanel).height.toFloat() - requireView().findViewById<ConstraintLayout>(R.id.controlPanel).height.toFloat() * requireView().findViewById<ConstraintLayout>(R.id.controlPanel).scaleY) / 2)
                                .translationX(-(requireView().findViewById<ConstraintLayout>(R.id.controlPanel).width.toFloat() - requireView().findViewById<ConstraintLayout>(R.id.controlPanel).width.toFloat() *
                                        requireView().findViewById<ConstraintLayout>(R.id.controlPanel).scaleX) / 2).setDuration(50)
                                .withEndAction {
                                    updateBorder()
                                }
                    }
                }
                return true
            }

        })

    }

    internal fun updateBorder()
    {
        // The border is red when the scale sits exactly at minScale or truncates to 1 (that is, at
        // 1f after clamping), and white in between. For example, 0.85 truncates to 0, so the
        // border is white.
        if(requireView().findViewById<ConstraintLayout>(R.id.controlPanel).scaleX != minScale &&
            requireView().findViewById<ConstraintLayout>(R.id.controlPanel).scaleX.toInt() != 1) {
            requireView().findViewById<View>(R.id.border).setBackgroundResource(R.drawable.white_border)
        } else {
            requireView().findViewById<View>(R.id.border).setBackgroundResource(R.drawable.red_border)
        }
    }

    private fun setupDragLeft(minWidth: Float, minHeight: Float) {
        requireView().findViewById<ImageView>(R.id.dragLeft).setOnTouchListener(object : View.OnTouchListener {
            var start_x = 0f
            override fun onTouch(p0: View?, event: MotionEvent): Boolean {
                if (!canEdit) {
                    return false
                }

                // The left handle works only while translationX ≥ 0, the mirror of the right
                // handle's rule.
                if(requireView().findViewById<ConstraintLayout>(R.id.controlPanel).translationX < 0) {
                    return false
                }

                showControls()
                when(event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        updateBorder()
                        start_x = event.x
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // The offset is reversed, so dragging left grows the panel.
                        var offset = start_x - event.x
                        var widthPercent = (requireView().findViewById<ConstraintLayout>(R.id.controlPanel).width.toFloat() * requireView().findViewById<ConstraintLayout>(R.id.controlPanel).scaleX)
                        var percent = offset / widthPercent

                        requireView().findViewById<ConstraintLayout>(R.id.controlPanel).scaleX = clampPanelScale(requireView().findViewById<ConstraintLayout>(R.id.controlPanel).scaleX + percent)
                        requireView().findViewById<ConstraintLayout>(R.id.controlPanel).scaleY = requireView().findViewById<ConstraintLayout>(R.id.controlPanel).scaleX
                        requireView().findViewById<ConstraintLayout>(R.id.controlPanel).translationY = (requireView().findViewById<ConstraintLayout>(R.id.controlPanel).height.toFloat() - requireView().findViewById<ConstraintLayout>(R.id.controlPanel).height.toFloat() * requireView().findViewById<ConstraintLayout>(R.id.controlPanel).scaleY) / 2
                        // A positive translation pins the right edge, so the left edge follows the
                        // finger.
                        requireView().findViewById<ConstraintLayout>(R.id.controlPanel).translationX = ((requireView().findViewById<ConstraintLayout>(R.id.controlPanel).width.toFloat() - requireView().findViewById<ConstraintLayout>(R.id.controlPanel).width.toFloat() *
                                                                                           requireView().findViewById<ConstraintLayout>(R.id.controlPanel).scaleX) / 2)
                        updateBorder()
                    }
                    else -> {
                        requireView().findViewById<ConstraintLayout>(R.id.controlPanel).animate().translationY((requireView().findViewById<ConstraintLayout>(R.id.controlPanel).height.toFloat() - requireView().findViewById<ConstraintLayout>(R.id.controlPanel).height.toFloat() * requireView().findViewById<ConstraintLayout>(R.id.controlPanel).scaleY) / 2)
                            .translationX(((requireView().findViewById<ConstraintLayout>(R.id.controlPanel).width.toFloat() - requireView().findViewById<ConstraintLayout>(R.id.controlPanel).width.toFloat() *
                                        requireView().findViewById<ConstraintLayout>(R.id.controlPanel).scaleX) / 2)).setDuration(50).
                                withEndAction {
                                    updateBorder()
                                }
                    }
                }
                return true
            }

        })
    }


    private fun setupButtons() {
        // The key buttons share this fragment's onTouch, and dispatchKeyTouch tells them apart by
        // view id.
        setupPopupMenu();
        requireView().findViewById<ImageView>(R.id.power).setOnTouchListener(this)
        requireView().findViewById<ImageView>(R.id.focus).setOnTouchListener(this)
        requireView().findViewById<ImageView>(R.id.home).setOnTouchListener(this)
        requireView().findViewById<ImageView>(R.id.back).setOnTouchListener(this)
        requireView().findViewById<ImageView>(R.id.menu).setOnTouchListener(this)
        requireView().findViewById<ImageView>(R.id.brightnessDown).setOnTouchListener(this)
        requireView().findViewById<ImageView>(R.id.brighnessUp).setOnTouchListener(this)
        requireView().findViewById<ImageView>(R.id.volumeDown).setOnTouchListener(this)
        requireView().findViewById<ImageView>(R.id.volumeUp).setOnTouchListener(this)
        // The pad's state is passed as the action, so only a value equal to
        // MotionEvent.ACTION_DOWN counts as a press; any other value is sent as 1.
        requireView().findViewById<MenuView>(R.id.direction).setOnMenuClickedListener(MenuView.OnMenuClickListener { direction, state ->
                sendKey(direction.toString(), state)
        })

        // Either leaves edit mode directly, or enters it through showControls, which also restarts
        // the timers.
        requireView().findViewById<ImageButton>(R.id.btnChangeSize).setOnClickListener {
            if(canEdit) {
                canEdit = false
            } else {
                showControls()
            }
        }

    }

    private fun showControls() {
        canEdit = true
        // Cancelling first leaves only one pair of tasks pending.
        cancelHideTimers()
        scheduleHideTimers()

    }

    private fun scheduleHideTimers() {
        // refreshTask is posted first, so at the deadline it runs first and re-posts both tasks,
        // and then the older hideTask clears canEdit. The result is an "Ok" every 5 seconds until
        // cancelHideTimers runs.
        handler.postDelayed(refreshTask, hideDelayMillis)
        handler.postDelayed(hideTask, hideDelayMillis)
    }

    private fun cancelHideTimers() {
        // Removes only these two tasks; other posted work stays pending.
        handler.removeCallbacks(refreshTask)
        handler.removeCallbacks(hideTask)
    }

    private fun setupLogoVisibility(){
        val wm = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        //获取屏幕大小
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        //屏幕高度（像素）
        val height = outMetrics.heightPixels
        //屏幕密度
        val density = outMetrics.density
        //屏幕高度(dp)
        val screenHeight = (height / density).toInt()
        AppLog.log("ControlFragment", "屏幕高度（dp）：$screenHeight")
        if(screenHeight > 709)
        {
            requireView().findViewById<ImageView>(R.id.control_logo).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.control_logo).visibility = View.GONE
        }
    }

    private fun setupPopupMenu() {

        // Wrap-content popup with no background; touches outside it dismiss it.
        val popupMenu = PopupWindow(activity!!)
        var menuView = LayoutInflater.from(context).inflate(R.layout.layout_menu, null, false)
        popupMenu.contentView = menuView

        popupMenu.width = WindowManager.LayoutParams.WRAP_CONTENT
        popupMenu.height = WindowManager.LayoutParams.WRAP_CONTENT
        popupMenu.setBackgroundDrawable(null)
        popupMenu.isOutsideTouchable = true

        menuView.findViewById<View>(R.id.menu_connect).setOnClickListener {
            findNavController().navigate(ControlFragmentDirections.actionControlToHelp(false))
            popupMenu.dismiss()
        }

        menuView.findViewById<View>(R.id.menu_agreements).setOnClickListener {
            findNavController().navigate(R.id.fragment_setting)
            popupMenu.dismiss()
        }

        requireView().findViewById<ImageButton>(R.id.control_help).setOnClickListener(ShowPopupListener(popupMenu))
    }

    private fun setupGuide() {
        // "isFirst" defaults to true, so the guide appears until it is finished once.
        var sp = context!!.getSharedPreferences("settings", Context.MODE_PRIVATE)

        var isFirst = sp.getBoolean("isFirst", true)

        if(isFirst) {
            requireView().findViewById<ConstraintLayout>(R.id.guideParent).visibility = View.VISIBLE
            // The guide overlay swallows touches meant for the controls beneath it
            requireView().findViewById<ConstraintLayout>(R.id.guideParent).setOnTouchListener { _, _ -> true }
            requireView().findViewById<Button>(R.id.guideBtn).setOnClickListener {
                // A two-step guide keyed on the button text. The first tap requires the text to
                // equal R.string.next; it then shows step2 and switches the text. The next tap
                // finishes the guide.
                if(getString(R.string.next) == requireView().findViewById<Button>(R.id.guideBtn).text) {
                    requireView().findViewById<ImageView>(R.id.guideImage).setImageResource(R.drawable.step2)
                    requireView().findViewById<Button>(R.id.guideBtn).setText(R.string.known)
                } else {
                    // The flag is saved only on finishing, so leaving early shows the guide again
                    // next time.
                    sp.edit().putBoolean("isFirst", false).apply()
                    requireView().findViewById<ConstraintLayout>(R.id.guideParent).visibility = View.GONE
                }
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.guideParent).visibility = View.GONE
        }

    }

    private fun checkVersionUpgrade()
    {
        // Reads and writes go through PreferenceDelegate. When the value differs from the literal,
        // it is assigned and the upgrade screen opens.
        var lastVersion by PreferenceDelegate(context!!, "lastVersion", "")
        if(lastVersion != "1.3.0.S") {
            lastVersion = "1.3.0.S"
            findNavController().navigate(R.id.nav_control2upgradesystem)
        }
    }

    private fun bindService() {
        // The host activity must be MainActivity, or this cast throws.
        bleService = (activity as MainActivity).getBleService()

        // The listener is attached only when a service already exists.
        bleService?.setConnectionListener(object : ConnectionListener {
            override fun onConnectionChanged(isConnected: Boolean, connectType: Int) {
                updateConnectionState(isConnected, connectType)
            }
        })

        // With no service yet, the activity is asked to create one. This fragment gets no listener
        // until bindService runs again.
        if(bleService == null) {
            (activity as MainActivity).initBleService()
        } else {
            // Cached devices are shown only when discovery is not running. getDevices() must be
            // non-null here.
            if(!(bleService!!.isDiscovering())) {
                showServiceList(bleService?.getDevices()!!)
            }

            if(connectName.isNotEmpty()){
                refreshCurrentName()
                // Connected means the current type is not NONE. When it is NONE, the icon uses the
                // last type; for example, NONE with last WIFI shows the unconnected Wi-Fi icon.
                updateConnectionState(bleService?.getConnectType() != BleClientService.NONE, (if(bleService?.getConnectType() == BleClientService.NONE) bleService?.getLastConnectType() else bleService?.getConnectType()) ?: BleClientService.NONE)
            } else if(arguments != null) {
                val args = ControlFragmentArgs.fromBundle(arguments!!)
                connectName = args.connectName
                refreshCurrentName()
                updateConnectionState(true, args.connectType)
            }
        }

    }

    private fun sendOk()
    {
        // 0 equals MotionEvent.ACTION_DOWN, so this is sent as a press, and sendKey skips
        // vibration for "Ok".
        sendKey("Ok", 0)
    }


    private fun showServiceList(services: ArrayList<BleDevice?>) {
        AppLog.debug("fillList: 更新列表：${services}")
        // Entries are dereferenced with !!, so a null entry throws when the list has two or more
        // items.
        if(services.size > 1) {
            requireView().findViewById<ImageView>(R.id.selection).visibility = View.VISIBLE
            val itemList = ArrayList<String>()

            services.forEach { itemList.add(AppLog.displayName(it!!.connectName)) }
            val popup = ListPopupWindow(activity!!)

            val adapter = ArrayAdapter(context!!, R.layout.service_item, R.id.serviceName, itemList)
            popup.apply {
                setAdapter(adapter)
                width = ViewGroup.LayoutParams.WRAP_CONTENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                anchorView = requireView().findViewById<View>(R.id.anchor)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                isModal = true
            }
            popup.setOnItemClickListener { parent, view, position, id ->
                this@ControlFragment.cancelHideTimers()
                connectName =  services[position]!!.connectName
                refreshCurrentName()
                services[position]?.let { service ->
                    showConnectingState()
                    bleService?.connect(service)
                }
                popup.dismiss()
            }
            // Three views open the same device popup.
            requireView().findViewById<LinearLayout>(R.id.stateParent).setOnClickListener(ShowListPopupListener(popup))

            requireView().findViewById<TextView>(R.id.currentName).setOnClickListener(ShowListPopupListener(popup))
            requireView().findViewById<ImageView>(R.id.selection).setOnClickListener(ShowListPopupListener(popup))

        } else {
            requireView().findViewById<ImageView>(R.id.selection).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.connectedStateName).setOnClickListener(null)
            requireView().findViewById<ImageView>(R.id.selection).setOnClickListener(null)
        }
    }

    private fun updateConnectionState(isConnected: Boolean, connectType:Int){
        AppLog.debug("setState: isConnected:${isConnected}   connectType:${connectType}")
        // Posted to the handler so callbacks from any thread update the UI on the main thread.
        // Cancelling the animator triggers onAnimationCancel, which resets the icon's rotation.
        handler.post {
            rotationAnimator?.cancel()
            if (isConnected) {
                cancelHideTimers()
                scheduleHideTimers()
                requireView().findViewById<TextView>(R.id.connectedStateName).text = getString(R.string.connected)
                if (connectType == BleClientService.BLE) {
                    requireView().findViewById<ImageView>(R.id.connectionState).setImageResource(R.drawable.icon_ble_connected)
                } else if (connectType == BleClientService.WIFI) {
                    requireView().findViewById<ImageView>(R.id.connectionState).setImageResource(R.drawable.icon_wifi_connected)
                }
            } else {
                AppLog.debug("setState: 断开连接")
                requireView().findViewById<TextView>(R.id.connectedStateName).text = getString(R.string.unconnected)
                if (connectType == BleClientService.BLE) {
                    requireView().findViewById<ImageView>(R.id.connectionState).setImageResource(R.drawable.icon_ble_unconnect)
                    // The first BLE disconnect is only counted; the second and later ones schedule
                    // navigation to the exit screen after 500 ms.
                    if(retryCount >= 1) {
                        exitJob?.cancel()
                        // Replacing the earlier job means a burst of disconnects yields at most
                        // one pending navigation.
                        exitJob = GlobalScope.launch(Dispatchers.Main) {
                            delay(500)
                            // The activity-wide flag keeps the exit screen from being opened
                            // twice.
                            if (!(activity as MainActivity).exitDialogShowing) {
                                findNavController().navigate(R.id.fragment_exitapp)
                                (activity as MainActivity).exitDialogShowing = true
                            }
                        }
                    }
                    retryCount++
                } else if (connectType == BleClientService.WIFI) {
                    requireView().findViewById<ImageView>(R.id.connectionState).setImageResource(R.drawable.icon_wifi_unconnect)
                }
            }
        }
    }


    private fun showConnectingState() {
        requireView().findViewById<TextView>(R.id.connectedStateName).text = getString(R.string.connecting)
        requireView().findViewById<ImageView>(R.id.connectionState).setImageResource(R.drawable.icon_connting)
        // The animator is built once per view and reused: one full turn every 500 ms, repeating
        // until cancelled.
        if (rotationAnimator == null) {
            rotationAnimator = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.connectionState), "rotation", 0f, 360f).apply {
                repeatMode = ValueAnimator.RESTART
                repeatCount = ValueAnimator.INFINITE
                duration = 500
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(p0: Animator) {
                    }

                    override fun onAnimationEnd(p0: Animator) {
                    }

                    override fun onAnimationCancel(p0: Animator) {
                        // Puts the icon back upright when the connection result arrives.
                        requireView().findViewById<ImageView>(R.id.connectionState).rotation = 0f
                    }

                    override fun onAnimationStart(p0: Animator) {
                    }
                })
            }
        }
        rotationAnimator?.start()
    }

    private fun dispatchKeyTouch(view: View?, event: MotionEvent?) {
        // Maps view ids to Android key codes sent as decimal strings; focus sends a fixed "1000".
        // Other ids send nothing.
        when (view?.id) {
            R.id.power -> {
                sendKey(KeyEvent.KEYCODE_POWER.toString(), event!!.action, view)
            }
            R.id.focus -> {
                sendKey("1000", event!!.action, view)
            }
            R.id.home -> {
                sendKey(KeyEvent.KEYCODE_HOME.toString(), event!!.action, view)
            }
            R.id.back -> {
                sendKey(KeyEvent.KEYCODE_BACK.toString(), event!!.action, view)
            }
            R.id.menu -> {
                sendKey(KeyEvent.KEYCODE_MENU.toString(), event!!.action, view)
            }
            R.id.brightnessDown -> {
                sendKey(KeyEvent.KEYCODE_BRIGHTNESS_DOWN.toString(), event!!.action, view)
            }
            R.id.brighnessUp -> {
                sendKey(KeyEvent.KEYCODE_BRIGHTNESS_UP.toString(), event!!.action, view)
            }
            R.id.volumeDown -> {
                sendKey(KeyEvent.KEYCODE_VOLUME_DOWN.toString(), event!!.action, view)
            }
            R.id.volumeUp -> {
                sendKey(KeyEvent.KEYCODE_VOLUME_UP.toString(), event!!.action, view)
            }
            else -> {
            }
        }
    }

    private fun sendKey(keyName: String, action: Int, view: View? = null){
        // Every press except "Ok" gives haptic feedback.
        if(action == MotionEvent.ACTION_DOWN && keyName != "Ok"){
            vibrate()
        }
        val service = bleService
        if (service != null) {
            // ACTION_DOWN is sent as 0; every other action is sent as 1.
            service.sendKey(keyName, if (action == MotionEvent.ACTION_DOWN) 0 else 1)
        } else {
            // With no service, the screen shows a BLE disconnect, which also counts toward
            // retryCount.
            updateConnectionState(false, BleClientService.BLE)
        }
    }

    private fun refreshCurrentName(){
        requireView().findViewById<TextView>(R.id.currentName).text = AppLog.displayName(connectName)
    }

    private fun vibrate() {
        val vibrator =
            context!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // A 10 ms pulse on each key press.
        vibrator.vibrate(10)
    }

    private fun clampPanelScale(value: Float): Float {
        // Values at or below minScale clamp to minScale, and values of 0.99 or more snap to 1. For
        // example, 0.65 becomes 0.7, 0.85 is kept, and 0.995 becomes 1.
        return if (value > minScale && value < 0.99f) {
            value
        } else if (value <= minScale) {
            minScale
        } else {
            1f
        }
    }

}
