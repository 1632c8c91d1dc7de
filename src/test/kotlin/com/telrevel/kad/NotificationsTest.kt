/*
 * Drives the notification flows through real activities against the test backend. Other members'
 * likes and comments are sent over HTTP, and the test then checks the bell badge, the
 * notifications list with its unread dots and paging, the route a row or a push tap takes, and the
 * FCM token upload. The data is always created before startFromSplash, so the first load already
 * sees it. The `screen` helper waits until navigation has shown and resumed a fragment.
 * `waitUntil` keeps the main looper running, because replies arrive on other threads.
 */
package com.telrevel.kad

import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.messaging.RemoteMessage
import com.telrevel.kad.service.KadFirebaseMessagingService
import com.telrevel.kad.ui.MainActivity
import com.telrevel.kad.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest : KadTest() {

    @Test
    fun likeAndCommentShowUnreadOpenThePostAndMarkAllReadClearsThemAndTheBell() {
        // Only `me` has a saved session, so the splash routes to MainActivity as `me`. `other`
        // acts purely over HTTP, like a second device.
        val me = signIn(register())
        val other = register()
        val postId = post(me)
        // A like and then a comment by `other` give `me` two unread notifications, which the bell
        // shows as "2".
        call("api/likes/toggle.php", other, """{"target_id":$postId,"target_type":"post"}""")
        val commentId = comment(other, postId)

        val main = startFromSplash() as MainActivity
        val bell = main.findViewById<TextView>(R.id.tvNotificationBadge)
        // The badge count comes from a network reply, so the check waits for it rather than
        // asserting at once.
        waitUntil { bell.isShown && bell.text == "2" }
        main.findViewById<View>(R.id.btnNotification).performClick()
        val rv = screen(main, R.id.notificationsFragment).findViewById<RecyclerView>(R.id.rvNotifications)
        waitUntil { rv.childCount == 2 }
        // Rows are expected newest first: the comment was made after the like, so it is row 0 and
        // the like is row 1.
        assertEquals("${other.username} commented on your post", text(rv, 0, R.id.tvMessage))
        assertEquals("${other.username} liked your post", text(rv, 1, R.id.tvMessage))
        // The preview is the post's content as `post()` wrote it.
        assertEquals("Hello from ${me.username}", text(rv, 1, R.id.tvPostPreview))
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), unreadDots(rv))

        // The comment row opens the post with the comments sheet at that comment.
        rv.getChildAt(0).performClick()
        // The click navigates through the activity's NavController, so the arguments are read from
        // its current back stack entry.
        val nav = nav(main)
        waitUntil { nav.currentDestination?.id == R.id.postDetailFragment }
        val args = nav.currentBackStackEntry!!.arguments!!
        assertEquals(postId, args.getInt("postId"))
        assertEquals(commentId, args.getInt("commentId"))
        assertTrue(args.getBoolean("openCommentsSheet"))

        // Going back shows the notifications screen again, so its view and list are looked up
        // afresh instead of reusing `rv`.
        main.onBackPressedDispatcher.onBackPressed()
        val notifications = screen(main, R.id.notificationsFragment)
        val list = notifications.findViewById<RecyclerView>(R.id.rvNotifications)
        waitUntil { list.childCount == 2 }
        notifications.findViewById<View>(R.id.btnMarkAllRead).performClick()
        waitUntil { unreadDots(list) == listOf(View.GONE, View.GONE) }
        // The server's own count is polled as well, because the dots turning GONE alone would not
        // prove the mark-all request reached it.
        waitUntil { call("api/notifications/list.php", me).get("unread_count").asInt == 0 }

        main.onBackPressedDispatcher.onBackPressed()
        val feed = screen(main, R.id.feedFragment)
        // Gives the feed time to reload its badge before the check, so a stale count would have
        // had a chance to appear.
        idle(800)
        assertEquals(View.GONE, feed.findViewById<View>(R.id.tvNotificationBadge).visibility)
    }

    @Test
    fun emptyStateThenPullToRefreshLoadsPagesOfTwentyAndMoreAtTheEnd() {
        val me = signIn(register())
        val other = register()
        val postId = post(me)
        val main = startFromSplash() as MainActivity
        main.findViewById<View>(R.id.btnNotification).performClick()
        val screen = screen(main, R.id.notificationsFragment)
        // No notifications exist yet, so the empty layout has to appear with its title string.
        waitUntil { screen.findViewById<View>(R.id.layoutEmpty).isShown }
        assertEquals(main.getString(R.string.notifications_empty), screen.findViewById<TextView>(R.id.tvEmptyTitle).text)

        // 21 comments by `other` give `me` 21 comment notifications, which is one more than a page
        // of 20.
        repeat(21) { comment(other, postId) }
        // A second pull while the first is loading gives one first page, not two.
        pull(screen.findViewById(R.id.swipeRefresh))
        // The second pull comes before any reply arrives. It must not add another first page,
        // which would make the count 40 or duplicate rows.
        pull(screen.findViewById(R.id.swipeRefresh))
        val rv = screen.findViewById<RecyclerView>(R.id.rvNotifications)
        waitUntil { rv.adapter!!.itemCount == 20 && rv.childCount > 0 }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layoutEmpty).visibility)
        // The spinner set by `pull` has to be turned off once the page has loaded.
        assertFalse(screen.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing)

        // Scrolling far past the end asks for page 2, which holds the single 21st notification.
        rv.scrollBy(0, 100_000)
        waitUntil { rv.adapter!!.itemCount == 21 }
        // At the end of the list another scroll must load nothing more, so after idling the count
        // must still be 21.
        rv.scrollBy(0, 100_000)
        idle(500)
        assertEquals(21, rv.adapter!!.itemCount)
    }

    @Test
    fun newTokenIsSavedAndUploadedForTheSignedInMember() {
        val me = signIn(register())
        val token = "token-${me.username}"
        // The service is created through Robolectric so that it runs with the test's Application.
        Robolectric.buildService(KadFirebaseMessagingService::class.java).create().get().onNewToken(token)
        // The token is saved locally at once, but the upload is asynchronous and is only awaited
        // on the next line.
        assertEquals(token, SessionManager(app).fcmToken)
        waitUntil { backend.fcmTokenOf(me.username) == token }
    }

    @Test
    fun pushesPostANotificationWhoseTapRoutesByType() {
        val me = signIn(register())
        val other = register()
        // The token is registered first, so that the backend records the pushes it sends to `me`.
        call("api/auth/update_fcm_token.php", me, """{"fcm_token":"token-${me.username}"}""")
        val postId = post(me)
        val commentId = comment(other, postId)
        call("api/likes/toggle.php", other, """{"target_id":$postId,"target_type":"post"}""")
        // The comment was added before the like, so the destructured pushes come in that order.
        // Destructuring needs at least two entries.
        val (commentPush, likePush) = backend.pushesFor(me.username)
        val service = Robolectric.buildService(KadFirebaseMessagingService::class.java).create().get()
        val notificationManager = app.getSystemService(NotificationManager::class.java)
        val manager = shadowOf(notificationManager)

        // A message without a title shows nothing.
        service.onMessageReceived(message(commentPush - "title"))
        // The message's data map has no title, so no notification may be posted.
        assertEquals(0, manager.allNotifications.size)

        // The first push may come before MainActivity ever ran.
        service.onMessageReceived(message(commentPush))
        // `single()` also checks that exactly one notification exists at this point.
        val shown = manager.allNotifications.single()
        assertEquals(commentPush["title"], shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(commentPush["body"], shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // No MainActivity has run yet, so the channel must have come from the service path itself.
        assertNotNull(notificationManager.getNotificationChannel(shown.channelId))

        // A tap is imitated by starting MainActivity with the intent saved in the notification's
        // PendingIntent.
        val controller = Robolectric.buildActivity(MainActivity::class.java, shadowOf(shown.contentIntent).savedIntent).setup()
        val main = controller.get()
        screen(main, R.id.postDetailFragment)
        val args = nav(main).currentBackStackEntry!!.arguments!!
        assertEquals(postId, args.getInt("postId"))
        assertEquals(commentId, args.getInt("commentId"))
        assertTrue(args.getBoolean("openCommentsSheet"))

        // A like's push, tapped while the app runs, opens the notifications screen.
        idle(100)
        service.onMessageReceived(message(likePush))
        val like = manager.allNotifications.single { it.extras.getString(Notification.EXTRA_TITLE) == likePush["title"] }
        // `newIntent` hands the tap's intent to the running activity instead of starting a new
        // one.
        controller.newIntent(shadowOf(like.contentIntent).savedIntent)
        val list = screen(main, R.id.notificationsFragment).findViewById<RecyclerView>(R.id.rvNotifications)
        // Two rows are expected: the comment and the like sent to `me` above.
        waitUntil { list.childCount == 2 }
    }

    /**
     * Only a data payload is set, so the title and body the service shows come from these keys.
     */
    private fun message(data: Map<String, String>) = RemoteMessage.Builder("kad@fcm.googleapis.com").setData(data).build()

    private fun post(owner: Member): Int =
        call("api/posts/create.php", owner, """{"content":"Hello from ${owner.username}","post_type":"text"}""")
            .getAsJsonObject("post").get("id").asInt

    private fun comment(by: Member, postId: Int): Int =
        call("api/comments/add.php", by, """{"post_id":$postId,"content":"Nice one"}""")
            .getAsJsonObject("comment").get("id").asInt

    private fun nav(main: MainActivity): NavController =
        (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /** The view of the screen at [destination], once navigation has shown it. */
    private fun screen(main: MainActivity, destination: Int): View {
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val dest = host.navController.findDestination(destination) as FragmentNavigator.Destination
        // A fragment counts only if it is the last one and resumed and of the destination's class.
        // During a transition the last fragment can still be the previous screen.
        val shown = { host.childFragmentManager.fragments.lastOrNull()?.takeIf { it.isResumed && it.javaClass.name == dest.className } }
        waitUntil { host.navController.currentDestination?.id == destination && shown() != null }
        // The `!!` is safe to reach only after the wait above has seen the fragment.
        return shown()!!.requireView()
    }

    private fun text(rv: RecyclerView, row: Int, id: Int) = rv.getChildAt(row).findViewById<TextView>(id).text.toString()

    private fun unreadDots(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<View>(R.id.viewUnread).visibility }

    /**
     * This waits on the wall clock and not the looper clock, while `waitUntil` keeps both the
     * looper and delayed posts running.
     */
    private fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        waitUntil { System.currentTimeMillis() >= end }
    }

    /** What SwipeRefreshLayout does when a pull ends (its spinner animation needs frames Robolectric never draws). */
    private fun pull(view: SwipeRefreshLayout) {
        // The spinner is set first, as the widget does before it calls its listener, so the
        // fragment sees a refresh in progress.
        view.isRefreshing = true
        // Reflection on the private `mListener` field: if SwipeRefreshLayout renames it,
        // `getDeclaredField` throws and every pull fails.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(view) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }
}
