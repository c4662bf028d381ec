package unnamed;

import java.util.Random;

public class ModRandom extends Random
{
  public ModRandom( long paramLong)
  {
    super(paramLong);
  }

  public int next( int paramInt)
  {
    return (super.next(8) % paramInt);
  }
}
