package com.mirero.store.huixiang.zxing.activity

import android.content.Intent
import android.hardware.Camera
import android.view.SurfaceHolder
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import kotlinx.android.synthetic.main.activity_capture.*

/**
 * Reads a QR code from the camera preview and returns its text as "qr_scan_result" with result
 * code 161, which MainActivity expects. Without a camera the prompt stays on screen.
 */
class CaptureActivity : BaseActivity(), SurfaceHolder.Callback, Camera.PreviewCallback {
    private var camera: Camera? = null
    private var previewSize: Camera.Size? = null
    private val reader = QRCodeReader()

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1, "扫一扫")
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_capture
    }

    override fun initView() {
        sv_preview.holder.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // open() throws when the camera cannot be had, and gives null when there is no back one.
        val c = try {
            Camera.open()
        } catch (e: RuntimeException) {
            null
        }
        if (c == null) {
            return
        }
        camera = c
        try {
            previewSize = c.parameters.previewSize
            c.setDisplayOrientation(90)
            c.setPreviewDisplay(holder)
            c.startPreview()
            c.setOneShotPreviewCallback(this)
        } catch (e: Exception) {
            releaseCamera()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        releaseCamera()
    }

    // One frame at a time: the next one is asked for only after this one failed to decode.
    override fun onPreviewFrame(data: ByteArray, c: Camera) {
        val size = previewSize ?: return
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        try {
            val result = reader.decode(BinaryBitmap(HybridBinarizer(source)))
            releaseCamera()
            setResult(161, Intent().putExtra("qr_scan_result", result.text))
            finish()
        } catch (e: ReaderException) {
            c.setOneShotPreviewCallback(this)
        } finally {
            reader.reset()
        }
    }

    private fun releaseCamera() {
        camera?.setPreviewCallback(null)
        camera?.stopPreview()
        camera?.release()
        camera = null
    }
}
