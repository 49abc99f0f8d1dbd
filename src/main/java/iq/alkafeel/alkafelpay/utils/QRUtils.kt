/*
 * Draws a string as a QR code bitmap. ZXing encodes the string into a bit matrix, and each set
 * module becomes a black pixel and each clear one a white pixel. Any failure is logged and
 * reported, and the function returns null. The default size is a square three quarters of the
 * screen width.
 */
package iq.alkafeel.alkafelpay.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import iq.alkafeel.common.DensityUtils

object QRUtils {

    // Default QR size: three quarters of the screen width, square
    private val width = DensityUtils.screenWidth()*3/4
    /**
     * Computed once, when the object is first used.
     */
    private val height = width

    suspend fun create(
        string:String,
        width:Int = QRUtils.width,
        height:Int = QRUtils.height
    ): Bitmap? {

        val writer = QRCodeWriter()
        return try {
            val bitMatrix: BitMatrix = writer.encode(string, BarcodeFormat.QR_CODE, width, height)
            // The bitmap takes the matrix's own size rather than the requested width and height.
            val w = bitMatrix.width
            val h = bitMatrix.height
            // Pixels are stored row by row at index y*w+x; with w=300, pixel (5,2) sits at 605.
            val pixels = IntArray(w * h)
            for (y in 0 until h) {
                val offset = y * w
                for (x in 0 until w) {
                    pixels[offset + x] = if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            bmp.setPixels(pixels, 0, w, 0, 0, w, h)
            bmp
        } catch (e: Exception) {
            e.printStackTrace()
            CrashUtils.logCrash(e)
            null
        }
    }

}
