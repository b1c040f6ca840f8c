/*
 * Tests YuimiraiPhotoLibraryModule against a loopback HTTP server and Robolectric's MediaStore.
 * Each test fills served with paths mapped to a content type and bytes, and calls saveImageFromUrl
 * through save. It then checks the resolved map, the gallery row and the stored bytes, or else the
 * rejection code and an empty gallery. setUp must run first, since it starts the server and
 * fetches the module from the app's host.
 */
package com.torralia.app.media

import android.net.Uri
import android.provider.MediaStore
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.sun.net.httpserver.HttpServer
import com.torralia.app.JsPromise
import java.io.IOException
import java.io.OutputStream
import java.net.InetSocketAddress
import java.util.concurrent.RejectedExecutionException
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class YuimiraiPhotoLibraryModuleTest {
  /**
   * The same bytes are served as png, webp, gif and octet-stream, so the expected mime types
   * cannot come from the content.
   */
  private val image = byteArrayOf(0x89.toByte(), 0x50, 0x4e, 0x47, 1, 2, 3, 4)
  /**
   * Maps each request path to a Content-Type and a body; a path not in the map gets an empty
   * text/plain body.
   */
  private val served = HashMap<String, Pair<String, ByteArray>>()
  /**
   * Port 0 lets the system pick a free port, which url reads back from server.address; a backlog
   * of 0 means the system default.
   */
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
  private lateinit var host: ReactHost
  private lateinit var module: YuimiraiPhotoLibraryModule

  @Before
  fun setUp() {
    server.createContext("/") { exchange ->
      val (type, body) = served[exchange.requestURI.path] ?: ("text/plain" to ByteArray(0))
      exchange.responseHeaders.add("Content-Type", type)
      // An empty body is answered with 404 and length -1, which sends no body, so a path served
      // with an empty array also reads as missing.
      exchange.sendResponseHeaders(if (body.isEmpty()) 404 else 200, if (body.isEmpty()) -1 else body.size.toLong())
      exchange.responseBody.use { it.write(body) }
    }
    server.start()
    host = (RuntimeEnvironment.getApplication() as ReactApplication).reactHost
    module = host.getNativeModule("YuimiraiPhotoLibrary") as YuimiraiPhotoLibraryModule
  }

  @After
  fun tearDown() {
    // A delay of 0 stops the server without waiting for open exchanges.
    server.stop(0)
  }

  private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

  /**
   * Waits at most 60 seconds, through JsPromise.await, for the module to settle.
   */
  private fun save(path: String, album: String?, name: String?): JsPromise =
    JsPromise().also { module.saveImageFromUrl(url(path), album, name, it) }.await()

  /**
   * Counts every row in the images collection; !! fails the test if the query gives null.
   */
  private fun galleryCount(): Int =
    resolver().query(collection(), null, null, null, null)!!.use { it.count }

  private fun resolver() = RuntimeEnvironment.getApplication().contentResolver

  /**
   * galleryCount uses this collection, and the failure test builds its first row's Uri from it.
   */
  private fun collection(): Uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)

  @Test
  fun savesServedImageIntoGallery() {
    served["/img/photo.png"] = "image/png" to image

    val promise = save("/img/photo.png", "Looks", "look")

    // The uri is read first because the row id is not known in advance; the map must then match
    // exactly, so an extra or missing key fails.
    val uri = promise.value!!["uri"] as String
    assertTrue(uri, uri.startsWith("content://media/"))
    assertEquals(
      mapOf(
        "success" to true,
        "message" to "图片已保存到系统相册",
        "uri" to uri,
        "displayName" to "look.png",
        "mimeType" to "image/png",
        "albumPath" to "Pictures/Looks",
      ),
      promise.value,
    )
    // IS_PENDING must read 0, so the saved row is left visible rather than pending.
    val projection = arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.IS_PENDING)
    resolver().query(Uri.parse(uri), projection, null, null, null)!!.use {
      assertTrue(it.moveToFirst())
      assertEquals("look.png", it.getString(0))
      assertEquals(0, it.getInt(1))
    }
    // The stored bytes must equal the served ones, byte for byte.
    assertArrayEquals(image, resolver().openInputStream(Uri.parse(uri))!!.use { it.readBytes() })
  }

  @Test
  fun namesTypesAndAlbumsFollowTheRules() {
    served["/photos/look one.webp"] = "image/webp" to image
    served["/photos/coat.gif"] = "text/plain" to image
    served["/"] = "application/octet-stream" to image

    // The path is requested with %20, so getting "look one.webp" with no name given shows the name
    // comes from the decoded URL path. The slash in the album becomes an underscore under
    // Pictures.
    val fromUrl = save("/photos/look%20one.webp", "Looks/2026", null).value!!
    assertEquals("look one.webp", fromUrl["displayName"])
    assertEquals("image/webp", fromUrl["mimeType"])
    assertEquals("Pictures/Looks_2026", fromUrl["albumPath"])

    val guessed = save("/photos/coat.gif", " .. ", "a:b*c?d<e>f|g\"h\\i\u0001. ").value!!
    assertEquals("a_b_c_d_e_f_g_h_i_.gif", guessed["displayName"])
    assertEquals("image/gif", guessed["mimeType"])
    assertEquals("Pictures/Yuimirai", guessed["albumPath"])

    // The path / carries no file name and octet-stream is no image type, so the mime falls back to
    // image/jpeg. The blank name becomes digits plus .jpg, and a null album gives Yuimirai.
    val fallback = save("/", null, " ").value!!
    assertTrue(fallback["displayName"] as String, (fallback["displayName"] as String).matches(Regex("\\d+\\.jpg")))
    assertEquals("image/jpeg", fallback["mimeType"])
    assertEquals("Pictures/Yuimirai", fallback["albumPath"])
  }

  @Test
  fun failuresRejectAndLeaveNothingInTheGallery() {
    // Called directly rather than through save, because save would prefix the server address and
    // the URL would no longer be blank.
    val blank = JsPromise().also { module.saveImageFromUrl("  ", null, null, it) }.await()
    assertEquals("E_INVALID_URL", blank.code)

    // This path is not in served, so the server answers 404, and the rejection message must carry
    // that status.
    val missing = save("/missing.png", null, null)
    assertEquals("E_SAVE_IMAGE_FAILED", missing.code)
    assertTrue(missing.message, missing.message!!.contains("404"))
    assertEquals(0, galleryCount())

    served["/img/photo.png"] = "image/png" to image
    // The gallery is empty here, so the module's insert is expected to get row id 1; the stream
    // registered for that Uri makes every write to it throw.
    val firstEntry = collection().buildUpon().appendPath("1").build()
    shadowOf(resolver()).registerOutputStream(firstEntry, object : OutputStream() {
      override fun write(b: Int) = throw IOException("disk full")
    })
    val broken = save("/img/photo.png", null, null)
    assertEquals("E_SAVE_IMAGE_FAILED", broken.code)
    assertEquals("disk full", broken.message)
    // A count of 0 shows that the row inserted before the failing write does not remain.
    assertEquals(0, galleryCount())
  }

  @Test
  fun tornDownHostTakesNoMoreWork() {
    host.invalidate()

    // Once the host is invalidated, the call itself throws instead of rejecting the promise, so
    // nothing is awaited.
    assertThrows(RejectedExecutionException::class.java) {
      module.saveImageFromUrl(url("/img/photo.png"), null, null, JsPromise())
    }
  }
}
