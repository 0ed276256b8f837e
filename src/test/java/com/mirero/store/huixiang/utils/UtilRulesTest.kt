/*
 * Tests the phone-number rule of RegularUtil, the content type that HXModel.saveImage gives an
 * upload part, and UpLoadImageUtil's batch upload through HXPresent to the server that AppTest
 * provides. upload writes the requested files into cacheDir and groups them into UpLoadImageData.
 * It then starts the task and waits for its result. It also asserts that the listener ran exactly
 * once, on the main looper, and received the same list it was given.
 */
package com.mirero.store.huixiang.utils

import android.content.Context
import android.content.ContextWrapper
import android.os.Looper
import com.mirero.store.huixiang.AppTest
import com.mirero.store.huixiang.bean.UpLoadImageData
import com.mirero.store.huixiang.bean.UpLoadImageList
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.model.HXModel
import com.mirero.store.huixiang.net.present.HXPresent
import okhttp3.MultipartBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/** The rules jobs rest on: the phone check of sign-up and forms, and the image upload before a submit. */
class UtilRulesTest : AppTest() {

    private class TestView(base: Context) : ContextWrapper(base), HXContract.View {
        override fun onSuccess(flag: String?, data: Any?) {}
        override fun onFailed(errorMsg: String?, isRefreshList: Boolean) {}
        override fun onNetError(isRefreshList: Boolean) {}
    }

    @Test
    fun phoneRule() {
        listOf("13800000001", "14712345678", "19999999999").forEach { assertTrue(it, RegularUtil.isChinaPhoneLegal(it)) }
        // The rejected cases are the empty string, 10 and 12 digits, a second digit of 2, a first
        // digit of 2, a letter, and a leading space.
        listOf("", "1380000000", "138000000012", "12800000001", "23800000001", "1380000000a", " 13800000001")
            .forEach { assertFalse(it, RegularUtil.isChinaPhoneLegal(it)) }
    }

    /** Uploads [groups] (file sizes per image; 0 = an empty file the server refuses) and waits for the one result. */
    private fun upload(vararg groups: IntArray): Pair<Boolean, List<UpLoadImageData>> {
        val view = TestView(app)
        val sources = ArrayList<UpLoadImageData>()
        groups.forEachIndexed { i, sizes ->
            val images = ArrayList<UpLoadImageList>()
            sizes.forEachIndexed { j, size ->
                val f = File(view.cacheDir, "img$i$j.png")
                // The bytes are offset by the group index, so files of the same size in different
                // groups differ; a size of 0 gives an empty file.
                f.writeBytes(ByteArray(size) { (it + i).toByte() })
                images.add(UpLoadImageList(f.path))
            }
            // The type is i+1, so two groups give types 1 and 2, which
            // uploadFillsEveryNetPathInOrder checks.
            sources.add(UpLoadImageData(images, i + 1, "图片"))
        }
        var result: Pair<Boolean, List<UpLoadImageData>>? = null
        var calls = 0
        val task = UpLoadImageUtil(view, HXPresent(view))
        task.setOnUploadImageResultListener { isSuccess, list ->
            assertSame(Looper.getMainLooper(), Looper.myLooper())
            calls++
            result = isSuccess to list
        }
        task.addImagesToSources(sources)
        task.start()
        waitUntil { result != null }
        // Idling after the first result runs anything still posted, so a late second callback
        // would raise calls above 1.
        idle()
        assertEquals(1, calls)
        // The result is the very list passed to addImagesToSources, so netPath is filled in place.
        assertSame(sources, result!!.second)
        return result!!
    }

    @Test
    fun uploadFillsEveryNetPathInOrder() {
        val (isSuccess, list) = upload(intArrayOf(10, 20), intArrayOf(30))
        assertTrue(isSuccess)
        assertEquals(listOf(1, 2), list.map { it.type })
        val urls = list.flatMap { group -> group.imageList.map { it.netPath } }
        // The three files go up in order and get upload/1 to 3, so group 0's second image, of 20
        // bytes, is upload/2.png.
        assertEquals(listOf("upload/1.png", "upload/2.png", "upload/3.png").map { "http://127.0.0.1:18080/$it" }, urls)
        assertEquals(20, server.state.uploads["upload/2.png"]!!.size)
    }

    @Test
    fun uploadTypesAPictureByWhatFollowsTheLastDotOfItsName() {
        // "photo.v2.png" gives "png" after its last dot and so image/png; "photo" has no dot and
        // no content type.
        val types = listOf("photo.v2.png", "photo").map { name ->
            val file = File(app.cacheDir, name).apply { writeBytes(ByteArray(10)) }
            (HXModel().saveImage(file).request().body() as MultipartBody).part(0).body().contentType()?.toString()
        }
        assertEquals(listOf("image/png", null), types)
    }

    @Test
    fun failedUploadInTheMiddleFailsTheWhole() {
        // Group 0's file uploads, group 1's empty file is refused, and its 30-byte file is never
        // sent, so its netPath stays "" and the server holds one upload.
        val (isSuccess, list) = upload(intArrayOf(10), intArrayOf(0, 30))
        assertFalse(isSuccess)
        assertEquals("", list[1].imageList[1].netPath)
        assertEquals(1, server.state.uploads.size)
    }
}
