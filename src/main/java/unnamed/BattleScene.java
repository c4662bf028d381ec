/*
 * Holds the battle view and sorts placed units into slot queues by side: 0 is the player's, 1000
 * the monsters', and every other side gets a queue of its own. The selected Combat unit is
 * followed when painting. Each doPendingActions call drives every action in layer 1. The phase
 * arrives through handleValue and can be set only once: phase 0 pauses the scene with no slots,
 * any other phase builds slots, and phase 3 also engages new units and lets allies collide.
 * handleMessage delivers the title, a script that updateAll runs once, and an index table.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BattleScene extends VisualScene implements MessageHandler
{
    /**
     * Slot indexes for side 0 and side 1000; findSlot returns them without scanning.
     */
    public static int PLAYER_SLOT = 0;
    public static int MONSTER_SLOT = 1;

    public static final Integer ZERO = new Integer(0);

    /**
     * Type passed to the last install call; starts as ZERO.
     */
    public Integer pendingKind = ZERO;

    /**
     * Stays -1 until setPhase accepts its one value.
     */
    public int phase = -1;
    public Unit selected;
    public String title;
    public Vector slots; // of ItemQueue
    public byte[] scriptData;
    /**
     * The last unit an effect reached, framed while GameHelper.hitBoxTimer counts down.
     */
    public int[] hitBox;
    
    /**
     * Records type as pendingKind, ignores data and always accepts.
     */
    public boolean install(short type, Object data)
    {
        this.pendingKind = new Integer(type);
        return true;
    }
    
    public BattleScene()
    {
        super.setBounds(0, 0, 176, 196);
    }

    public void createSlots()
    {
        // Builds only when absent, so the player and monster queues stay at 0 and 1; findSlot
        // appends any further slots.
        if(this.slots==null){
        	this.slots = new Vector(4);
        	this.slots.addElement(new ItemQueue(ItemQueue.MODE_MULTI));
        	this.slots.addElement(new ItemQueue(ItemQueue.MODE_MULTI));
        }
    }

    public boolean setPhase(int phase)
    {
        // Only the first phase is taken: once phase is 0 or more, later calls return false and
        // change nothing.
        if (this.phase >= 0)
        {
            return false;
        }
        this.phase = phase;
        switch (this.phase)
        {
            case 0:
                // With slots dropped, findSlot returns -1, so units placed in phase 0 join no
                // queue.
                this.paused = true;
                this.slots = null;
                break;
            default:
                this.createSlots();
        }
        return true;
    }

    public boolean placeItem(ViewNode item)
    {
        if (super.placeItem(item))
        {
            if (item instanceof Combat)
            {
                selectActor((Unit) item);
            }
            else if (item instanceof Unit) //must later than the above line as Combat also Unit
            {
                Unit monster = (Unit) item;
                activate(monster);
                // Non-Combat units face 270 once activated.
                monster.setAngle(270);
            }
            return true;
        }
        return false;
    }

    /**
     * The selected unit is the one paint follows, and the only one doPendingActions leaves out of
     * startAi.
     */
    private void selectActor(Unit actor)
    {
        this.selected = actor;
        this.selected.engaged = true;
        activate(actor);
    }

    private void activate(Unit actor)
    {
        assignSlot(actor);
        // In phase 3 every unit except those on side 1000 becomes engaged.
        if (this.phase == 3 && actor.side != 1000)
        {
            actor.engaged = true;
        }
        actor.clearTargets();
    }
    private void assignSlot(Unit actor)
    {
        // A unit sits in at most one slot. A node already in another queue is taken out before
        // being appended here, and a repeat call for the same slot keeps the order as it is.
        int slotIndex = findSlot(actor);
        if (slotIndex == -1)
        {
            return;
        }
        ItemQueue breeds = (ItemQueue)this.slots.elementAt(slotIndex);
        ListNode lastBreed = actor.node;
        ItemQueue q1 = lastBreed.getItem();
        if (q1 != null)
        {
            if (q1 == breeds)
            {
                // already in this slot
                return;
            }
            else
            {
                q1.remove(lastBreed);
            }
        }
        breeds.addLast(lastBreed);
    }
    // slot 0 and 1 are fixed; further slots group the remaining units by side
    public int findSlot(Unit actor)
    {
        int side = actor.side;
        // setPhase must have run before any slot lookup.
        Log.assertTrue(this.phase >= 0);

        if (this.slots == null)
        {
            return -1;
        }
        if (actor.side == 0)
        {
            return PLAYER_SLOT;
        }
        if (actor.side == 1000)
        {
            return MONSTER_SLOT;
        }

        // Scans the extra slots from index 2 and stops at the first queue that is empty or whose
        // head unit shares the side. With extras for sides 5 and 7 at 2 and 3, side 7 gets 3 and
        // side 9 gets a new queue at 4.
        int i;
        for (i = 2; i < this.slots.size(); i++)
        {
            ItemQueue slot = (ItemQueue)this.slots.elementAt(i);
            DataItem node = (DataItem)slot.nextForward(null);
            if (node == null)
            {
                break; // empty slot
            }
            Unit theUnit = (Unit)node.value;
            if (theUnit.side == side)
            {
                break; // slot of the same side
            }
        }
        if (i < this.slots.size())
        {
            return i;
        }

        ItemQueue anotherMonster = new ItemQueue(ItemQueue.MODE_MULTI);
        this.slots.addElement(anotherMonster);

        return this.slots.size() - 1;
    }

    public void removeItem(ViewNode element)
    {
        // Units leave the selection and their slot before the scene removes them.
        if (element instanceof Unit)
        {
            clearSelection((Unit)element);
        }
        super.removeItem(element);
    }

    private void clearSelection(Unit node)
    {
        if (node == this.selected)
        {
            this.selected = null;
        }
        releaseSlot(node);
    }

    private void releaseSlot(Unit actor)
    {
        // Units never queued, and scenes whose slots are gone, need nothing done.
        if (this.slots == null || actor.node == null)
        {
            return;
        }

        ItemQueue breeds = actor.node.getItem();
        if (breeds == null)
        {
            return;
        }

        breeds.remove(actor.node);
        // Only in phase 3, an emptied extra slot (not side 0 or 1000) is removed from the vector
        // and cleared.
        if (breeds.size() == 0 && this.phase == 3 && actor.side != 1000 && actor.side != 0)
        {
            this.slots.removeElement(breeds);
            this.slots.trimToSize();

            breeds.clearAll();

        }
    }

    public void reset()
    {
        // phase keeps its value here; only slots and title are cleared after the base reset.
        super.reset();
        clearSlots();
        this.title = null;
    }

    /**
     * Empties every queue and discards the vector. findSlot then returns -1 until createSlots
     * builds the slots again.
     */
    public void clearSlots()
    {
        if (this.slots == null)
        {
            return;
        }

        for (int i = 0; i < this.slots.size(); i++)
        {
            ItemQueue slot = (ItemQueue)this.slots.elementAt(i);
            slot.clearAll();
            slot = null;
        }

        this.slots.removeAllElements();
        this.slots.trimToSize();

        this.slots = null;

    }

    /**
     * Returns true when any owner was notified or any unit's tick returned true.
     */
    public synchronized boolean doPendingActions(int timeDelta)
    {
        boolean retval = false;
        ItemQueue theActions = this.layers[1];
        DataItem breedQueNode = (DataItem)theActions.nextForward(null);
        DataItem nextNode = (DataItem)theActions.nextForward(breedQueNode); // avoid removing-while traverse
        while (breedQueNode != null)
        {
            MoveAction theAction = (MoveAction)breedQueNode.value;
            // An exception from one action is logged with its label, and the loop goes on to the
            // next.
            try
            {
                if (theAction.isOwnerReady())
                {
                    retval = true;
                    theAction.notifyOwner(timeDelta);
                }

                if (theAction instanceof Unit)
                {
                    if (((Unit)theAction).tick(timeDelta))
                    {
                        retval = true;
                    }
                    // Every unit except the selected one gets startAi each tick.
                    if(theAction != this.selected){
                    	((Unit)theAction).startAi(timeDelta);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.logError("do_pending_action:" + e.toString() +
                                  ":" + (theAction == null ? "null" : theAction.label));
            }
            breedQueNode = nextNode;
            nextNode = (DataItem)theActions.nextForward(breedQueNode);
        }
        return retval;
    }
    public boolean handleMessage(byte kind, byte sub, Object data)
    {
        // Matches on sub only and ignores kind: 5 sets the title, 105 stores a script for
        // updateAll, 106 stores the index table, and anything else returns false.
        switch (sub)
        {
            case 5:
                this.title = (String) data;
                return true;
            case 105:
                this.scriptData = (byte[]) data;
                return true;
            case 106:
                this.indexTable = (short[]) data;
                return true;
        }
        return false;
    }
    public boolean handleValue(byte sub, int value)
    {
        // Always returns false, even for a handled sub. 1 tries setPhase, 3 and 4 go to
        // applySetting and applyOption, and 107 and 108 set targetValue and currentValue.
        switch (sub)
        {
            case 1:
                setPhase(value);
                break;
            case 3:
                applySetting(value);
                break;
            case 4:
                applyOption(value);
                break;
            case 107:
                this.targetValue = value;
                break;
            case 108:
                this.currentValue = value;
                break;
        }
        return false;
    }
    public boolean handleArgs(byte sub, Object[] args, int tableId)
    {
        return false;
    }

    public void updateAll()
    {
        // The script runs once, on the next update, and is then dropped.
        if (this.scriptData != null)
        {
            VMTask.getInstance().parseBytes(this.scriptData);
            this.scriptData = null;
        }
        // Only one size is filled per call: with both at 0, the first call takes the canvas height
        // and the next one the width.
        if (this.height == 0)
        {
            this.height = GameHelper.getCurrentCanvas().getHeight();
        }
        else if (this.width == 0)
        {
            this.width = GameHelper.getCurrentCanvas().getWidth();
        }
        super.updateAll();
    }

    public void paint(Graphics g)
    {
        // The view follows the selected unit before the scene is drawn.
        if (this.selected != null)
        {
            drawLayers(this.selected, g);
        }
        super.paint(g);
        // The red frame is drawn over the finished scene.
        if (GameHelper.hitBoxTimer > 0 && this.hitBox != null)
        {
            g.setColor(0xff0000);
            g.drawRect(this.hitBox[0], this.hitBox[1], this.hitBox[2], this.hitBox[3]);
        }
    }

    /**
     * An effect's hit box reached receiver: a receiver standing in it is framed until the
     * GameHelper.hitBoxTimer countdown runs out.
     */
    public void showHitBox(int[] box, Unit receiver)
    {
        if (fitsIn(box, receiver))
        {
            this.hitBox = receiver.getBounds();
            GameHelper.hitBoxTimer = Unit.FLASH_DURATION;
        }
    }

    public boolean canCollide(ViewNode item1, ViewNode item2)
    {
        // A pair that isn't two units always collides. Two units collide when they share a slot
        // queue, when item2 is a side-0 SpecialActor, when either is hostile to the other, or in
        // phase 3 when either counts the other as an ally; otherwise the result is false.
        if (item1 instanceof Unit && item2 instanceof Unit)
        {
            Unit actor1 = (Unit)item1;
            Unit actor2 = (Unit)item2;
            // The non-null check keeps two unqueued units from counting as sharing a slot.
            if (actor1.node.getItem() != null && actor1.node.getItem() == actor2.node.getItem())
            {
                return true;
            }
            if(actor2.side == 0 && (actor2 instanceof SpecialActor)){
            	return true;
            }
            if (actor2.isHostile(actor1) || actor1.isHostile(actor2))
            {
                return true;
            }
            else if (this.phase == 3 &&
                     (actor1.isAlly(actor2) || actor2.isAlly(actor1)))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return true;
        }
    }
}
