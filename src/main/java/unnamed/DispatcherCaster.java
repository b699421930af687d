package unnamed;

public final class DispatcherCaster implements ValueMapper
{

  @Override
  public final Object invoke(Object obj)
  {
    CoroutineContext.Element element = (CoroutineContext.Element) obj;
    boolean isDispatcher = element instanceof DispatcherBase;
    DispatcherBase dispatcher = null;
    if (isDispatcher)
    {
      dispatcher = (DispatcherBase) element;
    }
    return dispatcher;
  }
}
