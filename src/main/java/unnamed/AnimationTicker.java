/*
 * Registers itself with the shared TaskScheduler when constructed and passes each tick to a target
 * predicate, or to its own test, which returns false, until dispose clears the target.
 */
package unnamed;

public class AnimationTicker extends ListNode
    implements
      IntPredicate {
  public IntPredicate target;
  public boolean paused = false;
  public long tickCount;
  public boolean disposed = false;
  
  public AnimationTicker(IntPredicate target, boolean paused) {
    setTarget(target, paused);
    TaskScheduler.getInstance().addTask(this);
  }
  
  public void setTarget(IntPredicate target, boolean paused) {
    this.target = target;
    this.paused = paused;
  }
  
  public void resume() {
    this.paused = false;
  }
  
  public void pause() {
    this.paused = true;
  }
  
  /**
   * Once disposed it returns false without counting the tick; otherwise tickCount rises by one per
   * call before delegating.
   */
  public boolean onTick(int tick) {
    if (this.disposed)
      return false;
    this.tickCount++;
    if (this.target != null) {
      return this.target.test(tick);
    }
    return this.test(tick);
  }
  
  public boolean test(int delta) {
    return false;
  }
  
  public void dispose() {
    this.target = null;
    this.disposed = true;
  }
  
}
