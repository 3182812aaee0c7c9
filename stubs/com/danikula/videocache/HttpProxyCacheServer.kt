// Stand-in for AndroidVideoCache's HttpProxyCacheServer (not served): a small local caching proxy on
// 127.0.0.1. A request to the proxy's URL fetches the sound once into the app's cache folder while
// serving it; once the file is complete, getProxyUrl answers the cached file's URI.
package com.danikula.videocache

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import kotlin.concurrent.thread

class HttpProxyCacheServer(context: Context) {

    private val cacheDir = File(context.cacheDir, "video-cache").apply { mkdirs() }

    private val server: ServerSocket by lazy {
        ServerSocket(0, 16, InetAddress.getByName("127.0.0.1")).also { socket ->
            thread(isDaemon = true) {
                while (!socket.isClosed) {
                    val client = socket.accept()
                    thread(isDaemon = true) { serve(client) }
                }
            }
        }
    }

    fun isCached(url: String): Boolean = cacheFile(url).exists()

    fun getProxyUrl(url: String): String =
        if (isCached(url)) Uri.fromFile(cacheFile(url)).toString()
        else "http://127.0.0.1:${server.localPort}/" + URLEncoder.encode(url, "UTF-8")

    /**
     * This stub names the file by the URL's SHA-1 hex with no extension, whereas the library's
     * default names it by an MD5 of the URL plus its extension.
     */
    private fun cacheFile(url: String): File {
        val digest = MessageDigest.getInstance("SHA-1").digest(url.toByteArray())
        return File(cacheDir, digest.joinToString("") { "%02x".format(it) })
    }

    /**
     * Reads only the request line and always answers 200 with the whole file, whereas the
     * library's proxy also serves Range requests as partial content.
     */
    private fun serve(client: Socket): Unit = client.use {
        val requestLine = it.getInputStream().bufferedReader().readLine() ?: return
        val url = URLDecoder.decode(requestLine.split(" ")[1].removePrefix("/"), "UTF-8")
        val out = it.getOutputStream()
        val file = cacheFile(url)
        try {
            if (file.exists()) {
                out.write(HEADER_OK.toByteArray())
                file.inputStream().use { input -> input.copyTo(out) }
                return
            }
            URL(url).openStream().use { input ->
                out.write(HEADER_OK.toByteArray())
                val part = File.createTempFile("part", null, cacheDir)
                part.outputStream().use { cache ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        cache.write(buffer, 0, read)
                        out.write(buffer, 0, read)
                    }
                }
                part.renameTo(file)
            }
        } catch (e: IOException) {
            out.write("HTTP/1.1 502 Bad Gateway\r\nConnection: close\r\n\r\n".toByteArray())
        }
    }

    private companion object {
        const val HEADER_OK = "HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nConnection: close\r\n\r\n"
    }
}
