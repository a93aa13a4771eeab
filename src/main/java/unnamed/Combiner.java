/*
 * Declares a two-argument merge that produces one object from two.
 */
package unnamed;

public interface Combiner 
{
	Object combine(Object left, Object right);
}
