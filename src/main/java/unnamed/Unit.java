/*
 * Models a battlefield unit on top of MoveAction: hit points, mana, stats, a lock counter, an
 * enemy list, allies, and a lazily created CommandHandler for commands. State arrives through
 * handleMessage for bulk data, handleArgs for deltas and handleValue for absolute values, and each
 * falls back to the superclass for unknown codes. tick runs the flash and status timers that paint
 * reads to draw a health bar and rising text. addListener reports enemies and live units in other
 * slot queues to an AttackListener. Loading the class registers five action executor classes with
 * TaskPool.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 战场单位基类：属性、目标与战斗
public class Unit extends MoveAction {

	static {
		// Runs once, when the class is loaded, before any Unit is built.
		registerClasses();
	}
	
	public int kind;
	public int side;
	public boolean engaged;
	public int slotCount;
	
	/**
	 * Nesting counter: each setLocked(true) needs its own setLocked(false), and the count never
	 * goes below zero.
	 */
	private int lockCount=0;
	
	public int shield;

	public boolean isLocked(){
		if(lockCount>0){
			return true;
		}
		return false;
	}
	
	public void setLocked(boolean v){
		if(v){
			lockCount++;
		}else{
			lockCount--;
			if(lockCount<=0){
				lockCount=0;
			}
		}
	}
	
	public int getManaCost(int type){
		return getStatValue(type, 1);
	}
	
	public int getDamageBonus(int type){
		return getStatValue(type, 0);
	}
	
	/**
	 * Maps types 5 to 8 onto stat pairs; higher types use the last pair and lower types give 0.
	 * base 0 picks the damage bonus and base 1 the mana cost. Example: type 7 gives pair 2, so
	 * stats[4] or stats[5].
	 */
	public int getStatValue(int type,int base){
		type-=5;
		if(type<0){
			return 0;
		}
		if(type>3){
			type=3;
		}
		return stats[(type<<1)+base];
	}
	
	public int hp;
	public int maxHp;
	public int mana;
	public int maxMana;
	public int speed;
	public int level;
	public int statusTimer=-1;
	public String statusText=null;
	/**
	 * -1 means no text is shown. showText sets it to FLASH_DURATION, tick lowers it to 0, and at 0
	 * paint draws one last frame and resets it to -1.
	 */
	public int flashTimer=-1;
	
	public int delay=10;
	
	/**
	 * Four pairs of ints filled by message 104 and read through getStatValue.
	 */
	public int[] stats=new int[8];
	
	private short[] skillIds;
	
	public Unit target;
	public Vector enemies=new Vector();
	
	private Vector allies=new Vector();
	
	public CommandHandler ai;
	/**
	 * List node for this unit; forEachInRange compares node.getItem() to skip the queue that holds
	 * it.
	 */
	public DataItem node =new DataItem(this);

	/**
	 * Returns true when the flash timer was running this tick. The status timer releases exactly
	 * one lock, on the tick it reaches zero or below, because after that it is no longer positive.
	 * Example: statusTimer 30 and dt 40 leave -10 and drop lockCount by one.
	 */
	public boolean tick(int dt){
		boolean result=false;
		if(flashTimer>=0){
			flashTimer-=dt;
			if(flashTimer<0){
				flashTimer=0;
			}
			result=true;
		}
		if(statusTimer>0){
			statusTimer-=dt;
			if(statusTimer<=0){
				lockCount--;
				if(lockCount<0){
					lockCount=0;
				}
			}
		}
		return result;
	}
	
	public BattleScene getMap(){
		return (BattleScene)handler;
	}
	
	public void release(){
		super.release();
		status=null;
		if(enemies!=null){
			enemies.removeAllElements();
			enemies=null;
			target=null;
		}
		skillIds=null;
		node =null;
		allies.removeAllElements();
		allies.trimToSize();
		if(ai!=null){
			ai.dispose();
			ai=null;
		}
		shapeIds =null;
		if(entries!=null){
			for(int i=0;i<entries.length;i++){
				entries[i]=null;
			}
			entries=null;
		}
	}
	
	/**
	 * Kind 0 starts action 0 for a live unit when status mode is 3 or flag 1 is clear. Kind 2 only
	 * checks whether walking may start. Any other kind is started through the superclass and
	 * reports true.
	 */
	public boolean canRun(int kind){
		final int WALK=2;
        final int COMBO=0;
		switch(kind){
			case COMBO:{
				if(!isAlive()){
					return false;
				}
				if(this.status.mode==3){
					startAction(0);
					return true;
				}
				if(!hasFlag(1)){
					startAction(0);
					return true;
				}
				return false;
			}
			case WALK:{
				if(!isAlive()){
					return false;
				}
				// While busy without flag 2 this returns false, and it queues a turn only if flag
				// 0 is set and the key is still down.
				if(this.isBusy() && !hasFlag(2)){
					if(hasFlag(0) && !this.status.keyHeld){
						// Integer.MIN_VALUE sets the sign bit, so mode turns negative while
						// keeping keyCode's other bits.
						this.status.mode=this.status.keyCode|Integer.MIN_VALUE;
						this.status.active=true;
						applyFlag(0);
					}
					return false;
				}
				return true;
			}
			default:{
				super.startAction(kind);
				return true;
			}
		}
	}
	
	/**
	 * When the unit is idle, timer 0 is set to Integer.MAX_VALUE.
	 */
	public void onSlotCleared(int id){
		if(!isBusy()){
			setTimer(0, Integer.MAX_VALUE);
		}
	}
	
	private static void registerClasses(){
		TaskPool.registerExecutor(new WalkTask().getClass());
		TaskPool.registerExecutor(new ComboAction().getClass());
		TaskPool.registerExecutor(new AttackAction().getClass());
		TaskPool.registerExecutor(new WalkAction().getClass());
		TaskPool.registerExecutor(new SkillAction().getClass());
	}
	
	/**
	 * Rebuilds enemies from skillIds after clearing target: each id is looked up through the
	 * handler, and only Unit results that addTarget accepts are added.
	 */
	public void clearTargets(){
		enemies.removeAllElements();
		target=null;
		if(skillIds!=null){
			for(int i=0;i<skillIds.length;i++){
				Object obj=handler.findById(skillIds[i]);
				if(obj instanceof Unit){
					addTarget(((Unit)obj));
				}
			}
		}
	}
	
	public boolean handleMessage(byte tag,byte op,Object val){
		switch(op){
			case 1:{
				super.handleMessage( tag, op, val);
				slotCount=2;
				int id=3;
				// Counts consecutive nonzero shape ids from index 3. It stays at 2, or reaches 3 or 4;
				// shapeIds[3] nonzero with shapeIds[4] zero gives 3.
				while(id<=4 && id<shapeIds.length){
					if(shapeIds[id]==0){
						break;
					}
					slotCount=id;
					id++;
				}
			}break;
			case 2:{
				skillIds=(short[])val;
				// The enemy list is rebuilt only when getMap returns a scene.
				if(getMap()!=null){
					clearTargets();
				}
			}break;
			case 104:{
				byte[] data=(byte[])val;
				int i=0;
				// Decodes big-endian ints four bytes at a time, at most eight of them and only
				// whole groups; the bytes 0,0,1,0 give 256.
				while(i+3<data.length && i<32){
					stats[i>>2]=((data[i]&255)<<24) | ((data[i+1]&255)<<16) | ((data[i+2]&255)<<8) | (data[i+3]&255);
					i+=4;
				}
			}break;
			default:{
				return super.handleMessage( tag, op, val);
			}
		}
		return true;
	}
	
	public boolean handleArgs(byte v,Object[] args,int d){
		switch(v){
			case 4:{
				dispatch(args);
			}break;
			case 19:{
				// args[0] picks the attribute and args[1] is added to it. hp and mana go through
				// the clamping adders, the rest are added without bounds, and unknown types are
				// ignored but still report handled.
				int type=((Integer)args[0]).intValue();
				int val=((Integer)args[1]).intValue();
				switch(type){
					case 6:{
						addHp(val);
					}break;
					case 7:{
						shield+=val;
					}break;
					case 8:{
						speed+=val;
					}break;
					case 20:{
						maxHp+=val;
					}break;
					case 86:{
						maxMana+=val;
						// 同时增加护盾
						shield+=val;
					}break;
					case 97:{
						addMana(val);
					}break;
					default:{
						
					}
				}
			}break;
			default:{
				return super.handleArgs( v, args, d);
			}
		}
		return true;
	}
	
	public boolean handleValue(byte v,int h){
		switch(v){
			case 6:{
				hp=h;
			}break;
			case 7:{
				shield=h;
			}break;
			case 8:{
				speed=h;
			}break;
			case 10:{
				setSide(h);
			}break;
			case 20:{
				maxHp=h;
			}break;
			case 86:{
				maxMana=h;
			}break;
			case 97:{
				mana=h;
			}break;
			case 99:{
				level=h;
			}break;
			case 100:{
				delay=h*1000;
			}break;
			default:{
				return super.handleValue( v, h);
			}
		}
		return true;
	}
	
	/**
	 * Creates the CommandHandler on first use, then updates it.
	 */
	public void startAi(int count){
		if(ai==null){
			ai=new CommandHandler(this);
		}
		ai.update();
	}
	
	public void dispatch(Object[] args){
		if(ai==null){
			ai=new CommandHandler(this);
		}
		ai.handle(args);
	}
	
	/**
	 * Clamps to 0..maxMana; if maxMana is below zero, the result is maxMana.
	 */
	public void addMana(int v){
		mana+=v;
		if(mana<0){
			mana=0;
		}
		if(mana>maxMana){
			mana=maxMana;
		}
	}
	
	/**
	 * Clamps to 0..maxHp in the same order, so a negative maxHp wins over 0.
	 */
	public void addHp(int v){
		hp+=v;
		if(hp<0){
			hp=0;
		}
		if(hp>maxHp){
			hp=maxHp;
		}
	}

	public void setSide(int side){
		this.side = side;
	}
	
	/**
	 * Refuses units that isHostile reports true for, as well as duplicates; returns true only when
	 * the unit was newly added.
	 */
	public boolean addTarget(Unit character){
		if(isHostile(character)){
			return false;
		}
		if(!enemies.contains(character)){
			enemies.addElement(character);
			return true;
		}
		return false;
	}
	
	public boolean hasTarget(Unit character){
		return enemies.contains(character);
	}
	
	/**
	 * Always returns true, even when the unit was not in the list.
	 */
	public boolean removeTarget(Unit character){
		enemies.removeElement(character);
		if(character==target){
			target=null;
		}
		return true;
	}
	
	public void showText(String str){
		flashTimer=FLASH_DURATION;
		statusText=str;
	}
	
	/**
	 * Appends the level and the 级 suffix to the base text before each draw.
	 */
	public void drawLabel(Graphics g){
		setLabel(text+" "+level+"级");
		super.drawLabel(g);
	}
	
	/**
	 * Draws only while flashTimer is non-negative. Non-Combat units get a white full bar overlaid
	 * by a red bar at the hp percentage, and every unit gets statusText, in yellow for Combat and
	 * red otherwise.
	 */
	public void paint(Graphics g){
		super.paint(g);
		if(flashTimer>=0){
			if(!(this instanceof Combat)){
				g.setColor(0xffffff);
				Widget.drawBar(g,posX, posY,BAR_WIDTH, BAR_HEIGHT, 100, 0);
				g.setColor(0xff0000);
				Widget.drawBar(g,posX, posY,BAR_WIDTH, BAR_HEIGHT, (Utils.percent(hp, maxHp)), 0);
			}
			if(this instanceof Combat){
				g.setColor(0xffff00);
			}else{
				g.setColor(0xff0000);
			}
			// The text rises as the timer runs down. At flashTimer 50 it sits at posY; at 0 it is
			// 15 pixels higher.
			int yOffset=(FLASH_START_OFFSET*flashTimer)/FLASH_DURATION;
			yOffset+=posY-FLASH_START_OFFSET;
			g.drawString(statusText, posX, yOffset, Graphics.BOTTOM|Graphics.LEFT);
			if(flashTimer==0){
				flashTimer=-1;
			}
			return;
		}
	}
	
	public boolean isAlive(){
		if(hp>0){
			return true;
		}
		return false;
	}
	
	/**
	 * A unit is never hostile while disengaged or when on the same side; a non-Combat unit also
	 * never treats a unit whose side is BattleScene.MONSTER_SLOT as hostile.
	 */
	public boolean isHostile(Unit other){
		if(!engaged){
			return false;
		}
		if(side==other.side){
			return false;
		}
		if(!(this instanceof Combat)){
			if(other.side==BattleScene.MONSTER_SLOT){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Reports live units from enemies first, then, when engaged, the live units in the slot
	 * queues.
	 */
	public void addListener(AttackListener listener){
		BattleScene battle=getMap();
		forEachTarget(battle, listener);
		if(engaged){
			if(this instanceof Combat){
				// Combat units scan slots from MONSTER_SLOT onward, others from the slot after it.
				// The queue that currently holds node is always skipped.
				forEachInRange(battle, battle.slots, BattleScene.MONSTER_SLOT, listener);
			}else{
				forEachInRange(battle, battle.slots, BattleScene.MONSTER_SLOT + 1, listener);
			}
		}
	}
	
	/**
	 * Visits every queue from startSide upward, skipping null entries and the queue that holds
	 * this unit's node. Each live unit found there is passed to the listener along with this unit.
	 */
	public void forEachInRange(BattleScene battle,Vector slots,int startSide, AttackListener listener){
		if(slots==null) {
			return;
		}
		int sid = startSide;
		while(sid<slots.size()){
			ItemQueue queue =(ItemQueue)slots.elementAt(sid);
			if(queue!=null && queue!=node.getItem()){
				DataItem ref=null;
				while((ref =(DataItem)queue.nextForward(ref))!=null){
					Unit enemy=(((Unit)ref.value));
					if(!enemy.isAlive()){
						continue;
					}
					listener.onAttack(this, enemy);
					enemy=null;
				}
			}
			sid++;
		}
	}
	
	/**
	 * Enemies that are no longer on a map are removed instead of reported; idx then stays put
	 * because the removal shifts the next enemy into its slot.
	 */
	public void forEachTarget(BattleScene battle, AttackListener listener){
		int idx=0;
		while(idx<enemies.size()){
			Unit enemy=(((Unit)enemies.elementAt(idx)));
			Object element=enemy.getMap();
			if(element != null){
				if(enemy.isAlive()){
					listener.onAttack(this, enemy);
				}
				enemy=null;
				idx++;
				continue;
			}
			removeTarget(enemy);
		}
	}
	
	/**
	 * Duplicates are ignored.
	 */
	public void addAlly(Unit ally){
		if(allies.indexOf(ally) < 0){
			allies.addElement(ally);
		}
	}
	
	/**
	 * Returns the live Vector, so changes made by the caller affect this unit's allies.
	 */
	public Vector getAllies(){
		return allies;
	}
	
	public int getAllyCount(){
		return allies.size();
	}
	
	public void removeAlly(Unit ally){
		allies.removeElement(ally);
	}
	
	public boolean isAlly(Unit ally){
		if(allies.indexOf(ally) >= 0){
			return true;
		}
		return false;
	}
	
	public int moveRange=2;
	
	public static final int BAR_HEIGHT=2;

	public static final int FLASH_DURATION=50;
	
	public static final int FLASH_START_OFFSET=15;

	public static final int BAR_WIDTH=32;
}
