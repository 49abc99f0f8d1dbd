/*
 * Opens the camera to scan one QR code and returns its text to the calling activity. The result is
 * RESULT_CANCELED by default; a successful scan replaces it with RESULT_FIRST_USER and a "content"
 * extra, then finishes. Camera permission is checked in onCreate, with a rationale dialog when
 * Android asks for one, and any refusal finishes the screen. The scanner runs only between
 * onResume and onPause.
 */
package iq.alkafeel.alkafelpay.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import cn.pedant.SweetAlert.SweetAlertDialog

import com.google.zxing.BarcodeFormat
import com.google.zxing.Result

import iq.alkafeel.alkafelpay.utils.Dialogs

import me.dm7.barcodescanner.zxing.ZXingScannerView

class QrScannerActivity : AppCompatActivity() , ZXingScannerView.ResultHandler {

    lateinit var mScannerView: ZXingScannerView

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)

        mScannerView = ZXingScannerView(this)

        // Limiting decoding to QR_CODE makes other barcode types on screen produce no result.
        val formats = listOf(BarcodeFormat.QR_CODE)

        mScannerView.setFormats(formats)
        setContentView(mScannerView)

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Shown when the user has refused before: Yes asks again, No closes the screen with
            // the cancelled result.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    android.Manifest.permission.CAMERA
                )
            ) {
                Dialogs.confirm(this,"","يحتاج التطبيق تصريح الوصول للكامرا لقراءة الQR, هل تريد السماح؟",object : Dialogs.ConfirmDialogListener{
                    override fun onYes(dialog: SweetAlertDialog): Boolean {
                        requestPermission()
                        return true
                    }

                    override fun onNo(dialog: SweetAlertDialog): Boolean {
                        finish()
                        return true
                    }
                })
            } else {
                requestPermission()
            }
        }

        // Set last in onCreate so that Back, a refusal or the dialog's No all return
        // RESULT_CANCELED to the caller.
        setResult(Activity.RESULT_CANCELED)
    }

    private fun requestPermission() {
        // Request code 111 must match the branch in onRequestPermissionsResult, or the answer is
        // ignored.
        ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CAMERA), 111)
    }

    private fun permissionGranted() {

    }

    override fun onResume() {
        super.onResume()
        mScannerView.setResultHandler(this) // Register ourselves as a handler for scan results.
        mScannerView.startCamera()          // Start camera on resume
    }

    override fun onPause() {
        super.onPause()
        mScannerView.stopCamera()           // Stop camera on pause
    }


    /**
     * An empty grantResults array, from a cancelled request, counts as a refusal and closes the
     * screen.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
        111 -> {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted()
            } else {
                finish()
            }
       }
        }
    }

    /**
     * Callers must check for RESULT_FIRST_USER rather than RESULT_OK and read the decoded text
     * from the "content" extra; finishing stops after the first scan.
     */
    override fun handleResult(rawResult: Result) {

        val data = Intent()
        data.putExtra("content", rawResult.text)
        setResult(Activity.RESULT_FIRST_USER, data)
        finish()
    }

}
