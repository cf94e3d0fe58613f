/*
 * Holds plain, non-snapshot data for the danmaku layer's frame loop, so writing it never triggers
 * recomposition: texts wait in pending, moving items sit in active, spare items in pool, lanes
 * keeps one slot for each of five lanes, and width and height hold the canvas size.
 */
package app.live.room

import androidx.compose.ui.text.TextLayoutResult

/** One scrolling danmaku text: position, speed in px/s, measured width and layout. */
class DanmakuItem {
    @JvmField var x = 0f
    @JvmField var y = 0f
    @JvmField var speed = 0f
    @JvmField var width = 0
    @JvmField var layout: TextLayoutResult? = null
    @JvmField var active = false
}

/** The danmaku layer's texts: waiting, on screen, recycled, and the last item of each lane. */
class DanmakuState {
    @JvmField val pending = ArrayDeque<DanmakuEntry>()
    @JvmField val active = ArrayList<DanmakuItem>()
    @JvmField val pool = ArrayDeque<DanmakuItem>()
    @JvmField var nextItem: DanmakuItem? = null
    @JvmField val lanes = arrayOfNulls<DanmakuItem>(5)
    @JvmField var width = 0f
    @JvmField var height = 0f
}

object DanmakuDefaults {
    /** The danmaku text size, in sp. */
    const val baseSize = 16f
}
