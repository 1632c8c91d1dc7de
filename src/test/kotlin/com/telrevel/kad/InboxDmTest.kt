/*
 * Drives the inbox and the direct-message chat. Other members set up conversations by calling the
 * inbox endpoints, then the signed-in member's `MainActivity` is checked through its bottom
 * navigation badge, the conversation list, the chat list and the composer. Many assertions read
 * the views and also the partner's view of `messages.php`, so an action is confirmed both on
 * screen and on the server. The helpers at the end wrap those endpoints and view lookups.
 * `View.text` yields null for hidden views, so the row texts compared are only what is actually
 * shown.
 */
package com.telrevel.kad

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonArray
import com.telrevel.kad.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.URL
import javax.imageio.ImageIO

/** Jobs 16 and 17: the inbox with its tabs, search and badge; the DM chat with its limits and number exchange. */
@RunWith(RobolectricTestRunner::class)
class InboxDmTest : KadTest() {

    @Test
    fun inboxShowsUnreadConversationsFiltersThemAndReadingClearsTheMark() {
        // Only `me` signs in on the device; the others act only through `call`.
        val me = signIn(register())
        val friend = register()
        val quiet = register()
        // `me` writes to quiet, so that conversation has nothing unread for `me`.
        send(me, startConversation(me, quiet), "hi quiet")
        val withFriend = startConversation(friend, me)
        // The friend writes to `me`, which leaves one unread conversation.
        send(friend, withFriend, "hello from friend")

        val activity = startFromSplash() as MainActivity
        val bottomNav = activity.findViewById<BottomNavigationView>(R.id.bottomNav)
        // the badge counts conversations with unread messages: only the friend's
        waitUntil { bottomNav.getBadge(R.id.inboxFragment)?.isVisible == true }
        assertEquals(1, bottomNav.getBadge(R.id.inboxFragment)!!.number)

        // Opening the inbox tab hides the badge straight away.
        bottomNav.selectedItemId = R.id.inboxFragment
        assertFalse(bottomNav.getBadge(R.id.inboxFragment)!!.isVisible)
        // The list may not exist yet right after switching tabs, so a missing list counts as not
        // ready.
        waitUntil { activity.findViewById<RecyclerView>(R.id.rvConversations)?.let { rows(it).size == 2 } == true }
        val list = activity.findViewById<RecyclerView>(R.id.rvConversations)
        // The friend's conversation, whose message came later, is listed first.
        assertEquals(listOf(friend.username, quiet.username), rows(list).map { it.text(R.id.tvName) })
        assertEquals("hello from friend", rows(list)[0].text(R.id.tvLastMessage))
        // Only the friend's row has the unread dot.
        assertEquals(listOf(View.VISIBLE, View.GONE), rows(list).map { it.findViewById<View>(R.id.viewUnreadDot).visibility })

        // the tabs filter by unread marks, which reaching the inbox (mark_read) leaves in place
        activity.findViewById<View>(R.id.tvTabUnread).performClick()
        waitUntil { rows(list).map { it.text(R.id.tvName) } == listOf(friend.username) }
        activity.findViewById<View>(R.id.tvTabRead).performClick()
        waitUntil { rows(list).map { it.text(R.id.tvName) } == listOf(quiet.username) }
        activity.findViewById<View>(R.id.tvTabAll).performClick()
        // An upper-case query still finds the lower-case username.
        activity.findViewById<EditText>(R.id.etSearchChats).setText(friend.username.uppercase())
        waitUntil { rows(list).map { it.text(R.id.tvName) } == listOf(friend.username) }

        rows(list)[0].performClick()
        waitUntil { messageTexts(activity) == listOf("hello from friend") }
        assertEquals(R.id.dmChatFragment, nav(activity).currentDestination?.id)
        assertEquals(friend.username, activity.findViewById<TextView>(R.id.tvPartnerUsername).text.toString())
        // The chat screen hides the bottom navigation.
        assertEquals(View.GONE, bottomNav.visibility)
        // Padded with spaces. Both the chat row and the server copy are expected trimmed to "hello
        // back".
        activity.findViewById<EditText>(R.id.etMessage).setText("  hello back ")
        activity.findViewById<View>(R.id.btnSend).performClick()
        waitUntil { messageTexts(activity) == listOf("hello from friend", "hello back") }
        assertEquals("hello back", messagesOf(friend, withFriend).last().asJsonObject.get("content").asString)

        activity.findViewById<View>(R.id.btnBack).performClick()
        // Returns false while the inbox list is not yet back on screen, instead of throwing.
        waitUntil {
            val inbox = activity.findViewById<RecyclerView>(R.id.rvConversations) ?: return@waitUntil false
            rows(inbox).firstOrNull { it.text(R.id.tvName) == friend.username }
                ?.findViewById<View>(R.id.viewUnreadDot)?.visibility == View.GONE
        }
        assertEquals(View.VISIBLE, bottomNav.visibility)
        activity.findViewById<View>(R.id.tvTabUnread).performClick()
        // With nothing unread left, the Unread tab shows its empty state.
        waitUntil { activity.findViewById<View>(R.id.layoutEmpty).isShown }
        assertEquals("No chats found", activity.findViewById<TextView>(R.id.tvEmptyTitle).text.toString())
    }

    @Test
    fun profileMessageOpensTheChatAndTheTenthMessageAnImageLocksTheComposer() {
        val me = signIn(register())
        val friend = register()
        val conversation = startConversation(friend, me)
        send(friend, conversation, "say something")

        val activity = startFromSplash() as MainActivity
        // Opens the profile directly, with the arguments it reads.
        nav(activity).navigate(R.id.profileFragment, bundleOf("chatterId" to friend.id, "username" to friend.username))
        // `contains` and not equality, since the profile shows the name with other text around it.
        waitUntil { activity.findViewById<TextView>(R.id.tvUsername)?.text?.contains(friend.username) == true }
        activity.findViewById<View>(R.id.btnMessage).performClick()
        waitUntil { messageTexts(activity) == listOf("say something") }
        assertEquals(friend.username, activity.findViewById<TextView>(R.id.tvPartnerUsername).text.toString())
        val chat = activity.findViewById<RecyclerView>(R.id.rvMessages)

        // Nine text messages from `me`. With the friend's opening message, the list holds i + 1
        // rows, 10 after the ninth.
        for (i in 1..9) {
            activity.findViewById<EditText>(R.id.etMessage).setText("message $i")
            activity.findViewById<View>(R.id.btnSend).performClick()
            waitUntil { chat.adapter!!.itemCount == i + 1 }
        }
        // After nine sent messages, the normal composer is still there.
        assertTrue(activity.findViewById<View>(R.id.composerNormal).isShown)

        // the tenth: a 1600x1200 picture, scaled to 800x600 before upload and sent as an image
        val picture = Uri.parse("content://media/picker/0/photo/42")
        // Served as a 1600×1200 PNG from an ordinary media picker uri.
        shadowOf(activity.contentResolver).registerInputStream(picture, ByteArrayInputStream(png(1600, 1200)))
        activity.findViewById<View>(R.id.btnImage).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picture))
        // After the tenth message the limit banner replaces the composer and offers to ask for a
        // number.
        waitUntil { activity.findViewById<View>(R.id.layoutLimitBanner).isShown }
        assertFalse(activity.findViewById<View>(R.id.composerNormal).isShown)
        assertTrue(activity.findViewById<View>(R.id.btnAskNumber).isShown)
        val sent = messagesOf(friend, conversation).last().asJsonObject
        assertEquals("image", sent.get("type").asString)
        // The uploaded copy is fetched and decoded: 1600×1200 scaled to half, 800×600.
        val uploaded = ImageIO.read(URL(sent.get("content").asString))
        assertEquals(800 to 600, uploaded.width to uploaded.height)
        // The image message shows its image view in the last row.
        waitUntil { rows(chat).lastOrNull()?.findViewById<View>(R.id.ivImage)?.isShown == true }
    }

    @Test
    fun askedForANumberTheMemberSharesOneButNotAnEmptyOne() {
        val me = signIn(register())
        val friend = register()
        val conversation = startConversation(friend, me)
        send(friend, conversation, "may I have your number?")
        // The friend also asks for `me`'s number, which appears in the chat as a system line.
        call("api/inbox/request_number.php", friend, """{"conversation_id":$conversation}""")

        val activity = startFromSplash() as MainActivity
        // a push about the conversation opens the chat by its id
        nav(activity).navigate(R.id.dmChatFragment, bundleOf("conversationId" to conversation))
        // The chat opens from the conversation id alone and shows the text message followed by the
        // request line.
        waitUntil { messageTexts(activity) == listOf("may I have your number?", "Requested your number") }

        val ask = activity.findViewById<TextView>(R.id.btnAskNumberNormal)
        ask.performClick()
        waitUntil { messageTexts(activity).lastOrNull() == "You requested their number" }
        // After asking, the button shows the "requested" string and is disabled, so it cannot be
        // used again.
        assertEquals(activity.getString(R.string.dm_number_requested), ask.text.toString())
        assertFalse(ask.isEnabled)

        val share = activity.findViewById<TextView>(R.id.btnShareNumberNormal)
        // Because the friend asked, the share button is visible and enabled.
        assertTrue(share.isShown && share.isEnabled)
        share.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btnShare).performClick()
        // Sharing with an empty number shows a snackbar, keeps the dialog open and sends no
        // `number_share` message.
        waitUntil { snackbarText(activity) == "Enter a phone number" }
        assertTrue(dialog.isShowing)
        assertFalse(messagesOf(friend, conversation).any { it.asJsonObject.get("type").asString == "number_share" })

        dialog.findViewById<EditText>(R.id.etPhoneNumber).setText("0712 345 678")
        dialog.findViewById<View>(R.id.btnShare).performClick()
        // With a number entered, the dialog closes as soon as the button is tapped.
        assertFalse(dialog.isShowing)
        val list = activity.findViewById<RecyclerView>(R.id.rvMessages)
        // The shared number shows in the last row and reaches the friend unchanged, spaces
        // included.
        waitUntil { rows(list).lastOrNull()?.text(R.id.tvPhone) == "0712 345 678" }
        assertEquals("You shared your phone number", rows(list).last().text(R.id.tvContent))
        assertEquals(activity.getString(R.string.dm_number_shared), share.text.toString())
        assertFalse(share.isEnabled)
        assertEquals("0712 345 678", messagesOf(friend, conversation).last().asJsonObject.get("content").asString)
    }

    /**
     * Returns the conversation id that the other calls use.
     */
    private fun startConversation(from: Member, to: Member): Int =
        call("api/inbox/start.php", from, """{"chatter_id":${to.id}}""").get("conversation_id").asInt

    private fun send(from: Member, conversation: Int, text: String) {
        // `text` goes into the JSON as written, with no escaping.
        call("api/inbox/send.php", from, """{"conversation_id":$conversation,"content":"$text","type":"text"}""")
    }

    private fun messagesOf(member: Member, conversation: Int): JsonArray =
        call("api/inbox/messages.php?conversation_id=$conversation", member).getAsJsonArray("messages")

    private fun nav(activity: MainActivity): NavController =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /**
     * Only the rows currently laid out, not every item in the adapter.
     */
    private fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    /**
     * Null when the view is missing or not shown.
     */
    private fun View.text(id: Int): String? = findViewById<TextView>(id)?.takeIf { it.isShown }?.text?.toString()

    /** The chat's rows as their shown text (the message, or the system line). */
    private fun messageTexts(activity: Activity): List<String?> =
        activity.findViewById<RecyclerView>(R.id.rvMessages)?.let { list -> rows(list).map { it.text(R.id.tvContent) } }.orEmpty()

    /**
     * Searches from the decor view, where the snackbar is attached.
     */
    private fun snackbarText(activity: Activity): String? =
        activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /**
     * A blank RGB image of the given size, encoded as PNG in memory.
     */
    private fun png(width: Int, height: Int): ByteArray =
        ByteArrayOutputStream().also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
}
