/*
 * Drives a combo of up to three steps for the owning unit, extending it while the unit's status
 * asks for more. update calls processStep each tick; each step first pays mana and picks an
 * animation part in prepareStep, then advances the owner until it reports -1, collecting hit boxes
 * and registering this object as the unit's attack listener. onAttack rolls a hit against a
 * level-difference table, applies damage and flags the target. After the last step the action
 * waits out the motion's recovery delay before ending.
 */
package unnamed;

import java.util.Vector;

public class ComboAction extends ActionState implements AttackListener {
   private int pendingSkill = -1;
   private int comboLength;
   private int state;
   private boolean first = true;
   private int step;
   private int current;
   private int delay = 0;
   private int waited = 0;
   private int damageBonus;
   private boolean finished = false;
   /**
    * Reusable buffer filled by getHitBox; hitTargets points at it, or is null when no hit box was
    * found.
    */
   public int[] targets = new int[4];
   public int[] hitTargets;
   /**
    * Targets already struck in the current hit window; it is cleared whenever a step reports 2, so
    * each target is hit once per window.
    */
   public Vector visited = new Vector(4, 1);
   public BattleScene scene = null;
   public int totalHits = 0;
   public int lastValue = 0;
   public int counter = 0;
   public static ModRandom random = new ModRandom(System.currentTimeMillis());

   public int getKind() {
      return 0;
   }

   public boolean start() {
      this.comboLength = 0;
      this.pendingSkill = -1;
      this.state = 2;
      this.first = true;
      this.step = 0;
      this.delay = 0;
      this.waited = 0;
      this.finished = false;
      Unit unit = (Unit)this.owner;
      this.scene = unit.getMap();
      if (unit.statusTimer > 0) {
         unit.setLocked(false);
         unit.statusTimer = 0;
      }

      return this.enterState(unit.status.mode, unit.status.active);
   }

   public boolean isFinished() {
      int d = ((Unit)this.owner).status.mode;
      if (d >= 0) {
         return this.enterState(d, ((Unit)this.owner).status.active);
      } else {
         // A negative mode is kept as a skill angle, applied later in processStep.
         this.pendingSkill = d & 0xffff;
         return true;
      }
   }

   public void detach() {
      super.detach();
      this.scene = null;
   }

   public boolean update(int i) {
      // step advances only when processStep returns false; reaching comboLength ends the action.
      if (!this.processStep(i) && ++this.step == this.comboLength) {
         return false;
      } else {
         return true;
      }

   }

   private boolean processStep(int i) {
		int stepValue = -1;

		if (!finished) {
            if (first){
					first = false;
                stepValue = prepareStep();
            } else{
					stepValue = owner.advance(i);
            }

			// The pending angle is applied when a new hit window opens, or when a step that is not
			// the last one ends.
			if (pendingSkill != -1
					&& (stepValue == 2 || ((stepValue == -1) && ((step) != (comboLength - 1))))) {
				owner.setAngle(pendingSkill);
				pendingSkill = -1;
			}

			// -1 ends the step: a step that is not the last lets update move on to the next one,
			// while the last step starts the recovery wait.
			if (stepValue == -1) {
					first = true;
				if ((step) != (comboLength - 1)) {
					return false;
				}
				finished = true;
			} else {
                if (stepValue == 2){
					visited.removeAllElements();
                }

                if (state == 13){
					spawnEffect(i);
                }

                boolean attack = stepValue != 0;
					int bulletCount = owner.getFrameStep();
					if (attack) {
					hitTargets = owner.getHitBox(targets) ? targets : null;
					if (hitTargets != null){
						((Unit)owner).addListener(this);
                    }
                }

				if (bulletCount > 0) {
					totalHits += bulletCount;
					((Unit) owner).moveBy(bulletCount);
				}
			}
		}
		if (finished) {
				waited += i;
			if (waited >= delay) {
					delay = 0;
					waited = 0;
					finished = false;
					return false;
				}
        }
		return true;
	}

	public static void applyDamage(int value, int retval, Unit source, Unit target) {
		// value divided by the target's speed, rounded to the nearest integer
		int delay = (target.speed == 0 ? value << 3 : (value << 3) / target.speed);
		// Example: value 10, speed 3: 80 / 3 = 26, then (26 + 4) >> 3 = 3; with retval 100 the
		// damage is -3, and with 30 it is -(90 / 100) = 0.
		int delta = delay + 4 >> 3;
		int damage = -(delta * retval / 100);

		target.addHp(damage);

		if (source instanceof Combat || (target instanceof Combat)) {
			// A zero result, including a 30 roll that rounds down, shows the fixed text instead of
			// a number.
			String text = (damage == 0) ? "失误" : Integer.toString(damage);
			target.showText(text);
		}
	}

   private boolean enterState(int i, boolean z) {
      int currentState = this.state;
      if (z || this.step >= this.comboLength - 1) {
         if (currentState == 13 ) {
				return false;
         } else {
            // Mode 3 replaces the combo with a single locked step in state 13; finish unlocks the
            // unit.
            if (i == 3) {
					state = 13;
					comboLength = 1;
					step = 0;
					finished = false;
					first = true;
					((Unit)owner).setLocked(true);
					return true;
            } else if (i == 2) {
                if (currentState == 5) {
						return false;
                }

                currentState = 5;
            }

            // Combos are capped at three steps; if a recovery wait is running, setting waited to
            // delay ends it on the next tick.
            if (comboLength == 3) {
					return false;
            } else {
					state = currentState;
					++comboLength;
					if (finished) {
						waited = delay;
					}
					return true;
            }
        }
		} else{
				return false;
        }
   }


   private int prepareStep() {
		// Example: state 2 with comboLength 3 gives parts 2, 3 and then 2 + 2 = 4; state 5 with
		// comboLength 2 gives 2 and then 6.
		current = (step == comboLength - 1) ? (state + step) : (2 + step);
		Unit min = (Unit) owner;

		int cost = min.getManaCost(current);
		if (min.mana < cost){
					return -1;
		}
		min.addMana(-cost);

		int state = owner.findPart(current, 1);
		// When no part is found, the mana spent above is refunded and -1 ends the step.
		if (state == -1) {
			damageBonus = 0;
			min.addMana(cost);
			return state;
         } else {
			damageBonus = min.getDamageBonus(current);
			delay = ((Unit)owner).getMotion().recoveryDelay;
			return state;
		}
	}

   public void finish() {
      if (this.state == 13) {
         ((Unit)this.owner).setLocked(false);
      }

   }

   public static void provoke(BattleScene scene, Unit caster, Unit target) {
      // Attachment 50 runs only for a Combat caster newly added to a target that is not engaged,
      // with the connection mode switched to -1 for the call.
      if (!target.engaged && target.addTarget(caster) && caster instanceof Combat) {
         ServerConnection.getInstance().setMode(-1);
         target.runAttachment(50, caster);
         ServerConnection.getInstance().setMode(0);
         GameHelper.getCurrentCanvas().setCooldownFull(0, 2000);
      }

   }

   public void onAttack(Unit source, Unit target) {
      if (!target.isLocked()) {
         if (!this.visited.contains(target)) {
            if (this.scene.fitsIn(this.hitTargets, target)) {
               this.visited.addElement(target);
               provoke(this.scene, source, target);
               int shieldBonus = source.shield + this.damageBonus;
               int diff = target.level - source.level;
               int lower = GameHelper.hitChanceTable[0];
               // Example: with table [-2, 2, 90, 80, 70, 60, 50], a level gap of 5 clamps to 2 and
               // reads index 2 - (-2) + 2 = 6, a threshold of 50.
               if (diff < lower) {
				diff = lower;
			} else if (diff > GameHelper.hitChanceTable[1]) {
				diff = GameHelper.hitChanceTable[1];
			}

               byte threshold = GameHelper.hitChanceTable[diff - lower + 2];
               int outcome;
               // A roll below the threshold is a full hit (100); otherwise a second roll picks a
               // 30 percent hit or a miss (0).
               if (random.next(100) < threshold) {
				outcome = 100;
			} else {
			if (random.next(100) > 50) {
				outcome = 30;
			} else {
				outcome = 0;
			}
			}

               applyDamage(shieldBonus, outcome, source, target);
               this.notifyOwner(target);
               if (outcome == 100 || !target.isAlive()) {
                  if (source instanceof Combat && !source.isLocked()) {
                     Combat.advanceCharge();
                  }

                  int counterBonus = 0;
                  // Counter value: a coin flip when the part equals the source's slot count,
                  // otherwise counterBase + 1 for parts 5 and up, otherwise 0.
                  if (this.current == source.slotCount) {
					counterBonus = random.next(100) > 50 ? 1 : 0;
				} else if (this.current >= 5) {
					counterBonus = source.getMotion().counterBase + 1;
				}

                  ActorStatus status = target.status;
                  status.node = source;
                  status.rangeMode = counterBonus;
                  target.applyFlag(1);
               }
            }
         }
      }

   }

   public void spawnEffect(int i) {
      this.counter += i;
      // Rolls for an effect once the accumulated time passes 10, keeping the remainder.
      if (this.counter > 10) {
         this.counter %= 10;
         int roll = GameHelper.nextRandom(100);
         if (roll <= this.owner.getMotion().effectChance) {
            MoveAction action = new MoveAction();
            int offsetX = random.next(100);
            int offsetY = random.next(100);
            int deltaX  = offsetX - 50;
            int deltaY = offsetY - 50;
            action.setPosition(this.owner.posX + deltaX, this.owner.posY + deltaY);
            action.enabled = true;
            this.owner.handler.insertItem(action);
            // The effect is inserted and the handler updated before its status fields are set and
            // flag 3 is applied.
            this.owner.handler.updateAll();
            action.status.targetId = this.owner.getMotion().effectSourceA;
            action.status.sourceB = this.owner.getMotion().effectSourceB;
            action.status.tracked = (Unit)this.owner;
            action.applyFlag(3);
         }
      }

   }
}
