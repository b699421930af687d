package unnamed;

public final class FrameFactory<T> extends ChannelFlowOperator<T, T>
{

  public FrameFactory(Flow upstream, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow)
  {
    super(upstream, context, capacity, onBufferOverflow);
  }

  @Override
  public final BaseCoroutine<T> create(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow)
  {
    FrameFactory<T> operator = new FrameFactory<>(this.upstream, context, capacity, onBufferOverflow);
    return operator;
  }
}
