// Stand-in for the sound site, which can't be had here: a small HTTP server on 127.0.0.1 that serves,
// from a data folder with one sub-folder per country (each file in it a sound, titled by its name):
//   /index/<country>/?page=N       that country's sounds,
//   /search/?page=N&name=Q         every sound whose title contains Q, ignoring case,
//   /media/sounds/<country>/<file> the sound files the pages link to.
// Pages hold PAGE_SIZE rows in the HTML shape that the app scrapes; a page past the last answers 404.
// start() also routes https requests for the site's address to this server (a java.net.URL handler,
// installed once per JVM); requests for any other https address fail.
package stubs.site

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLDecoder
import java.net.URLEncoder
import java.net.URLStreamHandler

object SoundSite {
    const val PAGE_SIZE = 20
    const val HOST = "www.myinstants.com"
    private const val PORT_PROPERTY = "soundsite.port"

    private var server: HttpServer? = null

    fun start(data: File) {
        stop()
        val started = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        started.createContext("/") { exchange -> exchange.use { handle(it, data) } }
        started.start()
        server = started
        System.setProperty(PORT_PROPERTY, started.address.port.toString())
        route()
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun route() {
        try {
            URL.setURLStreamHandlerFactory { protocol ->
                if (protocol != "https") null else object : URLStreamHandler() {
                    override fun openConnection(url: URL): URLConnection {
                        if (url.host != HOST) throw IOException("${url.host} is not reachable here")
                        val port = System.getProperty(PORT_PROPERTY).toInt()
                        return URL("http", "127.0.0.1", port, url.file).openConnection()
                    }
                }
            }
        } catch (alreadyRouted: Error) {
        }
    }

    private fun handle(exchange: HttpExchange, data: File) {
        val path = exchange.requestURI.path
        val query = (exchange.requestURI.rawQuery ?: "").split("&").associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
        val page = query["page"]?.toIntOrNull() ?: 1
        val body = when {
            path.startsWith("/index/") -> page(sounds(File(data, path.removePrefix("/index/").trim('/'))), page)
            path == "/search/" -> page(
                data.listFiles().orEmpty().sorted().flatMap { sounds(it) }
                    .filter { it.nameWithoutExtension.contains(query["name"].orEmpty(), true) },
                page
            )
            path.startsWith("/media/sounds/") ->
                File(data, path.removePrefix("/media/sounds/")).takeIf { it.isFile }?.readBytes()
            else -> null
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1)
        } else {
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.write(body)
        }
    }

    private fun sounds(country: File): List<File> = country.listFiles().orEmpty().filter { it.isFile }.sorted()

    private fun page(sounds: List<File>, page: Int): ByteArray? {
        val rows = sounds.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
        if (rows.isEmpty() && page > 1) return null
        return rows.joinToString("\n", "<html><body>\n", "\n</body></html>") {
            val link = "/media/sounds/${it.parentFile.name}/" + URLEncoder.encode(it.name, "UTF-8").replace("+", "%20")
            val title = it.nameWithoutExtension.replace("&", "&amp;").replace("<", "&lt;")
            "<div class=\"instant\"><button class=\"small-button\" onmousedown=\"play('$link')\"></button>" +
                "<a class=\"instant-link\" href=\"#\">$title</a></div>"
        }.toByteArray()
    }
}
