/*
 * Drives the knockback of a struck unit. init turns the unit toward the striker held in
 * status.node and picks a push distance from status.rangeMode. It then either starts the push at
 * once or first lets the unit's own animation run. update advances that animation until it ends or
 * 20 time units pass, then slides the unit away from the striker by at most twice timeDelta per
 * call until range is covered. When the action ends and the unit is no longer alive, the unit is
 * parked idle and the death goes either to attachment 51 of a Combat striker or to the server as a
 * j_kill line.
 */
package unnamed;

/**
 * The hit a unit takes (kind 1): it turns to the striker and is knocked back; a unit that dies
 * is reported.
 */
public class AttackAction extends ActionState
{
    /**
     * Time units added up by update since init; with a positive range the approach ends once this
     * passes 20.
     */
    public int distance;
    /**
     * Push distance covered so far; the push stops when it reaches range.
     */
    public int steps;
    /**
     * Total push distance. While it stays 0, init computes everything again on each start or
     * isFinished call.
     */
    public int range;
    /**
     * Direction the push moves the actor, pointing away from the striker.
     */
    public int angle;
    /**
     * Set by startChase; switches update from the approach to the push.
     */
    public boolean chasing;
    public Unit actor;
    
    
    public int getKind()
    {
        return 1;
    }
  
    public void finish()
    {
        // Drops the striker reference; a unit that is still locked gets statusTimer 70 in place of
        // the -1 startChase set.
        this.owner.status.node = null;
        if (this.actor.isLocked())
        {
            this.actor.statusTimer = 70;
        }
    }
    public boolean start()
    {
        // actor must be set before init, because init reads it throughout.
        this.actor = (Unit) this.owner;
        this.init();
        return true;
    }
    public boolean isFinished()
    {
        // Reports finished at once, after making sure init has run.
        this.init();
        return true;
    }
    private void init()
    {
        // A positive range means set-up is done, so later calls change nothing.
        if (this.range > 0)
        {
            return;
        }
        
        // Turns the actor to the opposite of the striker's facing: 90 gives 270, and 300 gives
        // 120.
        int opAngle = (actor.status.node.getAngle() + 180) % 360;
        this.actor.setAngle(opAngle);

        // direction from the target to the actor
        this.angle = VisualScene.angleOf(this.actor.getX() - this.actor.status.node.getX(),
                                  this.actor.getY() - this.actor.status.node.getY());
        // rangeMode 2 pushes 70, 1 pushes 30, and any other value 0.
        int rangeMode = this.actor.status.rangeMode;
        this.range = 0;
        if (rangeMode == 2)
        {
            this.range = 70;
        }
        else if (rangeMode == 1)
        {
            this.range = 30;
        }
        this.steps = 0;
        this.distance = 0;
        this.chasing = false;
        // When findPart(11, 1) returns -1 the push starts at once, with 20 as the push when
        // rangeMode gave 0.
        if (this.actor.findPart(11, 1) == -1)
        {
            startChase(this.actor);
            if (this.range == 0)
            {
                this.range = 20;
            }
        }
    }
    public void startChase(Unit actor)
    {
        this.chasing = true;
        // Locks the actor with statusTimer -1 for the push.
        actor.setLocked(true);
        actor.statusTimer = -1;
        actor.findPart(12, 1);
    }
    //on updating
    public boolean update(int timeDelta)
    {
        boolean retval = true;
        this.distance = this.distance + timeDelta;
        if (!this.chasing)
        {
            int limitedDistance;
            // Without a push range, the approach lasts until advance returns -1. With one, it also
            // ends after 20 time units and hands over to the push.
            if (this.range <= 0)
            {
                limitedDistance = Integer.MAX_VALUE; //直到攻击目标
            }
            else
            {
                limitedDistance = 20;
            }
            if (this.actor.advance(timeDelta) == -1 || this.distance > limitedDistance)
            {
                if (this.range <= 0)
                {
                    retval = false;
                }
                else
                {
                    this.startChase(this.actor);
                }
            }
        }
        else
        {
            if (this.steps < this.range)
            {
                int dis = this.range - this.steps;
                // Moves at most twice timeDelta and never past range: range 30 with timeDelta 10
                // moves 20, then 10, and the next call ends the action.
                int timeCost = dis < timeDelta * 2 ? dis : timeDelta * 2;
                this.steps += timeCost;
                int dx = VisualScene.cosStep(timeCost, this.angle);
                int dy = VisualScene.sinStep(timeCost, this.angle);
                this.actor.moveBy(dx, dy);
            }
            else
            {
                retval = false;
            }
        }
        // Runs once the approach or the chase is over. Only a dead actor takes it.
        if (!retval && !this.actor.isAlive())
        {
            // attack finished
            ViewNode node = this.actor.status.node;
            this.setIdle(this.actor);

            // For a Combat striker, attachment 51 runs with the connection mode set to -1, which
            // is put back to 0 afterwards.
            if (node instanceof Combat)
            {
                ServerConnection.getInstance().setMode(-1);
                this.actor.runAttachment(51, node);
                ServerConnection.getInstance().setMode(0);
            }
            else
            {
                // A Combat victim sends with mode 0 and is shown the death notice; any other
                // victim sends with mode -1.
                int sendMode;
                if (!(this.actor instanceof Combat))
                {
                    sendMode = -1;
                }
                else
                {
                    sendMode = 0;
                }
                if (this.actor instanceof Combat)
                {
                    GameHelper.getCurrentCanvas().mainPanel.show(0, "你已经阵亡了", 0, null);
                }
                int peerId = node.typeTag.intValue();
                int orig = this.actor.typeTag.intValue();
                // The striker's typeTag comes first, then the victim's: striker 7 and victim 12
                // give "j_kill 7 12".
                String command = new StringBuffer().append("j_kill ").append(peerId).append(" ").append(orig).toString();
                ServerConnection.getInstance().send(ProtocolMessages.fromText(command), sendMode);
            }
            retval = false; //Finished
        }
        return retval;
    }
    /**
     * Parks the dead unit: state 12 with no timeout, priority -1 and locked, then stopAction(4).
     */
    private void setIdle(Unit actor)
    {
        ActorStatus status = actor.status;
        status.state = 12;
        status.timeout = Integer.MAX_VALUE;
        status.priority = -1;
        status.locked = true;
        actor.stopAction(4);
    }
}
