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
    String str1;
    String str2;
    if (empty)
    {
      str2 = element.toString();
    }
    else
    {
      str1 = str + ", " + element;
      str2 = str1;
    }
    return str2;
  }
}
