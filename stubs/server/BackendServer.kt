/*
 * Stand-in for the app's backend server, which can't be had here: a small working HTTP server on the
 * JDK's com.sun.net.httpserver with real state in memory (users, follows, stories, likes, reports) and
 * uploaded files in the folder it is given. It starts empty and answers exactly the routes the app calls.
 * The tests and the README's start command run it on 127.0.0.1 and point the app's setting
 * (system property app.server) at it.
 */
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.util.concurrent.Executors

class BackendServer(val uploadDir: File) {

    class User(val email: String, var firstname: String, var lastname: String, var username: String, var profile: String = "")

    class Story(val storyId: Long, val url: String, val email: String, var likesCount: Long = 0)

    class Report(val storyId: String, val reason: String)

    private class HttpError(val status: Int, message: String) : Exception(message)

    val users = LinkedHashMap<String, User>()
    val follows = HashMap<String, LinkedHashSet<String>>()
    val stories = ArrayList<Story>()
    val likes = HashMap<String, LinkedHashSet<String>>()
    val reports = ArrayList<Report>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl = "http://127.0.0.1:${server.address.port}"

    fun start(): BackendServer {
        File(uploadDir, "dp").mkdirs()
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange ->
            try {
                val (type, body) = synchronized(this) { route(exchange) }
                exchange.responseHeaders.add("Content-Type", type)
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            } catch (e: HttpError) {
                val body = JSONObject().put("error", e.message).toString().toByteArray()
                exchange.sendResponseHeaders(e.status, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun route(exchange: HttpExchange): Pair<String, ByteArray> {
        val method = exchange.requestMethod
        val path = exchange.requestURI.rawPath.split("/").drop(1).map { URLDecoder.decode(it, "UTF-8") }
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        fun param(name: String) = query[name] ?: throw HttpError(400, "missing $name")
        fun user(email: String) = users[email] ?: throw HttpError(404, "no user $email")
        val answer: Any = when {
            method == "GET" && path[0] == "login" -> {
                val email = param("email")
                users.getOrPut(email) {
                    User(email, param("firstname"), param("lastname"), "@" + email.substringBefore("@"))
                }
                JSONObject().put("email", email)
            }
            method == "POST" && path[0] == "editprofile" -> {
                val user = user(param("email"))
                user.firstname = param("firstname")
                user.lastname = param("lastname")
                user.username = param("username")
                JSONObject().put("email", user.email)
            }
            method == "GET" && path[0] == "takelist" && path.size == 2 -> {
                val user = user(path[1])
                JSONObject().put("username", user.username).put("firstname", user.firstname)
                    .put("lastname", user.lastname).put("profile", user.profile)
                    .put("Following", follows[user.email]?.size ?: 0)
                    .put("Followers", followers(user.email))
                    .put("Likes", stories.filter { it.email == user.email }.sumOf { it.likesCount })
            }
            method == "GET" && path[0] == "uploads" -> {
                val file = File(uploadDir, path.drop(1).joinToString("/"))
                if (!file.isFile || !file.canonicalPath.startsWith(uploadDir.canonicalPath)) throw HttpError(404, "no file")
                return "application/octet-stream" to file.readBytes()
            }
            method == "GET" && path.take(2) == listOf("story", "follow") && path.size == 3 ->
                JSONArray(follows[path[2]]?.toList() ?: emptyList<String>())
            method == "POST" && path.take(2) == listOf("story", "follow") -> {
                val followed = follows.getOrPut(param("email1")) { LinkedHashSet() }
                val email2 = param("email2")
                if (!followed.remove(email2)) followed.add(email2)
                JSONObject().put("followers", followers(email2))
            }
            method == "GET" && path.take(2) == listOf("story", "list") && path.size == 3 ->
                JSONArray(stories.filter { it.email == path[2] }.map { storyJson(it) })
            method == "GET" && path.take(2) == listOf("story", "addlike") && path.size == 3 ->
                JSONArray(likes[path[2]]?.toList() ?: emptyList<String>())
            method == "POST" && path.take(2) == listOf("story", "addlike") -> {
                val storyId = param("storyId")
                val liked = likes.getOrPut(param("email")) { LinkedHashSet() }
                if (!liked.remove(storyId)) liked.add(storyId)
                stories.find { it.storyId.toString() == storyId }?.likesCount = param("likes").toLong()
                JSONObject().put("storyId", storyId).put("liked", liked.contains(storyId))
            }
            method == "POST" && path.take(2) == listOf("story", "report") -> {
                reports.add(Report(param("storyid"), param("reportdesc")))
                JSONObject().put("reports", reports.size)
            }
            method == "POST" && path.take(2) == listOf("story", "upload") -> {
                val user = user(param("email"))
                val name = saveUpload(exchange, "upload", uploadDir)
                val story = Story((stories.maxOfOrNull { it.storyId } ?: 0) + 1, "$baseUrl/uploads/$name", user.email)
                stories.add(story)
                storyJson(story)
            }
            method == "POST" && path[0] == "profilepic" -> {
                val user = user(param("email"))
                user.profile = saveUpload(exchange, "myFile", File(uploadDir, "dp"))
                JSONObject().put("profile", user.profile)
            }
            else -> throw HttpError(404, "no route $method ${exchange.requestURI}")
        }
        return "application/json" to answer.toString().toByteArray()
    }

    private fun followers(email: String) = follows.values.count { email in it }

    private fun storyJson(story: Story): JSONObject {
        val user = users[story.email]
        return JSONObject().put("storyId", story.storyId).put("storyUrl", story.url).put("storyThumbUrl", story.url)
            .put("storyDescription", "").put("musicCoverTitle", "").put("musicCoverImageLink", "")
            .put("userId", story.email).put("userProfilePicUrl", "$baseUrl/uploads/dp/${user?.profile ?: ""}")
            .put("userName", user?.username ?: story.email).put("likesCount", story.likesCount)
            .put("commentsCount", 0).put("contentWarning", "").put("email", story.email)
    }

    /** Saves the multipart file part [field] into [dir] under a new name, and returns that name. */
    private fun saveUpload(exchange: HttpExchange, field: String, dir: File): String {
        val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
        if (boundary.isNullOrEmpty()) throw HttpError(400, "not multipart")
        val body = exchange.requestBody.readBytes()
        val text = String(body, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary").drop(1)) {
            val headerEnd = part.indexOf("\r\n\r\n")
            if (headerEnd < 0) continue
            val headers = part.substring(0, headerEnd)
            if (!headers.contains("name=\"$field\"")) continue
            val fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: field
            val content = part.substring(headerEnd + 4, part.length - 2).toByteArray(Charsets.ISO_8859_1)
            val name = "${System.nanoTime()}_${File(fileName).name}"
            File(dir, name).writeBytes(content)
            return name
        }
        throw HttpError(400, "no part $field")
    }

    companion object {
        private var shared: BackendServer? = null

        /** One server for the whole JVM, with the app's setting pointed at it. */
        @Synchronized
        fun shared(): BackendServer {
            val running = shared ?: BackendServer(Files.createTempDirectory("uploads").toFile()).start().also { shared = it }
            System.setProperty("app.server", running.baseUrl)
            return running
        }
    }
}
