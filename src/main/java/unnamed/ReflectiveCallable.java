/*
 * Declares a reflective view of a callable: invoking it by position or by an argument map, and
 * reading its parameters, return type, type parameters, visibility and modifiers.
 */
package unnamed;

import kotlin.reflect.KType;
import kotlin.reflect.KVisibility;

import java.util.List;
import java.util.Map;

public interface ReflectiveCallable<R> extends Annotated
{
    R call(final Object... args);
    
    R callBy(final Map<Object, ? extends Object> args);
    
    List<Object> getParameters();
    
    KType getReturnType();
    
    List<Object> getTypeParameters();
    
    KVisibility getVisibility();
    
    boolean isAbstract();
    
    boolean isFinal();
    
    boolean isOpen();
    
    boolean isSuspend();
}
