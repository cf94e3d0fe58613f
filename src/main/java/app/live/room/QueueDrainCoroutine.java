package app.live.room;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Takes one item off the queue when visible and enabled and not already draining. Draining is set
 * true first, so later runs take nothing until it is set false again.
 */
public final class QueueDrainCoroutine extends SuspendLambda implements Function2 {
    public final h0.p_2 queue;
    public final X.Z_2 visible;
    public final X.Z_2 enabled;
    public final X.Z_2 draining;
    public final X.Z_2 currentItem;

    public QueueDrainCoroutine(h0.p_2 queue, X.Z_2 visible, X.Z_2 enabled, X.Z_2 draining, X.Z_2 currentItem,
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
        X.Z_2 draining = this.draining;
        X.Z_2 currentItem = this.currentItem;
        return new QueueDrainCoroutine(queue, visible, enabled, draining, currentItem, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        QueueDrainCoroutine coroutine = (QueueDrainCoroutine) create((N4.x_2) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        // Runs the body right away and returns Unit; this lambda never suspends.
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        X.R0_2 visible = this.visible;
        J0_2 lambda = K0.a_6;
        if ((Boolean) visible.getValue() && (Boolean) enabled.getValue()) {
            X.Z_2 draining = this.draining;
            if (!(Boolean) draining.getValue()) {
                draining.setValue(Boolean.TRUE);
                h0.p_2 queue = this.queue;
                // An empty queue still sets draining and leaves currentItem null.
                QueuedItem item = !queue.isEmpty() ? (QueuedItem) queue.remove(0) : null;
                currentItem.setValue(item);
            }
        }
        return Unit.INSTANCE;
    }
}
