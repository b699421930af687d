/*
 * Adds external, infix, inline, operator and suspend flags to a reflective callable result.
 */
package unnamed;

public interface FunctionMetadata<R> extends ReflectiveCallable<R>, Result<R> {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();
}
