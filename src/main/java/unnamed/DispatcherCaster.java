package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineDispatcher;

public final class DispatcherCaster implements Function1
{

  @Override
  public final Object invoke(Object obj)
  {
    CoroutineContext.Element element = (CoroutineContext.Element) obj;
    boolean isDispatcher = element instanceof CoroutineDispatcher;
    CoroutineDispatcher dispatcher = null;
    if (isDispatcher)
    {
      dispatcher = (CoroutineDispatcher) element;
    }
    return dispatcher;
  }
}
