/*
 * Asks a version API whether a newer build exists and, if so, shows UpgradeFragment with the
 * returned details. checkVersion first reads a stored download id and returns early while that
 * download is still in progress. Otherwise it sends appkey, a fixed channel, the installed version
 * code, the version type and any extra parameters. The reply's data field is a JSON string that is
 * parsed again. A higher versionCode in it saves fsign as md5 and shows the dialog on the UI
 * thread.
 */
package com.mibedor.puppybleclient.utils

import android.app.DownloadManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.mibedor.puppybleclient.fragments.UpgradeFragment
import java.io.IOException
import lib.network.api.VersionApi
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

fun AppCompatActivity.showUpdateDialog(
    forceUpdate: Int,
    releaseNote: String,
    url: String,
    version: String
) {
    showDialog(this, forceUpdate, releaseNote, url, version)
}

fun AppCompatActivity.checkVersion(appKey: String, versionType: String, othersParam: MutableMap<String, String>) {
    // -1L is the default handed to the delegate and is treated here as no recorded download.
    val downID by PreferenceDelegate(this, "downID", -1L)
    // isDownloadFinished is false only for pending, running or paused downloads, so only those
    // block a new check.
    if (downID != -1L && !isDownloadFinished(this, downID)) {
        Log.w("CheckVersion", "no need to check")
        return
    }

    val param = hashMapOf<String, String>()
    param["appkey"] = appKey
    param["channel"] = "puppy"
    param["versioncode"] = applicationInfo.getVersionCode().toString()
    Log.i(
        "CheckVersion",
        "appKey:" + appKey + "  versionType:" + versionType + "  versionCode:" + applicationInfo.getVersionCode()
    )
    param["versiontype"] = versionType
    // Extras are copied last, so a key such as channel in othersParam overrides the fixed value.
    if (othersParam.isNotEmpty()) {
        for ((k, v) in othersParam) {
            param[k] = v
        }
    }
    VersionApi.requestVersion(param, object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Log.i("CheckVersion", "failure" + call)
            e.printStackTrace()
        }

        override fun onResponse(call: Call, response: Response) {
            // A null body or empty text ends the callback without a dialog or a failure log.
            val responseData = response.body?.string()
            Log.i("CheckVersion", "返回数据" + responseData)
            if (responseData != null && responseData.isNotEmpty()) {
                // 返回的不是 JSON（如错误页）时按检查失败处理
                val jsonData = try { JSONObject(responseData) } catch (e: JSONException) { return onFailure(call, IOException(e)) }
                val data = jsonData.optString("data")
                if (data.isNotEmpty()) {
                    val jsonObject = try { JSONObject(data) } catch (e: JSONException) { return onFailure(call, IOException(e)) }

                    // optInt yields 0 for a missing or non-numeric versionCode, so such a reply
                    // never exceeds a positive installed code.
                    if (jsonObject.optInt("versionCode") > applicationInfo.getVersionCode()) {
                        // OkHttp runs onResponse on a background thread, so the preference write
                        // and the fragment transaction move to the main thread.
                        runOnUiThread {
                            var md5 by PreferenceDelegate(this@checkVersion, "md5", "")
                            // Assigned through the same PreferenceDelegate mechanism used for
                            // downID, under the md5 key.
                            md5 = jsonObject.optString("fsign")

                            showUpdateDialog(
                                jsonObject.optInt("forceUpdate"),
                                jsonObject.optString("releaseNote"),
                                jsonObject.optString("furl"),
                                jsonObject.optString("version")
                            )
                        }
                    }
                }
            }
        }
    })
}

/**
 * Failed, unknown and not-found states all count as finished. A missing id makes
 * queryDownloadStatus return -100, which falls to else, so checkVersion may query again.
 */
private fun isDownloadFinished(context: Context, id: Long): Boolean {
    val status = queryDownloadStatus(context, id)
    var result = false

    val statusName = when (status) {
        DownloadManager.STATUS_PENDING -> "STATUS_PENDING"
        DownloadManager.STATUS_RUNNING -> "STATUS_RUNNING"
        DownloadManager.STATUS_PAUSED -> "STATUS_PAUSED"
        DownloadManager.STATUS_SUCCESSFUL -> {
            result = true
            "STATUS_SUCCESSFUL"
        }
        DownloadManager.STATUS_FAILED -> {
            result = true
            "STATUS_FAILED"
        }
        else -> {
            result = true
            "UNKOWN_STATUS"
        }
    }
    Log.i("CheckVersion", "download id:" + id + " status:" + status + " msg:" + statusName)
    return result
}


fun ApplicationInfo.getVersionCode(): Int {
    // Reads versionCode by reflection and casts it to Int; a missing field or a non-Int value
    // throws.
    val field = ApplicationInfo::class.java.getDeclaredField("versionCode")
    field.isAccessible = true
    return field.get(this) as Int
}

fun queryDownloadStatus(context: Context, downloadId: Long): Int {
    // -100 stays as the result when the cursor has no row for the id.
    var status = -100
    val query = DownloadManager.Query().setFilterById(downloadId)
    val downloadManager =
        context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    // use closes the cursor even if reading the status throws.
    downloadManager.query(query).use { cursor ->
        if (cursor.moveToFirst()) {
            status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
        }
    }
    return status
}

private fun showDialog(
    activity: AppCompatActivity,
    forceUpdate: Int,
    releaseNote: String,
    url: String,
    version: String
) {
    Log.i("CheckVersion", "下载地址：" + url)
    // A finishing activity cannot host the dialog, so the update notice is dropped with only a
    // warning.
    if (activity.isFinishing) {
        Log.w("CheckVersion", activity.javaClass.name + " is finishing,dialog won't show")
        return
    }
    val df = UpgradeFragment()
    val bundle = Bundle()
    bundle.putInt("forceUpdate", forceUpdate)
    bundle.putString("releaseNote", releaseNote)
    bundle.putString("url", url)
    bundle.putString("version", version)
    df.arguments = bundle
    val fm: FragmentManager = activity.supportFragmentManager
    // The fragment is added to the activity's support FragmentManager under the tag
    // upgrade_dialog.
    df.show(fm, "upgrade_dialog")
}
