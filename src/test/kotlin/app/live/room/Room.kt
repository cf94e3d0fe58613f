/*
 * Drives MainActivity under Robolectric the way a user would. Room starts the activity for a live
 * id and a backend base URL. await runs the paused main looper until a condition holds. nodes,
 * texts, click and type work through the Compose semantics tree of every window. The init block
 * runs before the activity is built, because the new window has to pick up the paused
 * Choreographer and the recomposer factory it sets. Each test should end with close so that no
 * work carries over, and post sends requests to the backend the way other users or staff would.
 */
package app.live.room

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.AndroidUiFrameClock
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor

@OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
/** The app as a person uses it: MainActivity for a room against a backend, its screen and its state. */
class Room(val base: String, live: String = "1") {
    init {
        // Frames (and so recompositions and animations) come only as the tests move the clock on,
        // from this test's Choreographer: Compose's own frame clock keeps the first test's.
        ShadowChoreographer.setPaused(true)
        WindowRecomposerPolicy.setFactory { it.createLifecycleAwareWindowRecomposer(AndroidUiFrameClock(Choreographer.getInstance())) }
        // Compose's main dispatcher lives as long as the process; work that an earlier test left on
        // it lost its looper message in Robolectric's reset, so run it now.
        (AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback").apply { isAccessible = true }
            .get(AndroidUiDispatcher.Main[ContinuationInterceptor]) as Runnable).run()
    }

    /**
     * setup runs create, start and resume, so the room loads from the liveId and baseUrl extras;
     * liveId is passed as a string.
     */
    val controller: ActivityController<MainActivity> = Robolectric.buildActivity(
        MainActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("liveId", live).putExtra("baseUrl", base),
    ).setup()
    val activity: Activity get() = controller.get()
    /**
     * Each read asks the provider again, and it returns the same view model for as long as the
     * activity lives.
     */
    val vm: LiveRoomViewModel get() = ViewModelProvider(controller.get())[LiveRoomViewModel::class.java]
    val state: LiveRoomUiState get() = vm.uiState.value

    /** Lets the main looper run (and its clock move on by [ms]) until [done] holds. */
    fun await(ms: Long = 50, what: String = "condition", done: () -> Boolean) {
        // At most 1000 rounds. With the 50 ms default, that is about 50 s of looper time plus 10 s
        // of real sleep before the test fails.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
            if (done()) return
            // The real sleep gives the backend and IO threads time to move on between rounds.
            Thread.sleep(10)
        }
        // The failure lists the screen's texts to show what was on it.
        fail("timed out waiting for $what; screen: ${texts()}")
    }

    /** Leaves the room and lets the main looper finish what it had, so the next test starts clean. */
    fun close() {
        // A test may already have closed the room, as leavesTheRoom does before the After hook
        // closes it again, so destroy only runs once.
        if (!activity.isDestroyed) controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun nodes(): List<SemanticsNode> {
        // Walks every view under the decor view; only the Compose roots among them yield
        // semantics.
        fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::all)
        return views(activity.window.decorView).filterIsInstance<ViewRootForTest>().flatMap { all(it.semanticsOwner.rootSemanticsNode) }
    }

    /**
     * Collects every text of every node, in tree order.
     */
    fun texts(): List<String> = nodes().flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    fun click(text: String) {
        // Waits first, so that a control which appears only after loading can still be clicked.
        await(what = "a control \"$text\"") { nodes().any { it.label() == text } }
        // When several nodes share a label, the first one in tree order is clicked.
        nodes().first { it.label() == text }.config[SemanticsActions.OnClick].action!!()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun type(text: String) {
        // Types into the first node that accepts SetText.
        nodes().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Only clickable nodes have a label. Their texts are joined with a space, so a button showing
     * 下注 and Red answers to 下注 Red.
     */
    private fun SemanticsNode.label() =
        if (SemanticsActions.OnClick in config) config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text } else null
}

/**
 * One client is shared by every post from the tests.
 */
private val client = OkHttpClient()

/** Posts [json] to the backend at [base] + [path], as another user or the room's staff would cause it. */
fun post(base: String, path: String, json: String) {
    // When the backend refuses, the test fails with the status and the body.
    client.newCall(Request.Builder().url(base + path).post(json.toRequestBody("application/json".toMediaType())).build())
        .execute().use { check(it.isSuccessful) { "${it.code} ${it.body?.string()}" } }
}
