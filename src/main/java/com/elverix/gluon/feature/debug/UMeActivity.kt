/*
 * A debug screen that toggles a dev-mode flag, picks one of three network types and restarts the
 * app through a logout, zips and shares the log folder, opens today's HTML log in a web page,
 * copies two identifiers to the clipboard and can force a crash. onCreate mirrors the stored
 * DebugSettings values into the views and registers this activity as the click handler for the
 * log, copy and crash rows, which onClick then dispatches by view id. The network choice is
 * written only when the restart row is tapped, and the restart itself runs from the logout
 * callback.
 */
package com.elverix.gluon.feature.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import com.uc.gluon.R
import com.uc.gluon.SplashActivity
import com.elverix.framework.registry.ObjectRegistry
import com.elverix.framework.registry.auth.LoginListener
import com.elverix.framework.utils.file.FileUtils
import com.elverix.gluon.base.BaseActivity
import com.elverix.gluon.base.ActivityTracker
import com.elverix.gluon.base.GluonApplication
import com.elverix.gluon.common.appconfig.AppConfig
import com.elverix.gluon.common.push.PushTokenManager
import com.elverix.gluon.common.util.ActivityUtils
import com.elverix.gluon.common.util.DateUtils
import com.elverix.gluon.common.util.FileLogger
import com.elverix.gluon.common.util.FileUriHelper
import com.elverix.gluon.common.util.IntentBuilder
import com.elverix.gluon.common.util.MediaFileUtils
import com.elverix.gluon.common.widgets.SimpleTitleLayout
import com.elverix.gluon.common.widgets.ToastUtils
import com.elverix.gluon.feature.farmdata.UserManager
import com.elverix.gluon.feature.h5.H5Activity
import java.io.File

class UMeActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.setup(this)
        setContentView(R.layout.activity_ume)

        (findViewById<View>(R.id.layout_title) as SimpleTitleLayout?)?.setBackClickListener { finish() }
        (findViewById<View>(R.id.cbDevMode) as CheckBox?)?.setOnCheckedChangeListener { buttonView, isChecked -> DebugSettings.setDevMode(isChecked) }
        (findViewById<View>(R.id.cbDevMode) as CheckBox?)?.isChecked = DebugSettings.isDevMode()
        (findViewById<View>(R.id.tvSendLog) as TextView?)?.setOnClickListener(this)
        (findViewById<View>(R.id.tvOpenLog) as TextView?)?.setOnClickListener(this)
        // Network type: 1 = default, 2 = pre, 3 = debug
        if (DebugSettings.getDebugNetworkType() == 2) {
            (findViewById<View>(R.id.rbPre) as RadioButton?)?.isChecked = true
        } else if (DebugSettings.getDebugNetworkType() == 3) {
            (findViewById<View>(R.id.rbDebug) as RadioButton?)?.isChecked = true
        }
        (findViewById<View>(R.id.tvRestart) as TextView?)?.setOnClickListener {
            // The radio buttons are read only at restart time, so changing them without tapping
            // restart saves nothing. Default and pre are exclusive branches, but debug is tested
            // on its own afterwards, so if it is checked its value 3 is the one left stored. If no
            // button is checked the stored type stays as it was, and a button missing from the
            // layout makes the !! throw.
            if ((findViewById<View>(R.id.rbDefault) as RadioButton?)!!.isChecked) {
                DebugSettings.setDebugNetworkType(1)
            } else if ((findViewById<View>(R.id.rbPre) as RadioButton?)!!.isChecked) {
                DebugSettings.setDebugNetworkType(2)
            }
            if ((findViewById<View>(R.id.rbDebug) as RadioButton?)!!.isChecked) {
                DebugSettings.setDebugNetworkType(3)
            }

            // With no LoginListener registered, listener is null and tapping restart only saves
            // the network type.
            val listener = ObjectRegistry.getInstance().get(LoginListener::class.java)
            listener?.logout(UserManager.getInstance().getUserId(),object : LoginListener.ResultCallback{
                // The outcome is ignored here; the restart is driven only by onTokenReceived.
                override fun onResult(status: Int, isSuccess: Boolean, isSendSucc: Boolean, info: String) {

                }

                override fun onTokenReceived(userId: String, data: String) {
                    // Every other unfinished tracked activity is closed, but this one is skipped
                    // so it can still launch SplashActivity and then finish itself, leaving a
                    // fresh start under the newly stored network type.
                    for (activity in ActivityTracker.instance.activities) {
                        if (!activity.isFinishing && activity !is UMeActivity) {
                            activity.finish()
                        }
                    }
                    startActivity(Intent(this@UMeActivity, SplashActivity::class.java))
                    finish()
                }

            })

        }
        (findViewById<View>(R.id.tvCopyUtdid) as TextView?)?.setOnClickListener(this)
        (findViewById<View>(R.id.tvFCMToken) as TextView?)?.text = "FCM Token：" + PushTokenManager.getSavedToken()
        (findViewById<View>(R.id.tvFCMToken) as TextView).setOnClickListener(this)
        (findViewById<View>(R.id.tvCrash) as TextView).setOnClickListener(this)
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvSendLog -> {
                val logPath = FileLogger.getLogDirectory()
                // An empty log folder only shows a toast and returns before any zip is made.
                if (FileUtils.isEmptyDir(logPath)) {
                    ToastUtils.show("Log Folder is Empty")
                    return
                }

                try {
                    val zipDirectory = StringBuilder()
                        .append(GluonApplication.instance.externalCacheDir!!.absolutePath)
                        .append(File.separator)
                        .append("gluonlogZip")
                        .toString()
                    val logZipDirectory = File(zipDirectory)
                    // Clearing and recreating the zip folder on each send keeps only the newest
                    // archive. If externalCacheDir is null, the !! above throws and the catch
                    // shows the failure toast.
                    FileUtils.clearDirectory(logZipDirectory)
                    logZipDirectory.mkdirs()
                    // Spaces in the current date-time become underscores for the file name, so a
                    // two-part value "D T" gives "D_T.zip".
                    val zipPath = zipDirectory
                        .toString() + File.separator + DateUtils.getCurrentDateTime().split(" ").joinToString("_") + ".zip"
                    MediaFileUtils.zipDirectory(logPath, zipPath)

                    var uri: Uri = Uri.fromFile(File(zipPath))
                    if (Build.VERSION.SDK_INT >= 24) {
                        uri = FileUriHelper.toFileProviderUri(uri)
                    }
                    val intent = Intent("android.intent.action.SEND")
                    intent.type = "*/*"
                    intent.putExtra("android.intent.extra.STREAM", uri)
                    // A chooser lets the user pick which app receives the zip as an attached
                    // stream of any MIME type.
                    ActivityTracker.instance.startActivity(Intent.createChooser(intent, "Share"))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    ToastUtils.show("Send log failed")
                }

            }
            R.id.tvOpenLog -> {
                // The date is appended straight onto the directory string, so this only finds the
                // file if that string ends with a separator. It opens only today's log.
                val logPath = FileLogger.getLogDirectory() + DateUtils.getCurrentDate() + "_log.html"
                IntentBuilder.Builder()
                    .setTarget(H5Activity::class.java).putExtra("title", "LOG")
                    .putExtra("url", logPath)
                    .start()
            }
            R.id.tvCopyUtdid -> {
                copyToClipboard(AppConfig.getUtdid())
                ToastUtils.show("copy success : " + AppConfig.getUtdid())
            }
            R.id.tvFCMToken -> {
                copyToClipboard(PushTokenManager.getSavedToken())
                ToastUtils.show("copy success")
            }
            // Deliberate crash for testing crash handling.
            R.id.tvCrash -> throw NullPointerException("for test crash")
        }
    }

    /**
     * The text is stored as a plain-text clip under a fixed label, replacing whatever was on the
     * clipboard.
     */
    private fun copyToClipboard(content: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("Label", content)
        clipboard.setPrimaryClip(clipData)
    }
}
