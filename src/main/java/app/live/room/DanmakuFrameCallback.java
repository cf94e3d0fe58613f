/*
 * Advances scrolling danmaku on each frame and places waiting entries into horizontal lanes. Each
 * call gets a frame time in nanoseconds and moves every active item left by its speed times the
 * elapsed seconds. Items that have fully left the screen go back to a bounded pool. Pending
 * entries are then measured and put into the first lane with room, until the queue empties or no
 * lane fits. State is shared with the caller through DanmakuState and the two LongRefs, so the
 * same objects must be passed on every frame.
 */
package app.live.room;

import androidx.compose.runtime.MutableLongState;
import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.TextLayoutResult;
import androidx.compose.ui.text.TextMeasurer;
import androidx.compose.ui.text.TextStyle;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

/**
 * Works as a Function1 over the frame time. The frame counter and the previous frame time live in
 * caller-owned LongRefs, so they persist from one call to the next.
 */
public final class DanmakuFrameCallback implements Function1 {
    public final Ref.LongRef frameCount;
    public final Ref.LongRef lastFrameNanos;
    public final DanmakuState state;
    public final TextMeasurer textMeasurer;
    /**
     * Vertical size of one lane. A lane's index times this value gives the top of that lane.
     */
    public final float laneHeight;
    /**
     * Horizontal space a lane's last item must have left behind it before a new item may enter
     * that lane.
     */
    public final float minGap;
    public final TextStyle normalStyle;
    public final TextStyle highlightStyle;
    /**
     * Incremented once per processed frame, so readers of this state see a change each frame.
     */
    public final MutableLongState frameTick;

    public DanmakuFrameCallback(Ref.LongRef frameCount, Ref.LongRef lastFrameNanos, DanmakuState state,
            TextMeasurer textMeasurer, float laneHeight, float minGap, TextStyle normalStyle, TextStyle highlightStyle,
            MutableLongState frameTick) {
        this.frameCount = frameCount;
        this.lastFrameNanos = lastFrameNanos;
        this.state = state;
        this.textMeasurer = textMeasurer;
        this.laneHeight = laneHeight;
        this.minGap = minGap;
        this.normalStyle = normalStyle;
        this.highlightStyle = highlightStyle;
        this.frameTick = frameTick;
    }

    @Override
    public final Object invoke(Object frameTime) {
        long frameNanos = (Long) frameTime;
        long count = this.frameCount.element += 1L;
        Ref.LongRef lastFrame = this.lastFrameNanos;
        long previous = lastFrame.element;
        // The first call only records the time. Without this, the first delta would be measured
        // from zero and capped to the maximum step.
        if (previous == 0L) {
            lastFrame.element = frameNanos;
        } else {
            DanmakuState state = this.state;
            // With a large backlog only every other frame is processed.
            if (state.pending.size() <= 400 || count % 2L != 1L) {
                // Elapsed seconds, capped at 0.1. A gap of 16,666,667 ns gives about 0.0167 s,
                // while a 500 ms stall still moves items only 0.1 s worth. A skipped frame leaves
                // lastFrame unchanged, so the next delta spans both frames.
                float delta = RangesKt.coerceAtMost((frameNanos - previous) / 1E09F, 0.1F);
                lastFrame.element = frameNanos;
                float width = state.width;
                // With zero or negative width, nothing moves or spawns, but the time is already
                // recorded and the tick still advances.
                if (!(width <= 0.0F)) {
                    ArrayList active = state.active;
                    // Walks backwards so that removing an item by index does not shift items that
                    // have not been visited yet.
                    int index = active.size() - 1;
                    ArrayDeque pool = state.pool;
                    if (index >= 0) {
                        while (true) {
                            int next = index - 1;
                            DanmakuItem item = (DanmakuItem) active.get(index);
                            // Items that scrolled fully off screen go back to the pool.
                            if ((item.x -= item.speed * delta) + item.width < 0.0F) {
                                active.remove(index);
                                item.active = false;
                                item.layout = null;
                                // The pool keeps at most 64 items; extra items are dropped. The
                                // layout is cleared first so the pool holds no measurement.
                                if (pool.size() < 64) {
                                    pool.addLast(item);
                                }
                            }
                            if (next < 0) {
                                break;
                            }
                            index = next;
                        }
                    }
                    float height = state.height;
                    float laneHeight = this.laneHeight;
                    // Lane count is height divided by lane height, clamped to 1..5. A height of
                    // 300 with lanes of 48 gives 6, clamped to 5; a height of 20 gives 0, raised
                    // to 1.
                    int laneCount = RangesKt.coerceIn((int) (height / laneHeight), 1, 5);
                    while (true) {
                        // nextItem holds a measured item that found no lane last time. It is
                        // retried before any new pending entry, which keeps arrival order.
                        DanmakuItem item = state.nextItem;
                        if (item == null) {
                            ArrayDeque pending = state.pending;
                            DanmakuEntry entry = (DanmakuEntry) (pending.isEmpty() ? null : pending.removeFirst());
                            if (entry == null) {
                                break;
                            }
                            item = (DanmakuItem) (pool.isEmpty() ? null : pool.removeFirst());
                            if (item == null) {
                                item = new DanmakuItem();
                            }
                            AnnotatedString text = new AnnotatedString(entry.text, CollectionsKt.emptyList(), CollectionsKt.emptyList());
                            TextStyle style = entry.highlighted ? highlightStyle : this.normalStyle;
                            // Width comes from the high 32 bits of the packed size. Speed is (text
                            // width + screen width) / 4, so every item takes 4 s from the right
                            // edge to fully gone: text 200 on a 1000-wide screen gives 300 per
                            // second over 1200.
                            item.speed = ((item.width = (int) (Forwarders.size(item.layout = Forwarders.measure(this.textMeasurer, text, style,
                                    0, false, 1, 0L, null, null, null, false, 2020)) >> 32)) + width) / 4.0F;
                            state.nextItem = item;
                        }
                        float speed = item.speed;
                        int lane = 0;
                        DanmakuItem[] lanes;
                        // Find a lane whose last item leaves enough room and won't be caught up.
                        while (true) {
                            lanes = state.lanes;
                            if (lane >= laneCount) {
                                lane = -1;
                                break;
                            }
                            DanmakuItem laneItem = lanes[lane];
                            // A lane is free when it has no item yet, or when its last item was
                            // already recycled.
                            if (laneItem == null || !laneItem.active) {
                                break;
                            }
                            float tailX = laneItem.x + laneItem.width;
                            float tailWithGap = this.minGap + tailX;
                            float stateWidth = state.width;
                            // The previous item's tail plus minGap must already be inside the
                            // screen width.
                            if (!(tailWithGap > stateWidth)) {
                                float laneSpeed = laneItem.speed;
                                // A faster newcomer must not catch the lane item before that
                                // item's tail reaches 0. With the tail at 600 and speed 300, that
                                // takes 2 s; a newcomer at 400 covers 800 in that time, which is
                                // at most 1000, so the lane fits.
                                if (!(speed > laneSpeed) || !(tailX / laneSpeed * speed > stateWidth)) {
                                    break;
                                }
                            }
                            lane++;
                        }
                        // No lane fits, so placing stops for this frame and the item waits in
                        // nextItem.
                        if (lane < 0) {
                            break;
                        }
                        item.x = width;
                        TextLayoutResult layout = item.layout;
                        // Centres the text in its lane using the low 32 bits of the layout size as
                        // height. With lane height 40 and text height 24, y = 8 + lane * 40.
                        item.y = (laneHeight - (layout != null ? (int) (Forwarders.size(layout) & 0xffffffffL) : 0)) / 2.0F
                                + lane * laneHeight;
                        item.active = true;
                        active.add(item);
                        // Records the newest item of the lane for later gap and catch-up checks.
                        lanes[lane] = item;
                        state.nextItem = null;
                    }
                }
                MutableLongState tick = this.frameTick;
                tick.setLongValue(tick.getLongValue() + 1L);
            }
        }
        return Unit.INSTANCE;
    }
}
