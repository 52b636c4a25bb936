/*
 * Shows an upgrade dialog built from its arguments, with the version in the title and the release
 * note as the message. When forceUpdate is 1, the dialog cannot be cancelled and the cancel button
 * is hidden. Tapping upgrade queues the url with the system DownloadManager and stores the
 * returned id under the preference key downID.
 */
package com.mibedor.puppybleclient.fragments

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mibedor.puppybleclient.R
import com.mibedor.puppybleclient.utils.PreferenceDelegate

/**
 * 新版本提示：显示版本号与更新说明，"升级" 用 DownloadManager 下载并记下下载 id
 */
class UpgradeFragment : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_upgrade, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // Any value other than 1, including a missing key (getInt gives 0), leaves the update
        // optional.
        val forceUpdate = args.getInt("forceUpdate") == 1
        isCancelable = !forceUpdate
        view.findViewById<TextView>(R.id.title).text = getString(R.string.upgrade_version, args.getString("version"))
        view.findViewById<TextView>(R.id.message).text = args.getString("releaseNote")
        view.findViewById<View>(R.id.cancel).run {
            visibility = if (forceUpdate) View.GONE else View.VISIBLE
            setOnClickListener { dismiss() }
        }
        view.findViewById<View>(R.id.upgrade).setOnClickListener {
            val url = Uri.parse(args.getString("url"))
            val request = DownloadManager.Request(url)
                .setTitle(getString(R.string.app_name))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            val downloadManager = requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // This is a delegated local, so assigning to it writes the id to shared preferences,
            // where it outlives the dialog.
            var downID by PreferenceDelegate(requireContext(), "downID", -1L)
            downID = downloadManager.enqueue(request)
            // For a forced update, the dialog stays on screen after the download is queued.
            if (!forceUpdate) dismiss()
        }
    }
}
