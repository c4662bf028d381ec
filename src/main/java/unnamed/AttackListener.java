/*
 * Callback receiving an attack's source and target units.
 */
package unnamed;

public interface AttackListener {
   void onAttack(Unit source, Unit target);
}
