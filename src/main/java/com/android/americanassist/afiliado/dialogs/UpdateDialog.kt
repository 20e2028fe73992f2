/*
 * Shows a full-screen white dialog telling the user an app update is available, with a button that
 * opens the app's store page and an optional link to carry on. Callers set the message, block
 * flag, date and listener before showing it, because onCreate reads them only once, when the
 * dialog is first created.
 */
package com.android.americanassist.afiliado.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.general.utils.ConfigUtils

open class UpdateDialog(context: Context, val activity: Activity) : Dialog(context, android.R.style.Theme_Black_NoTitleBar) {

    var block = false
    var text = ""
    var dateUpdate = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setContentView(R.layout.dialog_update)

        findViewById<Button>(R.id.update).setOnClickListener {
            try {
                ContextCompat.startActivity(context, Intent(Intent.ACTION_VIEW).apply { data = Uri.parse("market://details?id=com.addiuva.afiliado") }, null)
            } catch (exception: Exception) {
                dismiss()
            }
        }

        findViewById<TextView>(R.id.refresh).text = text

        // Cancelable only when block is true, and a blocking dialog also hides the continue link.
        // The empty onBackPressed keeps the back key from closing it either way.
        setCancelable(block)

        if (block)
            findViewById<TextView>(R.id.last).visibility = View.GONE

        // The date row appears only when validateString accepts dateUpdate, and reads as the
        // update label, a space, then the date.
        if (ConfigUtils.validateString(dateUpdate))
            findViewById<TextView>(R.id.textViewDate).text = String.format("%s%s%s", context.getString(R.string.actualizaci_n), " ", dateUpdate)
        else
            findViewById<TextView>(R.id.textViewDate).visibility = View.GONE

        findViewById<TextView>(R.id.last).setOnClickListener {
            listener?.onContinueProcess()
            dismiss()
        }
    }

    fun message(message: String) {
        this.text = message
    }

    fun block(isBlock: Boolean) {
        this.block = isBlock
    }

    fun date(date: String) {
        this.dateUpdate = date
    }

    var listener: OnContinueWithProcesses? = null

    fun setListenerCustom(mContinueProcesses: OnContinueWithProcesses) {
        listener = mContinueProcesses
    }

    override fun onBackPressed() {

    }

    interface OnContinueWithProcesses {
        fun onContinueProcess()
    }

    companion object {
        const val BLOCK = "block"
        const val MAIN_VIEW = "main_view"
        const val LOGIN_VIEW = "login_view"
    }

}
