package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class DescriptionJoiner implements Function2
{

  @Override
  public final Object invoke(Object obj, Object obj1)
  {
    String str = (String) obj;
    CoroutineContext.Element element = (CoroutineContext.Element) obj1;
    // These getClass calls raise a NullPointerException for a null accumulator or element.
    str.getClass();
    element.getClass();
    boolean empty;
    int length = str.length();
    if (length == 0)
    {
      empty = true;
    }
    else
    {
      empty = false;
    }
    String joined;
    // The first element starts the string with no leading separator; for example, "" then A then B
    // yields "A, B".
    if (empty)
    {
      joined = element.toString();
    }
    else
    {
      joined = str + ", " + element;
    }
    return joined;
  }
}
