/*
 * Callback that tests one int and answers true or false.
 */
package unnamed;

public interface IntPredicate
{
	public abstract boolean test(int value);
}
