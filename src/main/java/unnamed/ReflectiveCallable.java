package unnamed;

import java.util.List;
import java.util.Map;

/**
 * R is the result type returned by both call and callBy.
 */
public interface ReflectiveCallable<R> extends Annotated
{
    R call(final Object... args);
    
    R callBy(final Map<Object, ? extends Object> args);
    
    List<Object> getParameters();
    
    ReflectedType getReturnType();
    
    List<Object> getTypeParameters();
    
    Visibility getVisibility();
    
    boolean isAbstract();
    
    boolean isFinal();
    
    boolean isOpen();
    
    boolean isSuspend();
}
