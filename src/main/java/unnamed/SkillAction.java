/*
 * Plays a skill animation on its owner (kind 3) and reports hit boxes. start needs a tracked
 * object and the animation named by status.targetId. update attaches that animation once and then
 * advances it, and each hit frame registers this action as an attack listener, so onAttack frames
 * the struck unit in the session.
 */
package unnamed;

public class SkillAction extends ActionState
implements AttackListener
{
    public int[] skillArgs = new int[4];

    public Animation target;
    public int[] selected;

    public int getKind()
    {
        return 3;
    }
    public boolean start()
    {
        if (this.owner.status.tracked == null)
        {
            return false;
        }
        target = ObjectStorage.getAnimation(this.owner.status.targetId);
        if (target == null)
        {
            return false;
        }
        return true;
    }
    public boolean isFinished()
    {
        // Never finishes on its own; only update returning false ends it.
        return false;
    }
    public void detach()
    {
        if (this.owner != null)
        {
            this.owner.status.tracked = null;
        }
        this.skillArgs = null;
        this.selected = null;
        super.detach();
    }

    public boolean update(int timeDelta)
    {
        int result;
        if (target != null)
        {
            // The first call attaches the animation and clears target, so later calls only advance
            // it.
            result = owner.attach(new Animation[]{target},1,0,100);
            target = null;
        }
        else
        {
            result = owner.advance(timeDelta);
        }
        switch (result)
        {
            // On -1 the owner is marked deleted and the session resumed, and false ends the
            // action.
            case -1:
                this.owner.handler.markDeleted(this.owner);
                GameHelper.getCurrentCanvas().resumeSession();
                return false;
            case 1:
            case 2:
                // getHitBox fills skillArgs. The listener is added only when getHitBox succeeds, so
                // onAttack has the arguments in selected.
                selected = owner.getHitBox(skillArgs) ? skillArgs : null;
                if (selected != null)
                {
                    owner.status.tracked.addListener(this);
                }
                break;

        }
        return true;
    }
    public void finish()
    {

    }

    public void onAttack(Unit sender, Unit receiver)
    {
        // Passes the stored hit box; showHitBox frames the receiver only if it stands inside it.
        GameHelper.getCurrentCanvas().currentSession.showHitBox(this.selected, receiver);
    }

}
