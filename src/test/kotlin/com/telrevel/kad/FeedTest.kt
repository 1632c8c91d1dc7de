/*
 * Exercises the feed screen against the server. Posts are created directly through `call` in the
 * shape the composer sends, then another member's `MainActivity` is started from the splash and
 * checked through its feed `RecyclerView`, the adapter's `currentList` and, for likes, the
 * `FeedViewModel`. The tests cover paging, refresh, likes, the overflow menu, the image viewer,
 * video rows and profile links. The extension helpers on `MainActivity` look views up again on
 * every call, so they keep working after navigation replaces fragments. `row` is the usual way in:
 * it waits for a post id to reach the adapter list, scrolls to it and waits for its view holder.
 */
package com.telrevel.kad

import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.Gson
import com.telrevel.kad.data.model.Post
import com.telrevel.kad.ui.MainActivity
import com.telrevel.kad.ui.feed.FeedViewModel
import com.telrevel.kad.ui.feed.PostAdapter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FeedTest : KadTest() {

    /** Posts as [author] the way the composer does: images uploaded first, then posts/create.php. */
    private fun newPost(author: Member, content: String = uniqueName("post "), images: Int = 0): Int {
        // One multipart upload per image (p1.png, p2.png, …), keeping each returned `image_id`.
        // With `images = 0` the range `1..0` is empty and nothing is uploaded.
        val ids = (1..images).map {
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", "p$it.png", PNG.toRequestBody("image/png".toMediaType())).build()
            call("api/media/upload.php", author, body = body).get("image_id").asInt
        }
        // Gson turns the id list into a JSON array. Any image makes the post type "image";
        // otherwise it is "text".
        val json = Gson().toJson(mapOf("content" to content, "image_ids" to ids, "post_type" to if (images > 0) "image" else "text"))
        // Returns the server's id for the new post, which the tests use to find its row.
        return call("api/posts/create.php", author, json).getAsJsonObject("post").get("id").asInt
    }

    /**
     * `let` only orders the calls: sign in first, then start the app. The `signIn` result is
     * discarded.
     */
    private fun openFeed(member: Member) = signIn(member).let { startFromSplash() as MainActivity }

    private val MainActivity.rv get() = findViewById<RecyclerView>(R.id.rvFeed)
    private val MainActivity.nav
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
    /**
     * The list last submitted to the `PostAdapter`. The cast throws if the feed uses another
     * adapter.
     */
    private fun MainActivity.posts(): List<Post> = (rv.adapter as PostAdapter).currentList

    /** The row of [postId], scrolled into view once the feed holds it. */
    private fun MainActivity.row(postId: Int): View {
        // Several waits follow in order: first the id must be in the list, then its index is
        // taken, then the list scrolls and waits for binding, because layout after
        // `scrollToPosition` is not immediate.
        waitUntil { posts().any { it.id == postId } }
        val index = posts().indexOfFirst { it.id == postId }
        rv.scrollToPosition(index)
        waitUntil { rv.findViewHolderForAdapterPosition(index) != null }
        return rv.findViewHolderForAdapterPosition(index)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Null when no snackbar is currently attached.
     */
    private fun snackbar(activity: MainActivity): String? =
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /**
     * A finger pulls the list down. Robolectric draws no frames, so the spinner animation's end,
     * which calls the layout's listener, never comes: the call is made here once the pull took.
     */
    private fun pullToRefresh(swipe: SwipeRefreshLayout) {
        // Every event of the gesture shares this one down time.
        val t = SystemClock.uptimeMillis()
        // Down at y = 50, a small move to 80, then a jump to 600 and release there: a 550 px pull,
        // far enough to start a refresh.
        listOf(MotionEvent.ACTION_DOWN to 50f, MotionEvent.ACTION_MOVE to 80f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f)
            .forEach { (action, y) -> swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0)) }
        // Checks that the gesture really started a refresh before calling the listener by hand.
        assertTrue(swipe.isRefreshing)
        // Reads the layout's private `mListener` field. If that field is ever renamed, this throws
        // `NoSuchFieldException`.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun feedListsNewestPostsFirstAndPagesPastTheFirst20() {
        val author = register()
        // 23 posts in creation order, so `ids.last()` is the newest.
        val ids = (1..23).map { newPost(author, "post $it") }
        val feed = openFeed(register())
        // Waits until the newest post heads the list.
        waitUntil { feed.posts().firstOrNull()?.id == ids.last() }
        // The first page holds 20 posts.
        assertEquals(20, feed.posts().size)
        assertEquals("post 23", feed.row(ids.last()).text(R.id.tvContent))
        // Scrolling down, as a finger does, loads the next page by cursor near the end.
        waitUntil { feed.rv.scrollBy(0, 3000); feed.posts().size > 20 }
        // Only the first 23 entries are compared, so any older posts loaded after these do not
        // matter. They must be newest first.
        assertEquals(ids.reversed(), feed.posts().take(23).map { it.id })
        // No id appears twice across the pages.
        assertEquals(feed.posts().size, feed.posts().map { it.id }.toSet().size)
    }

    @Test
    fun pullToRefreshAndRetappingTheFeedTabShowNewPosts() {
        val author = register()
        newPost(author)
        val feed = openFeed(register())
        waitUntil { feed.posts().isNotEmpty() }
        // Created after the feed has loaded, so only a refresh can bring it in.
        val pulled = newPost(author)
        pullToRefresh(feed.findViewById(R.id.swipeRefresh))
        assertTrue(feed.findViewById<View>(R.id.progressBar).isShown)
        waitUntil { feed.posts().first().id == pulled }
        val retapped = newPost(author)
        // `R.id.feedFragment` here is the bottom navigation item. Tapping it while already on the
        // feed reloads the feed.
        feed.findViewById<View>(R.id.feedFragment).performClick()
        waitUntil { feed.posts().first().id == retapped }
        // The reload keeps the feed as the current destination.
        assertEquals(R.id.feedFragment, feed.nav.currentDestination?.id)
    }

    @Test
    fun likeThenUnlikeTogglesAtOnceAndSettlesToTheServer() {
        val me = register()
        val id = newPost(me)
        // Another member likes the post, so the count starts at 1 and is not liked by `me`.
        call("api/likes/toggle.php", register(), """{"target_id":$id,"target_type":"post"}""")
        val feed = openFeed(me)
        val count = { feed.row(id).text(R.id.tvLikeCount) }
        waitUntil { count() == "1" }
        // The fan's like raised a notification: the bell shows the unread count.
        waitUntil { feed.findViewById<TextView>(R.id.tvNotificationBadge).let { it.isShown && it.text == "1" } }
        // The first child of the nav host's fragment manager is the feed fragment currently shown.
        val fragment = feed.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.first()
        // Gets the `FeedViewModel` stored for that fragment, so the assertions read the same posts
        // the feed displays.
        val viewModel = ViewModelProvider(fragment)[FeedViewModel::class.java]
        // The first tap likes (2, true) and the second unlikes (1, false). Each step is checked in
        // the view model, then on the server, then in the row.
        for ((expected, liked) in listOf(2 to true, 1 to false)) {
            feed.row(id).findViewById<View>(R.id.chipLike).performClick()
            // The like toggles at once, before the server answers.
            assertEquals(expected to liked, viewModel.currentPosts.first { it.id == id }.let { it.likeCount to it.likedByMe })
            // Waits for the server's `liked_by_me` to match.
            waitUntil { call("api/posts/single.php?post_id=$id", me).getAsJsonObject("post").get("liked_by_me").asBoolean == liked }
            waitUntil { count() == "$expected" }
        }
    }

    @Test
    fun ownPostIsDeletedAndAnothersIsReported() {
        val me = register()
        val other = register()
        val theirs = newPost(other)
        val mine = newPost(me)
        val gone = newPost(me)
        val feed = openFeed(me)
        // Opens a row's overflow popup, checks that its single action has the expected label, taps
        // it, and confirms in the dialog that follows.
        fun overflow(postId: Int, expectedAction: Int) {
            feed.row(postId).findViewById<View>(R.id.btnOverflow).performClick()
            // The popup is found as the application's latest popup window, not through the row.
            val action = org.robolectric.Shadows.shadowOf(app).latestPopupWindow.contentView.findViewById<TextView>(R.id.tvAction)
            assertEquals(feed.getString(expectedAction), action.text.toString())
            action.performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        }
        overflow(theirs, R.string.menu_report_post)
        waitUntil { snackbar(feed) == feed.getString(R.string.dialog_report_submitted) }
        // Reporting the same post a second time gives a different message.
        overflow(theirs, R.string.menu_report_post)
        waitUntil { snackbar(feed) == "You have already reported this post." }

        // A post already deleted on another device is refused: it stays, and the feed says so.
        call("api/posts/delete.php", me, """{"post_id":$gone}""")
        // The feed loaded before the deletion above, so the row is still there to act on.
        overflow(gone, R.string.menu_delete_post)
        waitUntil { snackbar(feed) == "Failed to delete post." }
        // The refused post is not removed from the list.
        assertTrue(feed.posts().any { it.id == gone })

        overflow(mine, R.string.menu_delete_post)
        waitUntil { feed.posts().none { it.id == mine } }
        // Once deleted, `single.php` answers with `success` false.
        assertFalse(call("api/posts/single.php?post_id=$mine", me).get("success").asBoolean)
        assertTrue(feed.posts().any { it.id == theirs })
    }

    @Test
    fun tappingAGridImageOpensTheViewerAtThatImage() {
        // Three images give the row its three-image grid. `ivGrid3b` is the second cell.
        val id = newPost(register(), images = 3)
        val feed = openFeed(register())
        val image = feed.row(id).findViewById<ImageView>(R.id.ivGrid3b)
        waitUntil { image.drawable is BitmapDrawable }
        image.performClick()
        waitUntil { feed.nav.currentDestination?.id == R.id.imageViewerFragment }
        waitUntil { feed.findViewById<View>(R.id.viewPager) != null }
        val pager = feed.findViewById<ViewPager2>(R.id.viewPager)
        val counter = feed.findViewById<TextView>(R.id.tvCounter)
        // The viewer opens on the tapped image: index 1 in the pager, shown 1-based as "2 / 3".
        waitUntil { pager.currentItem == 1 && counter.text == "2 / 3" }
        // The viewer hides the bottom navigation.
        assertFalse(feed.findViewById<View>(R.id.bottomNav).isShown)
        // `ViewPager2`'s first child is its inner `RecyclerView`. The drag waits until page 1's
        // photo has loaded.
        waitUntil { (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1)
            ?.itemView?.findViewById<ImageView>(R.id.photoView)?.drawable is BitmapDrawable }
        // A swipe to the left shows the next image.
        pager.beginFakeDrag()
        // A negative offset of 80% of the width drags left, which moves to page 2, "3 / 3".
        pager.fakeDragBy(-pager.width * 0.8f)
        pager.endFakeDrag()
        waitUntil { pager.currentItem == 2 && counter.text == "3 / 3" }
        feed.findViewById<View>(R.id.btnBack).performClick()
        // Back returns to the feed, and the bottom navigation shows again.
        waitUntil { feed.nav.currentDestination?.id == R.id.feedFragment && feed.findViewById<View>(R.id.bottomNav).isShown }
    }

    @Test
    fun videoRowShowsThumbnailAndDurationAndPreparesThePlayerWithItsUrl() {
        // Creates the video post in a single multipart request: 65 s duration, 4096 arbitrary
        // bytes as the video, and the PNG as the thumbnail.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("post_type", "video").addFormDataPart("content", "clip").addFormDataPart("duration_seconds", "65")
            .addFormDataPart("video", "v.mp4", ByteArray(4096) { it.toByte() }.toRequestBody("video/mp4".toMediaType()))
            .addFormDataPart("thumbnail", "t.png", PNG.toRequestBody("image/png".toMediaType())).build()
        val post = call("api/posts/create.php", register(), body = body).getAsJsonObject("post")
        val videoUrl = post.getAsJsonObject("video").get("video_path").asString
        val feed = openFeed(register())
        // Viewed by a third member, not the author.
        val row = feed.row(post.get("id").asInt)
        val thumbnail = row.findViewById<ImageView>(R.id.ivPostImage)
        waitUntil { thumbnail.drawable is BitmapDrawable }
        // 65 seconds is shown as minutes and padded seconds, "1:05".
        assertEquals("1:05", row.text(R.id.tvVideoDuration))
        assertTrue(row.findViewById<View>(R.id.tvVideoDuration).isShown)

        // Tapping the overlay puts the row's `PlayerView` in place of the thumbnail.
        row.findViewById<View>(R.id.cardVideoPlayOverlay).performClick()
        val playerView = row.findViewById<PlayerView>(R.id.feedPlayerView)
        val player = playerView.player!!
        assertTrue(playerView.isShown)
        // The player is loaded with the post's `video_path` URL and set to start as soon as it is
        // ready.
        assertEquals(videoUrl, player.currentMediaItem?.localConfiguration?.uri.toString())
        assertTrue(player.playWhenReady)
        // These bytes are no video this player can read: the row goes back to its thumbnail.
        waitUntil { player.playerError != null || player.playbackState == Player.STATE_IDLE }
        // After the failure, the thumbnail and duration come back and the player view is hidden.
        waitUntil { thumbnail.isShown && row.findViewById<View>(R.id.tvVideoDuration).isShown && !playerView.isShown }
        // Tapping play again prepares the player again.
        row.findViewById<View>(R.id.cardVideoPlayOverlay).performClick()
        // Preparing again moves the player straight to buffering.
        assertEquals(Player.STATE_BUFFERING, player.playbackState)
    }

    @Test
    fun authorNameAndMentionOpenTheirProfiles() {
        val author = register()
        val mentioned = register()
        // The mention sits inside the content, so the text should hold exactly one
        // `ClickableSpan`.
        val id = newPost(author, "hello @${mentioned.username} !")
        val feed = openFeed(register())
        val content = feed.row(id).findViewById<TextView>(R.id.tvContent)
        val text = content.text as Spanned
        // `single()` throws if the text has no clickable span or more than one.
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(content)
        waitUntil { feed.nav.currentDestination?.id == R.id.profileFragment }
        // The profile is opened with the mentioned member's id under "chatterId".
        assertEquals(mentioned.id, feed.nav.currentBackStackEntry?.arguments?.getInt("chatterId"))
        feed.onBackPressedDispatcher.onBackPressed()
        waitUntil { feed.nav.currentDestination?.id == R.id.feedFragment }
        // The author's name is a separate view from the content, and it opens the author's
        // profile.
        feed.row(id).findViewById<View>(R.id.tvUsername).performClick()
        waitUntil { feed.nav.currentDestination?.id == R.id.profileFragment }
        assertEquals(author.id, feed.nav.currentBackStackEntry?.arguments?.getInt("chatterId"))
    }
}
