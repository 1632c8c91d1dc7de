/*
 * Robolectric tests for comments, in two places: the sheet opened from a feed row's comment chip,
 * and the post detail screen. They cover posting, replies, mentions, likes, deletes and a refused
 * comment. Before each test one member makes a post and a first comment, then a second member
 * registers and signs in. Most checks pair what the app shows with what the server returns for the
 * post. Rows are found through the adapter's current list and then its view holder, so a lookup is
 * null until the row is bound, and tests wait on those lookups.
 */
package com.telrevel.kad

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.telrevel.kad.data.model.Comment
import com.telrevel.kad.data.model.Post
import com.telrevel.kad.ui.MainActivity
import com.telrevel.kad.ui.post.PostCommentsBottomSheetFragment
import com.telrevel.kad.ui.post.PostDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Jobs 8 and 9: the comments sheet from a feed row, and post detail. */
@RunWith(RobolectricTestRunner::class)
class CommentsTest : KadTest() {

    private lateinit var other: Member
    private lateinit var me: Member
    private var postId = 0
    private var otherCommentId = 0

    @Before
    fun post() {
        // other owns the post and its first comment; me is the signed-in member, who wrote
        // neither.
        other = register()
        postId = call("api/posts/create.php", other, """{"content":"hello","post_type":"text"}""")
            .getAsJsonObject("post").get("id").asInt
        otherCommentId = comment(other, "first")
        me = signIn(register())
    }

    @Test
    fun commentAndReplyAreListedAndTheCountReachesTheFeed() {
        val (activity, sheet) = openSheet()
        val et = sheet.view<EditText>(R.id.etComment)

        // A blank comment is not sent: the field keeps it and nothing reaches the server.
        et.setText("   ")
        // The Send tap is not asserted, since a blank comment may be ignored before any click
        // handling matters.
        sheet.view<View>(R.id.btnSend).performClick()
        // After 400 ms the blank text still stands and the server still holds only other's first
        // comment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals("   ", et.text.toString())
        assertEquals(1, comments(me).size)

        type(et, "nice post")
        sheet.view<View>(R.id.btnSend).performClick()
        // The field clears as soon as Send is tapped, before the server answers.
        assertEquals("", et.text.toString())
        // Waiting for a positive id skips a row shown before the server's reply; a refused
        // comment's row has a negative id, as the refused-comment test checks.
        waitUntil { sheetRow(sheet) { it.content == "nice post" && it.id > 0 } != null }

        sheetRow(sheet) { it.id == otherCommentId }!!.findViewById<View>(R.id.btnReply).performClick()
        waitUntil { sheet.view<View>(R.id.replyBanner).isShown }
        // Replying to other's comment shows a banner naming "@" plus their username.
        assertTrue(sheet.view<TextView>(R.id.tvReplyingTo).text.contains("@${other.username}"))
        type(et, "thanks")
        sheet.view<View>(R.id.btnSend).performClick()
        // Sending the reply closes the reply banner at once.
        assertFalse(sheet.view<View>(R.id.replyBanner).isShown)
        waitUntil { sheetRow(sheet) { it.content == "thanks" && it.parentId == otherCommentId && it.id > 0 } != null }
        val toggle = sheetRow(sheet) { it.id == otherCommentId }!!.findViewById<TextView>(R.id.tvRepliesToggle)
        // With a reply present, the thread's toggle appears and starts expanded, reading "Hide
        // replies".
        waitUntil { toggle.isShown && toggle.text == "Hide replies" }

        // A JSON null parent becomes null, so the two top-level comments pair with null and the
        // reply with otherCommentId, in the server's order.
        val stored = comments(me).map { it.get("content").asString to it.get("parent_id").takeUnless { p -> p.isJsonNull }?.asInt }
        assertEquals(listOf("first" to null, "nice post" to null, "thanks" to otherCommentId), stored)

        // Collapsed, the thread offers its one reply.
        toggle.performClick()
        // Collapsing swaps the label and removes the reply's row from the list.
        waitUntil { toggle.text == "View 1 reply" && sheetRow(sheet) { it.content == "thanks" } == null }

        sheet.dismiss()
        // The feed row's count reaches 3: first, nice post and thanks.
        waitUntil { feedRow(activity)?.findViewById<TextView>(R.id.tvCommentCount)?.text == "3" }
    }

    @Test
    fun aMentionSuggestionInsertsTheNameAndItsTapOpensTheProfile() {
        // A name with an inner space (emails can't hold one, so it is renamed after registering).
        val base = register(uniqueName("ann"))
        // The copy keeps id and token while the name gains " lee"; a base name "ann7" would become
        // "ann7 lee".
        val ann = base.copy(username = "${base.username} lee")
        call("api/auth/update_profile.php", base, """{"current_password":"$PASSWORD","username":"${ann.username}"}""")
        val (activity, sheet) = openSheet()
        val et = sheet.view<EditText>(R.id.etComment)
        // Only the part before the space is typed, so the suggestion must come from matching a
        // prefix of the name.
        type(et, "hi @" + ann.username.substringBefore(' '))
        val card = sheet.view<View>(R.id.cardMentionSuggestions)
        val suggestions = sheet.view<RecyclerView>(R.id.rvMentionSuggestions)
        waitUntil { card.isShown && suggestions.findViewHolderForAdapterPosition(0) != null }
        val first = suggestions.findViewHolderForAdapterPosition(0)!!.itemView
        // The suggestion shows the name with its ordinary space.
        assertEquals("@${ann.username}", first.findViewById<TextView>(R.id.tvUsername).text.toString())
        first.performClick()
        val mention = "@" + ann.username.replace(' ', '\u00A0')
        assertEquals("hi $mention ", et.text.toString())
        // No search is started again by the inserted mention.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // After 400 ms the card stays hidden, so the inserted mention started no search.
        assertFalse(card.isShown)

        sheet.view<View>(R.id.btnSend).performClick()
        // The posted row is matched without the trailing space the field held.
        waitUntil { sheetRow(sheet) { it.id > 0 && it.content == "hi $mention" } != null }
        val notices = call("api/notifications/list.php", ann).getAsJsonArray("notifications")
        // The first notice in ann's list must be of type mention.
        assertEquals("mention", notices.first().asJsonObject.get("type").asString)

        val text = sheetRow(sheet) { it.content == "hi $mention" }!!.findViewById<TextView>(R.id.tvContent).text as Spanned
        // The mention is the only clickable span in the content, and clicking it must open ann's
        // profile.
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(sheet.requireView())
        val nav = navHost(activity).navController
        waitUntil { nav.currentDestination?.id == R.id.profileFragment }
        // The profile opens by id, so the member is found although the name holds a space.
        assertEquals(ann.id, nav.currentBackStackEntry!!.arguments!!.getInt("chatterId"))
    }

    @Test
    fun likeAndDeleteOnlyOnesOwnComment() {
        // Posted through the server before the sheet opens, so the sheet loads it with the others.
        val mine = comment(me, "mine")
        val (activity, sheet) = openSheet()
        waitUntil { sheetRow(sheet) { it.id == mine } != null }

        val theirs = sheetRow(sheet) { it.id == otherCommentId }!!
        theirs.findViewById<View>(R.id.btnLike).performClick()
        // Waits until the like is both set and no longer pending before reading the count.
        waitUntil { sheetRow(sheet) { it.id == otherCommentId && it.likedByMe && !it.isPending } != null }
        assertEquals("1", sheetRow(sheet) { it.id == otherCommentId }!!.findViewById<TextView>(R.id.tvLikeCount).text)
        // On the server, other's comment (the first in the list) is now liked by me.
        assertTrue(comments(me).first().get("liked_by_me").asBoolean)

        // Another's comment offers no delete.
        sheetRow(sheet) { it.id == otherCommentId }!!.findViewById<View>(R.id.layoutCommentBody).performLongClick()
        // A long press on another's comment opens no dialog: the latest is still the sheet's own.
        assertSame(sheet.dialog, ShadowDialog.getLatestDialog())

        sheetRow(sheet) { it.id == mine }!!.findViewById<View>(R.id.layoutCommentBody).performLongClick()
        // A long press on one's own comment opens a confirm dialog; confirming deletes it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        // The row leaves the list and the server keeps only other's first comment.
        waitUntil { sheetRow(sheet) { it.id == mine } == null && comments(me).size == 1 }

        sheet.dismiss()
        // The feed count falls to 1, since only other's first comment remains.
        waitUntil { feedRow(activity)?.findViewById<TextView>(R.id.tvCommentCount)?.text == "1" }
    }

    @Test
    fun postDetailWithTheSheetHighlightsTheComment() {
        val parent = comment(me, "question")
        // Passes parent as a quoted string: parent 12 sends "parent_comment_id":"12", and no
        // parent sends null.
        val reply = comment(other, "answer", parent)
        val activity = startFromSplash() as MainActivity
        val nav = navHost(activity).navController
        // As MainActivity routes a reply push.
        nav.navigate(R.id.postDetailFragment, bundleOf("postId" to postId, "openCommentsSheet" to true, "commentId" to reply))
        // Waits until the detail fragment is the nav host's primary fragment.
        val detail = detail(activity)
        waitUntil { detail.requireView().findViewById<TextView>(R.id.tvPostDetailContent).text == "hello" }
        // With the sheet requested, the inline comment list stays hidden.
        assertFalse(detail.requireView().findViewById<View>(R.id.rvComments).isShown)

        val sheet = detail.childFragmentManager.fragments.filterIsInstance<PostCommentsBottomSheetFragment>().single()
        // The reply's row is flashed (the flash ends transparent); its parent's is not.
        waitUntil { sheetRow(sheet) { it.id == reply }?.background is ColorDrawable }
        // The parent's row has no background at all.
        assertNull(sheetRow(sheet) { it.id == parent }!!.background)

        // Back from the replier's profile, the sheet does not open again.
        sheetRow(sheet) { it.id == reply }!!.findViewById<View>(R.id.tvUsername).performClick()
        // Tapping the replier's name inside the sheet navigates to their profile.
        waitUntil { nav.currentDestination?.id == R.id.profileFragment }
        activity.onBackPressedDispatcher.onBackPressed()
        // Waits for the detail's view to be rebuilt on return.
        waitUntil { nav.currentDestination?.id == R.id.postDetailFragment && detail.view != null }
        // After 300 ms no sheet is among the detail's children, so the openCommentsSheet argument
        // acts once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(detail.childFragmentManager.fragments.none { it is PostCommentsBottomSheetFragment })
    }

    @Test
    fun postDetailShowsThePostWithLikeAndInlineComments() {
        val activity = startFromSplash() as MainActivity
        navHost(activity).navController.navigate(R.id.postDetailFragment, bundleOf("postId" to postId))
        val detail = detail(activity)
        val rv = detail.requireView().findViewById<RecyclerView>(R.id.rvComments)
        waitUntil { row(rv) { it.id == otherCommentId } != null }
        // The header shows the post author's username.
        assertEquals(other.username, detail.requireView().findViewById<TextView>(R.id.tvPostDetailUsername).text)

        detail.requireView().findViewById<View>(R.id.btnPostDetailLike).performClick()
        // The like count updates on screen after the tap.
        waitUntil { detail.requireView().findViewById<TextView>(R.id.tvPostDetailLikeCount).text == "1" }

        type(detail.requireView().findViewById(R.id.etComment), "inline")
        detail.requireView().findViewById<View>(R.id.btnSend).performClick()
        waitUntil { row(rv) { it.content == "inline" && it.id > 0 } != null }
        // On the server: other's first comment and the inline one.
        assertEquals(2, comments(me).size)
        // The like is also checked on the server, polling until liked_by_me is true.
        waitUntil { call("api/posts/single.php?post_id=$postId", me).getAsJsonObject("post").get("liked_by_me").asBoolean }
    }

    @Test
    fun postDetailShowsARefusedCommentOnceAndDropsIt() {
        val activity = startFromSplash() as MainActivity
        val nav = navHost(activity).navController
        nav.navigate(R.id.postDetailFragment, bundleOf("postId" to postId))
        val detail = detail(activity)
        val rv = detail.requireView().findViewById<RecyclerView>(R.id.rvComments)
        waitUntil { row(rv) { it.id == otherCommentId } != null }

        // 1001 characters, one over the limit named in the expected message.
        type(detail.requireView().findViewById(R.id.etComment), "x".repeat(1001))
        detail.requireView().findViewById<View>(R.id.btnSend).performClick()
        waitUntil { snackbar(activity) == "Comments can be up to 1000 characters." }
        // The row shown for the refused comment, the one with a negative id, must then be removed.
        waitUntil { row(rv) { it.id < 0 } == null }

        // Back from the author's profile, the error is not shown again.
        detail.requireView().findViewById<View>(R.id.tvPostDetailUsername).performClick()
        // Tapping the author's name in the header opens their profile.
        waitUntil { nav.currentDestination?.id == R.id.profileFragment }
        // The clock runs 4 s on the profile before going back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        nav.popBackStack()
        detail(activity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Back on the detail, one more second passes and no snackbar text is found.
        assertNull(snackbar(activity))
    }

    // ── helpers ──────────────────────────────────────────────────────────────

    private fun comment(author: Member, content: String, parent: Int? = null): Int =
        call("api/comments/add.php", author, """{"post_id":$postId,"content":"$content","parent_comment_id":${parent?.let { "\"$it\"" }}}""")
            .getAsJsonObject("comment").get("id").asInt

    /**
     * Reads page 1 only, which holds the few comments these tests make.
     */
    private fun comments(viewer: Member): List<JsonObject> =
        call("api/comments/list.php?post_id=$postId&page=1", viewer).getAsJsonArray("comments").map { it.asJsonObject }

    /**
     * Null when no snackbar is attached to the window.
     */
    private fun snackbar(activity: MainActivity): CharSequence? =
        activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text

    private fun navHost(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    private fun detail(activity: MainActivity): Fragment {
        // The primary navigation fragment is the destination on screen.
        waitUntil { navHost(activity).childFragmentManager.primaryNavigationFragment is PostDetailFragment }
        return navHost(activity).childFragmentManager.primaryNavigationFragment!!
    }

    private fun feedRow(activity: MainActivity): View? {
        val rv = activity.findViewById<RecyclerView>(R.id.rvFeed) ?: return null
        // Null while the feed's adapter has no list yet or the list lacks this post.
        val list = (rv.adapter as? androidx.recyclerview.widget.ListAdapter<*, *>)?.currentList ?: return null
        val pos = list.indexOfFirst { (it as Post).id == postId }
        if (pos < 0) return null
        // Posts cached by an earlier test can leave the new post just above the first visible row.
        return rv.findViewHolderForAdapterPosition(pos)?.itemView ?: null.also { rv.scrollToPosition(pos) }
    }

    /** The feed, then the comment chip of the post's row, as a member opens the sheet. */
    private fun openSheet(): Pair<MainActivity, PostCommentsBottomSheetFragment> {
        val activity = startFromSplash() as MainActivity
        waitUntil { feedRow(activity) != null }
        // Taps the row's comment chip, as a member opens the sheet.
        feedRow(activity)!!.findViewById<View>(R.id.chipComment).performClick()
        val feed = navHost(activity).childFragmentManager.primaryNavigationFragment!!
        // The sheet is added to the feed fragment's children, not to the activity.
        waitUntil { feed.childFragmentManager.fragments.any { it is PostCommentsBottomSheetFragment } }
        val sheet = feed.childFragmentManager.fragments.filterIsInstance<PostCommentsBottomSheetFragment>().single()
        // Returns only once the sheet shows other's first comment.
        waitUntil { sheetRow(sheet) { it.id == otherCommentId } != null }
        return activity to sheet
    }

    /**
     * Valid only while the fragment has a view.
     */
    private fun <T : View> Fragment.view(id: Int): T = requireView().findViewById(id)

    private fun sheetRow(sheet: Fragment, match: (Comment) -> Boolean) = row(sheet.view(R.id.rvComments), match)

    private fun row(rv: RecyclerView, match: (Comment) -> Boolean): View? {
        @Suppress("UNCHECKED_CAST")
        val list = (rv.adapter as androidx.recyclerview.widget.ListAdapter<Comment, *>).currentList
        val pos = list.indexOfFirst(match)
        // Null until the matching row is bound to a view holder.
        return if (pos < 0) null else rv.findViewHolderForAdapterPosition(pos)?.itemView
    }

    /** Types at the caret, as the keyboard does, so the text watcher sees the caret after the text. */
    private fun type(et: EditText, text: String) {
        // Focus and a caret at the end come first, so the insert lands after any existing text.
        et.requestFocus()
        et.setSelection(et.length())
        et.text.insert(et.selectionEnd, text)
    }
}
