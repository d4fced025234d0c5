/*
 * Shows a Yes/No dialog asking for feedback, where Yes opens the app's store listing through a
 * market URI and No dismisses the dialog.
 */
package elrorio.feedback

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

class RateDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! throws if the fragment is not attached to a host when the dialog is built.
        val alertDialog = AlertDialog.Builder(context!!)
                .setMessage("Enjoying the app? Would you like to provide a feedback to ElroRio ?")
                .setPositiveButton("Yes") { dialog, which ->
                    openPlayStore()
                }
                .setNegativeButton("No") { dialog, Which ->
                    dismiss()
                }
                .create()

        return (alertDialog)

    }

    // Opens the app's page in the store
    private fun openPlayStore() {

        val intentCustom = Intent(Intent.ACTION_VIEW)
        intentCustom.data = Uri.parse("market://details?id=elrorio.newviews")
        // The cast of context to Activity is required to build the scene-transition options, and
        // it throws ClassCastException if the host is not an Activity.
        android.support.v4.app.ActivityCompat.startActivity(context!!, intentCustom, android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity).toBundle())

    }


}
