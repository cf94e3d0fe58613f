/*
 * Draws the room from the view model that MainActivity provides. A top box shows the title, stream
 * URL, online count and a settings part, with the danmaku and gift layers stacked over it; the
 * language setting and the panel follow below. State arrives by collecting uiState, and buttons
 * launch one-shot effect objects on the view model's scope. Danmaku texts come from the events
 * flow and gifts from the effects flow, each into its own layer's queue.
 */
package app.live.room

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import locale.Translator
import strings.ComposeStrings
import kotlin.jvm.internal.Ref

// The bodies of the room's no-argument composables (RoomComposables, ScreenHost). They are not
// restartable themselves, so what they read recomposes through their ComposeContentHolder.

/** The room's view model, which MainActivity provides. */
val LocalRoomViewModel = staticCompositionLocalOf<LiveRoomViewModel> { error("no room view model") }

/**
 * Looks a text up by key through ComposeStrings, handing it the calling composable's composer.
 */
@Composable
private fun t(key: String) = ComposeStrings.localized(key, currentComposer)

@Composable
@NonRestartableComposable
fun ScreenBody() {
    MaterialTheme {
        Surface(Modifier.fillMaxSize()) {
            RoomComposables.RoomScreen(0, currentComposer)
        }
    }
}

@Composable
@NonRestartableComposable
fun RoomScreenBody() {
    val viewModel = LocalRoomViewModel.current
    val state by viewModel.uiState.collectAsState()
    Column(Modifier.fillMaxSize()) {
        // The video renderer is not rebuilt: this box stands in for it with the title and the URL.
        Box(Modifier.fillMaxWidth().height(200.dp).background(Color(0xFF1E1E3C))) {
            Column(Modifier.padding(8.dp)) {
                Text(state.title, color = Color.White)
                Text(viewModel.streamUrl.orEmpty(), color = Color(0xFFB8B8E0), fontSize = 11.sp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("${state.onlineCount} ${t("room.online")}", color = Color.White, fontSize = 12.sp)
                    SettingsComposables(Translator.language, 1).invoke(Unit, currentComposer, 0)
                }
            }
            // Both layers are children of the 200 dp Box, so they draw over the video area, with
            // gifts on top.
            RoomComposables.DanmakuLayer(0, currentComposer)
            RoomComposables.GiftLayer(0, currentComposer)
        }
        RoomComposables.LanguageSetting(0, currentComposer)
        RoomComposables.RoomPanel(0, currentComposer)
    }
}

@Composable
@NonRestartableComposable
fun RoomPanelBody() {
    val viewModel = LocalRoomViewModel.current
    val state by viewModel.uiState.collectAsState()
    // Actions launch on viewModelScope, so a send, bet or claim keeps running if this panel leaves
    // the composition.
    val scope = viewModel.viewModelScope
    var draft by remember { mutableStateOf("") }
    Column(Modifier.fillMaxWidth().padding(8.dp)) {
        state.message?.let { message ->
            val alpha = remember(message) { Animatable(1f) }
            // Restarts for each new message: after 1.5 s, ShowAlertEffect runs with the alpha, and
            // then the message is cleared.
            LaunchedEffect(message) {
                delay(1500)
                ShowAlertEffect(alpha)()
                // Clears the message only if it is still the same one, so a newer message that
                // arrived meanwhile is not wiped.
                viewModel.uiState.update { if (it.message == message) it.copy(message = null) else it }
            }
            Text(message, Modifier.alpha(alpha.value).background(Color(0xFF323232)).padding(6.dp), color = Color.White)
        }
        state.lottery?.let { Text("${t("room.lottery")}: ${it.title}") }
        if (state.noticeEnabled) Text(state.noticeText)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(t("room.flag"))
            // The new value goes into the state at once, before ToggleFlagEffect runs, so the
            // switch moves without waiting for it.
            Switch(state.flagEnabled, onCheckedChange = { enabled ->
                viewModel.uiState.update { it.copy(flagEnabled = enabled) }
                scope.launch { ToggleFlagEffect(viewModel, enabled)() }
            })
        }
        Row {
            for (packet in state.redPackets) {
                OutlinedButton(onClick = { scope.launch { FindRedPacketEffect(viewModel, packet.id)() } }) {
                    Text("${t("room.redPacket")} #${packet.id}")
                }
            }
        }
        for (guess in state.guesses) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                val info = guess.info
                Text("${info.optionA} vs ${info.optionB}" + (guess.bet?.let { " · ${it.optionId}: ${it.amount}" } ?: ""))
                // Option 1 is labelled optionA and option 2 optionB; both buttons send their
                // option id with the same fixed arguments.
                for ((optionId, label) in listOf(1 to info.optionA, 2 to info.optionB)) {
                    OutlinedButton(onClick = { scope.launch { PlaceGuessBetEffect(viewModel, info.id, optionId, 10, "live_room")() } }) {
                        Text("${t("room.bet")} $label")
                    }
                }
            }
        }
        // weight with fill false lets the chat take at most the leftover space and scroll inside
        // it, so the input row keeps its place.
        Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())) {
            for (message in state.messages) Text(chatLine(message), fontSize = 13.sp)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextField(draft, { draft = it }, Modifier.weight(1f))
            // draft is copied into text before launching, so typing after the tap doesn't change
            // what is sent. isLoading rises at once, and the draft is cleared only if the callback
            // reports the text as sent.
            Button(onClick = {
                val text = draft
                viewModel.uiState.update { it.copy(isLoading = true) }
                scope.launch { SendDanmuEffect(viewModel, text) { sent -> if (sent) draft = "" }() }
            }) { Text(t("room.send")) }
            Button(onClick = { scope.launch { SendGiftEffect(viewModel, 1, "") {}() } }) { Text(t("room.gift")) }
        }
    }
    // The red packet dialog is emitted after the panel's column, so it appears below the panel.
    // The close button calls dismissDialog.
    state.redPacket?.let { packet ->
        Column(Modifier.fillMaxWidth().background(Color(0xFFC62828)).padding(16.dp)) {
            Text("${t("room.redPacket")} #${packet.id}: ${packet.totalAmount}", color = Color.White)
            Text(
                if (packet.expired) t("room.expired") else "${packet.claimedCount}/${packet.totalCount} ${t("room.claimed")}",
                color = Color.White,
            )
            Button(onClick = { viewModel.dismissDialog() }) { Text(t("room.close")) }
        }
    }
}

@Composable
private fun chatLine(message: ChatMessage): String = when (message.type) {
    "GIFT" -> "${message.sender} ${t("room.sent")} ${message.text}"
    "RED_PACKET" -> "${message.sender}: ${t("room.redPacket")} #${message.packetId}"
    "GUESS" -> "${message.sender}: ${message.matchup} ${message.result}".trimEnd()
    "USER_ENTER" -> "${message.sender} ${t("room.entered")}"
    else -> "${message.sender}: ${message.text}"
}

@Composable
@NonRestartableComposable
fun DanmakuLayerBody() {
    // remember keeps one DanmakuState while this layer stays composed, so its queues and items
    // carry over between recompositions.
    DanmakuLanes(LocalRoomViewModel.current, remember { DanmakuState() })
}

/** Feeds the view model's events into [state] and moves and draws its lanes frame by frame. */
@Composable
fun DanmakuLanes(viewModel: LiveRoomViewModel, state: DanmakuState) {
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val tick = remember { mutableLongStateOf(0L) }
    // Keyed on the view model, so each event is appended to pending for the frame loop; collecting
    // stops when the layer leaves the composition.
    LaunchedEffect(viewModel) { viewModel.events.collect { state.pending.addLast(it) } }
    // Keyed on state, so one frame loop runs for the layer's lifetime; the measurer and density
    // are captured when it starts.
    LaunchedEffect(state) {
        val normal = TextStyle(color = Color.White, fontSize = DanmakuDefaults.baseSize.sp)
        val highlight = normal.copy(color = Color(0xFFFFD54F), fontWeight = FontWeight.Bold)
        val step = DanmakuFrameCallback(
            Ref.LongRef(), Ref.LongRef(), state, measurer, with(density) { 28.dp.toPx() },
            with(density) { 16.dp.toPx() }, normal, highlight, tick,
        )
        // Each frame hands its time in nanoseconds to the step; the loop ends only when the effect
        // is cancelled.
        while (true) androidx.compose.runtime.withFrameNanos { step.invoke(it) }
    }
    // DanmakuState's fields are plain vars, so these size writes and the pending additions cause
    // no recomposition. The Canvas redraws only because it reads tick, which only the frame step
    // is handed.
    Canvas(Modifier.fillMaxSize().onSizeChanged { state.width = it.width.toFloat(); state.height = it.height.toFloat() }) {
        tick.longValue // draws again on each frame
        for (item in state.active) item.layout?.let { drawText(it, topLeft = Offset(item.x, item.y)) }
    }
}

@Composable
@NonRestartableComposable
fun GiftLayerBody() {
    val viewModel = LocalRoomViewModel.current
    // Gifts wait here in arrival order. The list is snapshot state, so an addition recomposes this
    // body.
    val queue = remember { mutableStateListOf<GiftEffect>() }
    val visible = remember { mutableStateOf(true) }
    val enabled = remember { mutableStateOf(true) }
    val draining = remember { mutableStateOf(false) }
    val current = remember { mutableStateOf<GiftEffect?>(null) }
    // This scope belongs to the composition, so a running drain is cancelled when the layer leaves
    // it.
    val scope = rememberCoroutineScope()
    LaunchedEffect(viewModel) { viewModel.effects.collect { queue.add(it) } }
    // QueueDrainCoroutine takes the next gift once the shown one has finished.
    if (queue.isNotEmpty() && !draining.value) {
        QueueDrainCoroutine(queue, visible, enabled, draining, current, null).invoke(scope, null)
    }
    current.value?.let { gift ->
        val progress = remember(gift) { Animatable(0f) }
        LaunchedEffect(gift) {
            // When the countdown finishes, current and draining are reset, which lets the check
            // above start the next drain.
            PlayCountdownEffect(progress) {
                current.value = null
                draining.value = false
            }()
        }
        Row(
            Modifier.padding(top = 120.dp, start = 8.dp).alpha(progress.value).background(Color(0xCC6A1B9A)).padding(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The gift's picture is shown by its name, as a plain placeholder.
            Box(Modifier.size(28.dp).background(Color(0xFFFFB300)), contentAlignment = Alignment.Center) {
                Text(gift.giftImage.take(2), fontSize = 9.sp, color = Color.Black)
            }
            Text(" ${gift.userName} ${t("room.sent")} ${gift.giftName} ×${gift.count}", color = Color.White)
        }
    }
}

@Composable
@NonRestartableComposable
fun LanguageSettingBody() {
    // Clicking the first settings variant toggles open, and variant 2 shows below it only while
    // open.
    var open by remember { mutableStateOf(false) }
    val current = Translator.language
    Column(Modifier.fillMaxWidth()) {
        Box(Modifier.clickable { open = !open }) {
            SettingsComposables(current, 0).invoke(Unit, currentComposer, 0)
        }
        if (open) SettingsComposables(current, 2).invoke(Unit, currentComposer, 0)
    }
}
