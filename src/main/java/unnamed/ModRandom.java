/*
 * Random whose next(bound) returns 8 random bits modulo bound.
 */
package unnamed;

import java.util.Random;

public class ModRandom extends Random
{
  public ModRandom( long seed)
  {
    super(seed);
  }

  public int next( int bound)
  {
    return (super.next(8) % bound);
  }
}
