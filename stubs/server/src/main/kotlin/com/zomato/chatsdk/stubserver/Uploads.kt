// Stand-in for the chat/support backend the SDK talks to over HTTP and MQTT (not to be had here): files. The
// chunked upload (initiate, one signed PUT address per part served here, completion checked against the parts'
// ETags), file downloads at signed, expiring addresses, and the map image of a shared location.
package com.zomato.chatsdk.stubserver

import com.google.gson.JsonObject
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.TreeMap
import javax.imageio.ImageIO

class StoredFile(val id: String, val userId: String, val key: String, val name: String, val contentType: String, val kind: String, val bytes: ByteArray, val parts: Int = 1) {
    /** The name the user picked, as the upload's completion entry gives it in its metadata, else the stored one. */
    fun shownName(entry: JsonObject): String = entry.objOf("metadata")?.str("display_name") ?: name
}

private class Upload(val id: String, val userId: String, val key: String, val contentType: String) {
    val parts = TreeMap<Int, ByteArray>()
    val expectedLengths = HashMap<Int, Int>()
    var file: StoredFile? = null
}

class Uploads(private val server: ChatServer) : Endpoints {

    private val uploads = HashMap<String, Upload>()
    private val files = HashMap<String, StoredFile>()

    /** How long handed-out file and part addresses stay valid. */
    var addressTtlSeconds = 3600L

    override fun routes(server: ChatServer) {
        server.route("POST", "media/upload/initiate") { initiate(it) }
        server.route("POST", "media/upload/parts") { partAddresses(it) }
        server.route("PUT", "upload/{upload}/{part}", open = true) { putPart(it) }
        server.route("GET", "files/{file}", open = true) { download(it) }
        server.route("GET", "location/image") { call ->
            val latitude = call.need(call.query["latitude"], "latitude").toDoubleOrNull() ?: throw BadRequest("latitude not a number")
            val longitude = call.need(call.query["longitude"], "longitude").toDoubleOrNull() ?: throw BadRequest("longitude not a number")
            Reply.json(obj("success" to true, "url" to mapUrl(call.base, latitude, longitude, call.query["size"])))
        }
        server.route("GET", "location/map.png", open = true) { mapImage(it) }
    }

    /** {"files": [{"key", "content_type"}]}: one upload per file, answered in the same order with the same keys. */
    private fun initiate(call: Call): Reply {
        val requested = call.json.arrOf("files").objects()
        if (requested.isEmpty()) throw BadRequest("files empty")
        val started = requested.map { file ->
            val upload = Upload(server.newId("up_"), call.user.id, call.need(file.str("key"), "key"), file.str("content_type") ?: "application/octet-stream")
            uploads[upload.id] = upload
            obj("key" to upload.key, "upload_id" to upload.id)
        }
        return Reply.json(obj("files_list" to arr(started)))
    }

    /** {"files": [{"key", "part_number", "upload_id", "content_length"}]}: a signed PUT address per part. */
    private fun partAddresses(call: Call): Reply {
        val requests = call.json.arrOf("files").objects().map { part ->
            val upload = ownUpload(call.user, part.str("upload_id"))
            if (part.str("key") != upload.key) throw BadRequest("key ${part.str("key")} is not the key of upload ${upload.id}")
            val number = part.int("part_number")?.takeIf { it > 0 } ?: throw BadRequest("part_number missing")
            part.int("content_length")?.let { upload.expectedLengths[number] = it }
            obj("part_number" to number, "url" to server.signedUrl(call.base, "upload/${upload.id}/$number", addressTtlSeconds))
        }
        return Reply.json(obj("requests" to arr(requests)))
    }

    /** The part's bytes; the ETag header (quoted MD5) is what completion must name. */
    private fun putPart(call: Call): Reply {
        val uploadId = call.params.getValue("upload")
        val number = call.params.getValue("part").toIntOrNull() ?: throw BadRequest("bad part number")
        if (!server.verifySignature(call, "upload/$uploadId/$number")) return Reply.error(403, "Bad or expired part address")
        val upload = uploads[uploadId] ?: return Reply.error(404, "Unknown upload")
        if (upload.file != null) return Reply.error(409, "Upload already completed")
        upload.expectedLengths[number]?.let { if (it != call.body.size) throw BadRequest("Part $number has ${call.body.size} bytes, $it announced") }
        upload.parts[number] = call.body
        return Reply(200, "text/plain", ByteArray(0), mapOf("ETag" to "\"${etag(call.body)}\""))
    }

    private fun download(call: Call): Reply {
        val fileId = call.params.getValue("file")
        if (!server.verifySignature(call, "files/$fileId")) return Reply.error(403, "Bad or expired file address")
        val file = files[fileId] ?: return Reply.error(404, "Unknown file")
        return Reply.bytes(file.bytes, file.contentType, mapOf("Content-Disposition" to "inline; filename=\"${file.name.replace("\"", "")}\""))
    }

    /**
     * Completes an upload named in a message or form answer (CompleteUploadedFile or AttachmentFiles): the listed
     * parts must be the uploaded ones with their ETags. Completing twice gives the same file.
     */
    fun finishUpload(user: User, entry: JsonObject): StoredFile {
        val upload = ownUpload(user, entry.str("upload_id"))
        upload.file?.let { return it }
        val listed = (entry.arrOf("parts").takeIf { it.size() > 0 } ?: entry.arrOf("uploaded_parts")).objects()
            .associate { (it.int("part_number") ?: 0) to (it.str("e_tag") ?: "") }
        if (upload.parts.isEmpty()) throw BadRequest("Upload ${upload.id} has no parts")
        if (listed.keys != upload.parts.keys) throw BadRequest("Upload ${upload.id}: parts ${listed.keys.sorted()} named, ${upload.parts.keys} uploaded")
        upload.parts.forEach { (number, bytes) ->
            if (listed[number]?.trim('"') != etag(bytes)) throw BadRequest("Upload ${upload.id}: ETag of part $number does not match")
        }
        val bytes = ByteArrayOutputStream().apply { upload.parts.values.forEach { write(it) } }.toByteArray()
        val code = entry.get("content_type")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asInt
        val mime = entry.str("content_type")?.takeIf { code == null } ?: upload.contentType
        val kind = when {
            code == 1 || (code == null && mime.startsWith("image/")) -> "image"
            code == 2 || (code == null && mime.startsWith("video/")) -> "video"
            code == 3 || (code == null && mime.startsWith("audio/")) -> "audio"
            else -> "document"
        }
        val name = entry.str("file_name") ?: entry.objOf("pdf_attributes")?.str("file_name") ?: upload.key.substringAfterLast('/')
        val file = StoredFile(server.newId("f_"), user.id, upload.key, name, upload.contentType, kind, bytes, upload.parts.size)
        files[file.id] = file
        upload.file = file
        upload.parts.clear()
        return file
    }

    /** Keeps a file given whole (the console's files); its kind by content type, as for a finished upload. */
    fun store(userId: String, name: String, contentType: String, bytes: ByteArray): StoredFile {
        val kind = listOf("image", "video", "audio").firstOrNull { contentType.startsWith("$it/") } ?: "document"
        val file = StoredFile(server.newId("f_"), userId, "console/${server.newId("k_", 6)}/$name", name, contentType, kind, bytes)
        files[file.id] = file
        return file
    }

    /** A kept file by its id (what a message's "file_id" names). */
    fun stored(fileId: String): StoredFile? = files[fileId]

    fun fileUrl(base: String, fileId: String): String {
        val file = files.getValue(fileId)
        return server.signedUrl(base, "files/$fileId", addressTtlSeconds, mapOf("name" to file.name))
    }

    fun mapUrl(base: String, latitude: Double, longitude: Double, size: String? = null): String =
        base + "location/map.png?latitude=$latitude&longitude=$longitude" + (size?.let { "&size=${ChatServer.encode(it)}" } ?: "")

    /** A copy of stored content with addresses for this base: {"file_id"} gets its "url", {"map"} its map "url". */
    fun withAddresses(content: JsonObject, base: String): JsonObject {
        val copy = content.deepCopy()
        fun visit(node: JsonObject) {
            node.str("file_id")?.let { node.remove("file_id"); node.addProperty("url", fileUrl(base, it)) }
            node.objOf("map")?.let { node.remove("map"); node.addProperty("url", mapUrl(base, it.get("latitude").asDouble, it.get("longitude").asDouble)) }
            node.entrySet().forEach { (_, value) ->
                if (value.isJsonObject) visit(value.asJsonObject)
                if (value.isJsonArray) value.asJsonArray.filter { it.isJsonObject }.forEach { visit(it.asJsonObject) }
            }
        }
        visit(copy)
        return copy
    }

    /** A drawn map tile: a grid of the surrounding 0.01° lines and a pin at the point, with its coordinates. */
    private fun mapImage(call: Call): Reply {
        val latitude = call.need(call.query["latitude"], "latitude").toDoubleOrNull() ?: throw BadRequest("latitude not a number")
        val longitude = call.need(call.query["longitude"], "longitude").toDoubleOrNull() ?: throw BadRequest("longitude not a number")
        val (width, height) = call.query["size"]?.split('x')?.mapNotNull { it.toIntOrNull() }?.takeIf { it.size == 2 }
            ?.let { it[0].coerceIn(64, 1024) to it[1].coerceIn(64, 1024) } ?: (600 to 300)
        System.setProperty("java.awt.headless", "true")
        val picture = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val g = picture.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.color = Color(0xE8, 0xEE, 0xE4)
        g.fillRect(0, 0, width, height)
        val pixelsPerDegree = width / 0.04
        g.color = Color(0xC9, 0xD3, 0xC4)
        g.stroke = BasicStroke(1f)
        val firstLon = Math.floor((longitude - 0.02) * 100) / 100
        var lon = firstLon
        while (lon <= longitude + 0.02) {
            val x = (width / 2 + (lon - longitude) * pixelsPerDegree).toInt()
            g.drawLine(x, 0, x, height)
            lon += 0.01
        }
        var lat = Math.floor((latitude - 0.02) * 100) / 100
        while (lat <= latitude + 0.02) {
            val y = (height / 2 - (lat - latitude) * pixelsPerDegree).toInt()
            g.drawLine(0, y, width, y)
            lat += 0.01
        }
        g.color = Color(0xE2, 0x37, 0x44)
        g.fillOval(width / 2 - 10, height / 2 - 28, 20, 20)
        g.fillPolygon(intArrayOf(width / 2 - 9, width / 2 + 9, width / 2), intArrayOf(height / 2 - 14, height / 2 - 14, height / 2), 3)
        g.color = Color.DARK_GRAY
        g.font = Font(Font.SANS_SERIF, Font.PLAIN, 12)
        g.drawString("%.5f, %.5f".format(latitude, longitude), 8, height - 8)
        g.dispose()
        val png = ByteArrayOutputStream().also { ImageIO.write(picture, "png", it) }.toByteArray()
        return Reply.bytes(png, "image/png")
    }

    private fun ownUpload(user: User, uploadId: String?): Upload {
        val upload = uploads[uploadId ?: throw BadRequest("upload_id missing")] ?: throw BadRequest("Unknown upload $uploadId")
        if (upload.userId != user.id) throw BadRequest("Upload $uploadId is not yours", 403)
        return upload
    }

    private fun etag(bytes: ByteArray): String = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
}
