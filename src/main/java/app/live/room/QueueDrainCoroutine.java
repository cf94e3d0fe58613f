/*
 * Takes the next gift effect off a snapshot queue once. It does so only when visible and enabled
 * are both true and draining is false: it sets draining and moves the head of the queue into
 * currentItem. While draining stays true, later runs take nothing. The body neither loops nor
 * suspends.
 */
package app.live.room;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class QueueDrainCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SnapshotStateList<GiftEffect> queue;
    public final MutableState visible;
    public final MutableState enabled;
    public final MutableState draining;
    public final MutableState currentItem;

    public QueueDrainCoroutine(SnapshotStateList<GiftEffect> queue, MutableState visible, MutableState enabled, MutableState draining, MutableState currentItem,
            Continuation completion) {
        super(2, completion);
        this.queue = queue;
        this.visible = visible;
        this.enabled = enabled;
        this.draining = draining;
        this.currentItem = currentItem;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new QueueDrainCoroutine(queue, visible, enabled, draining, currentItem, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        QueueDrainCoroutine coroutine = (QueueDrainCoroutine) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        // Runs the body directly on a fresh copy and returns Unit without suspending.
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        if ((Boolean) visible.getValue() && (Boolean) enabled.getValue()) {
            if (!(Boolean) draining.getValue()) {
                draining.setValue(Boolean.TRUE);
                // remove(0) takes the oldest effect. On an empty queue, currentItem becomes null
                // while draining is still set to true.
                GiftEffect item = !queue.isEmpty() ? queue.remove(0) : null;
                currentItem.setValue(item);
            }
        }
        return Unit.INSTANCE;
    }
}
