/*
 * Unit subtype with no members of its own; BattleScene.canCollide makes any unit collide with one
 * on side 0.
 */
package unnamed;

public class SpecialActor extends Unit
{ 
}
