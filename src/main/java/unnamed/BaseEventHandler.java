package unnamed;

/**
 * Rejects messages and argument lists by default. Subclasses must supply handleValue; release
 * drops nothing here.
 */
public abstract class BaseEventHandler
  implements MessageHandler, Disposable{
  public int state;
  public int priority = -1;

  public boolean handleMessage(byte kind, byte code, Object payload)
  {
    return false;
  }

  public abstract boolean handleValue(byte kind, int value);

  public boolean handleArgs(byte kind, Object[] args, int count) 
  {
    return false;
  }

  public void release()
  {
  }

  public void setPriority(int value) 
  {
    this.priority = value;
  }

}
