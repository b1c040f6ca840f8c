/*
 * Exposes to JavaScript a method that downloads an image over HTTP and stores it in the device's
 * shared image collection through MediaStore. Each call checks the URL on the calling thread, then
 * queues the work on one background thread, so saves run one at a time in call order. The worker
 * opens the connection, picks a MIME type, file name and album path, inserts a MediaStore row,
 * streams the body into it and, on Android Q and later, clears the pending flag. Any failure
 * deletes the inserted row and rejects the promise.
 */
package com.torralia.app.media

import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class YuimiraiPhotoLibraryModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  /**
   * A single worker makes concurrent calls queue up instead of competing. It lives as long as the
   * module and is stopped in invalidate.
   */
  private val executor: ExecutorService = Executors.newSingleThreadExecutor()

  override fun getName(): String = MODULE_NAME

  override fun invalidate() {
    // shutdownNow interrupts a running save and drops any queued ones.
    executor.shutdownNow()
    super.invalidate()
  }

  @ReactMethod
  fun saveImageFromUrl(
    url: String,
    albumName: String?,
    fileName: String?,
    promise: Promise,
  ) {
    val normalizedUrl = url.trim()
    // Only a blank URL is rejected up front. A malformed URL fails later inside the worker and
    // reaches the catch block.
    if (normalizedUrl.isEmpty()) {
      promise.reject(ERROR_INVALID_URL, "图片地址为空")
      return
    }

    executor.execute {
      var connection: HttpURLConnection? = null
      var pendingUri: Uri? = null
      var outputStream: OutputStream? = null

      try {
        connection = openConnection(normalizedUrl)
        val responseCode = connection.responseCode
        // Any status outside 200 to 299, such as 404, becomes an IOException that the catch below
        // handles.
        if (responseCode !in 200..299) {
          throw IOException("下载图片失败，HTTP $responseCode")
        }

        val mimeType = resolveMimeType(connection.contentType, normalizedUrl)
        val displayName = resolveDisplayName(normalizedUrl, fileName, mimeType)
        val relativeAlbumPath = buildRelativeAlbumPath(albumName)
        val resolver = reactApplicationContext.contentResolver
        val values = ContentValues().apply {
          put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
          put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativeAlbumPath)
            // Keep the entry hidden from other apps until the file is fully written.
            put(MediaStore.MediaColumns.IS_PENDING, 1)
          }
        }

        // Q and later name the primary external volume explicitly. Older versions use the legacy
        // URI, and because RELATIVE_PATH is set only on Q and later, the album path is not applied
        // there.
        val collection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
          MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }

        val insertedUri = resolver.insert(collection, values)
          ?: throw IOException("创建系统相册条目失败")
        // This is recorded only after a successful insert, so the catch block deletes exactly the
        // row this call created.
        pendingUri = insertedUri

        connection.inputStream.buffered().use { inputStream ->
          val output = resolver.openOutputStream(insertedUri)
            ?: throw IOException("打开系统相册输出流失败")
          outputStream = output
          inputStream.copyTo(output)
          // Closing here flushes the write before the pending flag is cleared. The close in
          // finally covers the path where copying fails.
          output.close()
        }

        // Clearing IS_PENDING is what makes the image visible. Before Q the row is visible from
        // the insert onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          val publishedValues = ContentValues().apply {
            put(MediaStore.MediaColumns.IS_PENDING, 0)
          }
          resolver.update(insertedUri, publishedValues, null, null)
        }

        val result = Arguments.createMap().apply {
          putBoolean("success", true)
          putString("message", "图片已保存到系统相册")
          putString("uri", insertedUri.toString())
          putString("displayName", displayName)
          putString("mimeType", mimeType)
          putString("albumPath", relativeAlbumPath)
        }
        promise.resolve(result)
      } catch (error: Exception) {
        // Remove the half-written entry so no broken image is left in the gallery.
        pendingUri?.let { uri ->
          runCatching { reactApplicationContext.contentResolver.delete(uri, null, null) }
        }
        // A null exception message is sent as an empty string.
        promise.reject(ERROR_SAVE_FAILED, error.message.orEmpty(), error)
      } finally {
        // This runs on both success and failure. runCatching keeps a failing close from replacing
        // the result already sent.
        runCatching { outputStream?.close() }
        connection?.disconnect()
      }
    }
  }

  private fun openConnection(url: String): HttpURLConnection {
    val connection = (URL(url).openConnection() as HttpURLConnection).apply {
      connectTimeout = CONNECT_TIMEOUT_MS
      readTimeout = READ_TIMEOUT_MS
      instanceFollowRedirects = true
      requestMethod = "GET"
      doInput = true
    }
    connection.connect()
    return connection
  }

  private fun resolveMimeType(rawMimeType: String?, url: String): String {
    // A header such as "image/PNG; charset=x" becomes "image/png". A non-image type such as
    // "text/html" falls through to the guess from the URL.
    val normalizedMimeType = rawMimeType
      ?.substringBefore(";")
      ?.trim()
      ?.lowercase(Locale.ROOT)

    if (!normalizedMimeType.isNullOrBlank() && normalizedMimeType.startsWith("image/")) {
      return normalizedMimeType
    }

    // The guess uses the URL's ending, so ".gif" gives image/gif. No guess, or a non-image guess,
    // ends in image/jpeg.
    val inferredMimeType = URLConnection.guessContentTypeFromName(url)
      ?.lowercase(Locale.ROOT)
    if (!inferredMimeType.isNullOrBlank() && inferredMimeType.startsWith("image/")) {
      return inferredMimeType
    }

    return DEFAULT_MIME_TYPE
  }

  private fun resolveDisplayName(
    url: String,
    requestedFileName: String?,
    mimeType: String,
  ): String {
    // The name comes from the trimmed requested name first, then the last URL path segment, then
    // the current time in milliseconds.
    val candidateName = requestedFileName
      ?.trim()
      ?.takeIf { it.isNotEmpty() }
      ?: Uri.parse(url).lastPathSegment
        ?.substringAfterLast('/')
        ?.takeIf { it.isNotBlank() }
      ?: "${System.currentTimeMillis()}"

    val safeName = sanitizeFileName(candidateName)
    val extension = extensionForMimeType(mimeType)
    // The extension follows the resolved MIME type, not the name. "cat.png" with image/jpeg
    // becomes "cat.png.jpg", while "Cat.JPG" with image/jpeg stays unchanged.
    return if (safeName.lowercase(Locale.ROOT).endsWith(".$extension")) {
      safeName
    } else {
      "$safeName.$extension"
    }
  }

  private fun buildRelativeAlbumPath(albumName: String?): String {
    val safeAlbumName = sanitizePathSegment(albumName.orEmpty())
    return "${Environment.DIRECTORY_PICTURES}/$safeAlbumName"
  }

  private fun sanitizeFileName(value: String): String {
    // Separators, reserved characters and control characters become underscores, then surrounding
    // dots and spaces are stripped. A name like ".." ends up blank and falls back to a timestamp.
    val sanitized = value.replace(Regex("[\\\\/:*?\"<>|\\p{Cntrl}]"), "_").trim().trim('.', ' ')
    return if (sanitized.isBlank()) "${System.currentTimeMillis()}" else sanitized
  }

  private fun sanitizePathSegment(value: String): String {
    val sanitized = value.replace(Regex("[\\\\/:*?\"<>|\\p{Cntrl}]"), "_").trim().trim('.', ' ')
    // A null, empty or fully stripped album name becomes the default, giving "Pictures/Yuimirai".
    return if (sanitized.isBlank()) DEFAULT_ALBUM_NAME else sanitized
  }

  private fun extensionForMimeType(mimeType: String): String {
    // Any other type, including image/jpeg and unknown types, maps to jpg.
    return when (mimeType.lowercase(Locale.ROOT)) {
      "image/png" -> "png"
      "image/gif" -> "gif"
      "image/webp" -> "webp"
      "image/heic" -> "heic"
      "image/heif" -> "heif"
      else -> "jpg"
    }
  }

  companion object {
    private const val MODULE_NAME = "YuimiraiPhotoLibrary"
    private const val ERROR_INVALID_URL = "E_INVALID_URL"
    private const val ERROR_SAVE_FAILED = "E_SAVE_IMAGE_FAILED"
    private const val DEFAULT_MIME_TYPE = "image/jpeg"
    private const val DEFAULT_ALBUM_NAME = "Yuimirai"
    /**
     * Timeouts are in milliseconds: 15 seconds to connect and 30 seconds waiting for data on each
     * read.
     */
    private const val CONNECT_TIMEOUT_MS = 15_000
    private const val READ_TIMEOUT_MS = 30_000
  }
}
