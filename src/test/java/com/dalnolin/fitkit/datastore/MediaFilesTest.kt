package com.dalnolin.fitkit.datastore

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.content.ContentUris
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.File
import java.util.Random

@RunWith(RobolectricTestRunner::class)
class MediaFilesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun movedFileIsCopiedIntoMediaStoreAndItsGalleryPathReturned() {
        val file = File(context.cacheDir, "run.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        assertEquals(MediaFiles.getImageDir() + "run.jpg", MediaFiles.moveToMediaStore(context, file.path, false))
        assertTrue(file.exists())

        val images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        val columns = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.MIME_TYPE)
        context.contentResolver.query(images, columns, null, null, null)!!.use { c ->
            assertTrue(c.moveToFirst())
            assertEquals("DCIM/AISkipping/Image", c.getString(1).trimEnd('/'))
            assertEquals("image/jpeg", c.getString(2))
            val uri = ContentUris.withAppendedId(images, c.getLong(0))
            assertArrayEquals(byteArrayOf(1, 2, 3), context.contentResolver.openInputStream(uri)!!.readBytes())
        }
    }

    @Test
    fun copyToUriFailsWithoutUriOrSource() {
        assertFalse(MediaFiles.copyFileToUri(context, "/missing.mp4", null))
        val uri = MediaFiles.insertMediaUri(context, true, "run.mp4")
        assertFalse(MediaFiles.copyFileToUri(context, "/missing.mp4", uri))
    }

    @Test
    fun deletedFileIsBroadcastThroughTheFileProviderAndRescanned() {
        // FileProvider caches its roots statically; Robolectric gives each test new storage dirs.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<Any, Any>())
        val file = File(Environment.getExternalStorageDirectory(), "a.mp4").apply { writeText("v") }
        assertTrue(MediaFiles.deleteMediaFile(context, file.path))
        assertFalse(MediaFiles.fileExists(file.path))
        val intent = shadowOf(context).broadcastIntents.single()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, intent.action)
        assertEquals("com.vallelia.ropeskipping.fileprovider", intent.data!!.authority)
        assertEquals(listOf(file.path), ShadowMediaScannerConnection.getSavedPaths().toList())
    }

    @Test
    fun fileNameIsTheLastPathPart() {
        assertEquals("b.jpg", MediaFiles.getFileName("/a/b.jpg"))
        assertEquals("", MediaFiles.getFileName("/a/b/"))
        assertEquals("", MediaFiles.getFileName(null))
    }

    @Test
    fun clearDirectoryDeletesFilesAndEmptyFoldersOnly() {
        val dir = File(context.cacheDir, "clear")
        File(dir, "full").mkdirs()
        File(dir, "full/x.txt").writeText("x")
        File(dir, "empty").mkdirs()
        File(dir, "y.txt").writeText("y")
        MediaFiles.clearDirectory(dir)
        assertEquals(listOf("full"), dir.list()!!.toList())
        MediaFiles.clearDirectory(null)
    }

    @Test
    fun fileSizeOfMissingFileIsZero() {
        val file = File(context.cacheDir, "size.bin")
        assertEquals(0L, FileSizes.getFileSize(file))
        file.writeBytes(ByteArray(5))
        assertEquals(5L, FileSizes.getFileSize(file))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun bitmapIsSavedToThePath() {
        val path = File(context.cacheDir, "share.png").path
        BitmapSaver.saveBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565), path, Bitmap.CompressFormat.PNG)
        fun saved() = File(path).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertEquals(40, saved().width)
        assertEquals(30, saved().height)
        // Noise stays above 2MB as a lossless PNG at every quality: it is saved all the same.
        val random = Random(1)
        val noise = Bitmap.createBitmap(IntArray(900 * 900) { random.nextInt() }, 900, 900, Bitmap.Config.ARGB_8888)
        BitmapSaver.saveBitmap(noise, path, Bitmap.CompressFormat.PNG)
        assertEquals(900, saved()!!.width)
    }
}
