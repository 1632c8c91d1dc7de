/*
 * Drives the post composer end to end. Each test has a fresh member open the composer from a feed
 * that already holds a post, fills the composer in through its real views, and then checks both
 * the feed's top row and what `api/posts/feed.php` returns. `openComposer` must run first in every
 * test, because it sets `activity`, and `view`, `nav`, `pick`, `awaitTopRow` and `snackbarShows`
 * all read it. Picked files are written to the app cache and served through registered content
 * uris, so the composer reads real bytes that the tests later compare with the uploaded copies.
 */
package com.telrevel.kad

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.telrevel.kad.ui.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class CreatePostTest : KadTest() {

    /**
     * Set only by `openComposer`. Reading it earlier throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var activity: MainActivity
    /**
     * A getter rather than a stored value, so every read looks up the nav host fragment again and
     * follows the controller that is current at that moment.
     */
    private val nav
        get() = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /**
     * The type comes from the caller's expected type. A view of another class shows up as a
     * `ClassCastException` where the result is used.
     */
    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /** A new member starts the app on a feed that has posts and opens the composer from it. */
    private fun openComposer(): Member {
        // A throwaway member posts first so the feed has at least one row, which the wait below
        // depends on.
        call("api/posts/create.php", register(), """{"content":"Earlier post","post_type":"text"}""")
        val me = signIn(register())
        activity = startFromSplash() as MainActivity
        // Tapping `btnPostNow` before the feed has rows would open the composer from a half-loaded
        // screen.
        waitUntil { view<RecyclerView>(R.id.rvFeed).childCount > 0 }
        view<View>(R.id.btnPostNow).performClick()
        // Runs the pending main-thread work of the click, so the navigation has finished before
        // the destination is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.createPostFragment, nav.currentDestination?.id)
        return me
    }

    /** A file the test writes, offered by the picker as a content uri. */
    private fun pickable(name: String, bytes: ByteArray): Uri {
        // The bytes live under the plain name in the cache. Only the uri below carries
        // `uniqueName`.
        val file = File(app.cacheDir, "picked_$name").apply { writeBytes(bytes) }
        val uri = Uri.parse("content://kad.test.picker/${uniqueName(name)}")
        // The supplier opens a new stream on each request, so the app can read the same uri more
        // than once.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        return uri
    }

    /** Taps [button] and answers the system picker with [uris]. */
    private fun pick(button: Int, vararg uris: Uri) {
        view<View>(button).performClick()
        // Must follow the click. If the click started no activity for a result, this is null and
        // `request.intent` throws.
        val request = shadowOf(activity).nextStartedActivityForResult
        // `uris[0]` is both the intent data and the first clip item, so calling with no uris
        // throws. With a, b and c, the data is a and the clip holds a, b, c.
        val result = Intent().setData(uris[0])
        result.clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        // Delivered as if the picker answered the exact request the button made.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
    }

    /** Back on the feed after posting, with [content] in its top row. */
    private fun awaitTopRow(content: String): View {
        // The feed's view comes a moment after navigation has switched to it.
        fun top() = activity.findViewById<RecyclerView?>(R.id.rvFeed)?.findViewHolderForAdapterPosition(0)?.itemView
        // The destination is checked as well as the text, because a composer screen can still be
        // current while the old feed view lingers.
        waitUntil {
            nav.currentDestination?.id == R.id.feedFragment &&
                top()?.findViewById<TextView>(R.id.tvContent)?.text?.toString() == content
        }
        // The wait above ended only once `top()` was non-null with the right text.
        return top()!!
    }

    /**
     * Takes the first entry of `posts` as the latest. An empty array throws.
     */
    private fun latestPost(me: Member): JsonObject = call("api/posts/feed.php", me).getAsJsonArray("posts")[0].asJsonObject

    private fun snackbarShows(text: String): Boolean {
        // Walks the whole view tree depth-first and matches only a snackbar text view whose text
        // is exactly `text`.
        fun find(v: View): Boolean = (v.id == com.google.android.material.R.id.snackbar_text && (v as TextView).text.toString() == text) ||
            (v is ViewGroup && (0 until v.childCount).any { find(v.getChildAt(it)) })
        // Starts from the decor view, where the snackbar is attached rather than inside the
        // fragment.
        return find(activity.window.decorView)
    }

    @Test
    fun textPostWithMentionAppearsAtTopOfFeed() {
        // Registered before `openComposer`, so the friend already exists when mention suggestions
        // are looked up.
        val friend = register(uniqueName("pal"))
        val me = openComposer()
        val et = view<EditText>(R.id.etContent)
        et.setText("Hello ")
        et.setSelection(et.length())
        // The mention button puts an `@` at the cursor, which `setSelection` has moved to the end,
        // so the username is typed after it.
        view<View>(R.id.btnMention).performClick()
        et.text.append(friend.username)
        // The counter shows 700 minus the current length. For example, "Hello " (6) plus "@" plus
        // an 8-letter name is 15, which shows "685 characters remaining".
        assertEquals("${700 - et.length()} characters remaining", view<TextView>(R.id.tvCharCount).text.toString())
        waitUntil { view<View>(R.id.cardMentionSuggestions).isShown }
        val suggestions = view<RecyclerView>(R.id.rvMentionSuggestions)
        (0 until suggestions.childCount).map { suggestions.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvUsername).text == "@${friend.username}" }.performClick()
        // Choosing a suggestion completes the name and adds a trailing space.
        assertEquals("Hello @${friend.username} ", et.text.toString())

        view<View>(R.id.btnPost).performClick()
        // The feed row is expected without that trailing space.
        awaitTopRow("Hello @${friend.username}")
        assertEquals("text", latestPost(me).get("post_type").asString)
    }

    @Test
    fun imagePostUploadsBothImagesAndShowsThem() {
        val me = openComposer()
        // Three files arrive in one picker answer, as data plus clip items.
        pick(R.id.btnAddImage, pickable("a.png", PNG), pickable("b.png", PNG), pickable("c.png", PNG))
        val previews = view<RecyclerView>(R.id.rvImagePreview)
        waitUntil { previews.childCount == 3 }
        // Removes the middle preview (b), leaving a and c.
        previews.getChildAt(1).findViewById<View>(R.id.btnRemove).performClick()
        waitUntil { previews.childCount == 2 }

        view<EditText>(R.id.etContent).setText("Two pictures")
        // `btnPostInline` is a second post button with the same outcome as `btnPost`.
        view<View>(R.id.btnPostInline).performClick()
        val row = awaitTopRow("Two pictures")
        // With two images, the row uses its two-image grid.
        assertTrue(row.findViewById<View>(R.id.layoutGrid2).isShown)
        val images = latestPost(me).getAsJsonArray("images")
        assertEquals(2, images.size())
        // Each uploaded `full_path` is fetched and compared byte for byte with the picked PNG.
        images.forEach { assertArrayEquals(PNG, URL(it.asJsonObject.get("full_path").asString).readBytes()) }
    }

    @Test
    fun emptyOrTooLongPostShowsErrorAndSendsNothing() {
        val me = openComposer()
        // Nothing written and no image picked.
        view<View>(R.id.btnPost).performClick()
        waitUntil { snackbarShows("Write something or add an image.") }

        // 701 characters, one over the limit, so the counter reads 700 − 701 = −1.
        view<EditText>(R.id.etContent).setText("x".repeat(701))
        assertEquals("-1 characters remaining", view<TextView>(R.id.tvCharCount).text.toString())
        view<View>(R.id.btnPostInline).performClick()
        waitUntil { snackbarShows("Posts can be up to 700 characters.") }

        // Both refusals leave the composer open. The server feed is then checked for any post by
        // this member.
        assertEquals(R.id.createPostFragment, nav.currentDestination?.id)
        assertTrue(call("api/posts/feed.php", me).getAsJsonArray("posts").none {
            it.asJsonObject.get("chatter_id").asInt == me.id
        })
    }

    @Test
    fun videoPostIsCreatedWithItsThumbnail() {
        val me = openComposer()
        // The head of an MP4 file; the retriever's metadata and frame for it are registered below.
        val video = byteArrayOf(0, 0, 0, 0x18) + "ftypisom".toByteArray() + ByteArray(64) { it.toByte() }
        val uri = pickable("clip.mp4", video)
        // Built from the same uri the app opens, so the metadata and frame registered below are
        // found when the app reads that source.
        val source = DataSource.toDataSource(app, uri)
        // 65000 ms is 65 s, which the composer and the feed show as "1:05".
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4")
        // A blank 32×24 frame at time 0, from which a thumbnail can be made.
        ShadowMediaMetadataRetriever.addFrame(source, 0, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888))

        pick(R.id.btnAddVideo, uri)
        // The duration label appears only once the picked video's metadata has been read.
        waitUntil { view<TextView>(R.id.tvVideoDuration).let { it.isShown && it.text.toString() == "1:05" } }
        view<EditText>(R.id.etContent).setText("My clip")
        view<View>(R.id.btnPost).performClick()

        val row = awaitTopRow("My clip")
        assertEquals("1:05", row.findViewById<TextView>(R.id.tvVideoDuration).text.toString())
        val posted = latestPost(me).getAsJsonObject("video")
        // Duration is stored in whole seconds (65000 ms becomes 65), with width 320 and height 240
        // as registered.
        assertEquals(listOf(65, 320, 240), listOf("duration_seconds", "width", "height").map { posted.get(it).asInt })
        assertEquals("video/mp4", posted.get("mime_type").asString)
        // The uploaded video must be the picked bytes unchanged.
        assertArrayEquals(video, URL(posted.get("video_path").asString).readBytes())
        // Only checks that a thumbnail was uploaded and is non-empty; its pixels are not compared.
        assertTrue(URL(posted.get("thumbnail_path").asString).readBytes().isNotEmpty())
    }
}
