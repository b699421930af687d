/*
 * Continuation holding a suspending emit-all-from-channel routine's state across suspensions.
 */
package unnamed;

@ContinuationMetadata(c = "kotlinx.coroutines.flow.FlowKt__ChannelsKt", f = "Channels.kt", l = {32, 33}, m = "emitAllImpl$FlowKt__ChannelsKt")
public final class EmitAllContinuation<T> extends BaseContinuation {
    public uz channel;
    public ChannelSource source;
    public ChannelCursor collector;
    public Object result;
    public int labelBits;
    public boolean channelClosed;

    public EmitAllContinuation(kl continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of labelBits is set before this object goes back to emitAllFromChannel with
        // null and false as the other arguments.
        this.labelBits |= Integer.MIN_VALUE;
        return Preconditions3.emitAllFromChannel(null, null, false, this);
    }
}
