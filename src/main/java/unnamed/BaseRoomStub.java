/*
 * A Unit subclass that declares no fields or methods of its own.
 */
package unnamed;

public class BaseRoomStub extends Unit {
}
