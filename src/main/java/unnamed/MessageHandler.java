/*
 * Callbacks for a message, a single value or an argument list, each answered with a boolean.
 */
package unnamed;

public interface MessageHandler
{
  boolean handleMessage(byte kind, byte code, Object payload);

  boolean handleValue(byte kind, int value);

  boolean handleArgs(byte kind, Object[] args, int count);
}
