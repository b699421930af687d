/*
 * Generic over six parameter types and a result type, adding nothing beyond Result<R>.
 */
package unnamed;

public interface Function6<P1, P2, P3, P4, P5, P6, R> extends Result<R>
{
	
}
