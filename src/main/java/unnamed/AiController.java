package unnamed;

import java.util.Vector;

public class AiController extends CalloutPlacer
	implements AttackListener
{
	public int bestDistance = -1;

	public long lastTime = -1L;

	public boolean hasTarget = false;

	public boolean moved = false;

	public static int DEFAULT_RANGE = 50;

	public int attackMode = 2;
	public int range = DEFAULT_RANGE;

	public boolean active = false;

	public AiController( Unit paramUnit)
	{
		super(paramUnit);
	}

	public boolean checkRange( int paramInt1, int paramInt2)
	{
		if (this.child == null)
			return true;

		return tryPlaceWithin(this.child, paramInt1, paramInt2);
	}

	public void markActive()
	{
		this.active = true;
		this.lastTime = System.currentTimeMillis();
	}

	public int chooseCooldown( int paramInt )
	{
		if (paramInt > 100)
			return 100;
		if (paramInt > 50)
			return 50;
		return 30;
	}

	public boolean tick(int paramInt1)
	{
		if (!(this.active)) {
			return false;
		}
		int i;
		if (paramInt1 > 100)
			i = 0;
		else if (paramInt1 > 50)
			i = 200;
		else {
			i = 300;
		}

		if (this.unit.isBusy())
		{
			this.lastTime = System.currentTimeMillis();

			if (this.unit.hasFlag(0))
			{
				VisualScene.computeDirection(this.unit, this.unit.owner, distances);

				if (this.unit.getAngle() != distances[1])
				{
					this.unit.status.mode = (int)(0x80000000 | distances[1]);
					this.unit.status.active = true;
					this.unit.applyFlag(0);
				}

			}

			return true;
		}

		if (System.currentTimeMillis() - this.lastTime > i)
		{
			int j;
			if (GameHelper.nextRandom(3) == 1)
				j = GameHelper.nextRandom((this.unit.slotCount - 2 + 1)) + 5;
			else {
				j = GameHelper.nextRandom((this.unit.slotCount - 2 + 1)) + 2;
			}

			this.attackMode = j;

			ElementHolder localMoveSlot = this.unit.shapeAt(this.attackMode);

			if (localMoveSlot == ViewNode.NULL_SHAPE)
				this.attackMode = 2;

			this.range = localMoveSlot.width;
			if (this.range < 20)
			{
				if (this.attackMode > 4)
					this.range = 60;
				else {
					this.range = 40;
				}

			}

			if (this.attackMode > 4)
			{
				this.range += (GameHelper.nextRandom(20) - 10);
			}

			this.active = false;

			return false;
		}

		return true;
	}

	public boolean activate()
	{
		int i = (this.unit.owner == null) ? -1 : (
			this.unit.owner.typeTag).intValue();

		BattleScene localBattleScene = this.unit.getMap();

		if (this.unit.owner == null)
		{
			findNearest();
		}
		else if (this.unit.owner.getMap() != localBattleScene)
		{
			findNearest();
		}
		else if ((this.unit.owner.isAlive()) && 
			(VisualScene.distanceBetween(this.unit, this.unit.owner) <= 50))
		{
			if ((this.unit.owner.getAllyCount() >= 1) && 
				(!(this.unit.owner.isAlly(this.unit))))
				findNearest();
		}
		else
		{
			findNearest();
		}

		if (this.unit.owner == null)
		{
			return false;
		}

		if (i != this.unit.owner.typeTag.intValue())
		{
			RangeValue localObject1 = new RangeValue();
			localObject1.source = this.unit.owner;

			super.setChild(localObject1);
		}

		VisualScene.computeDirection(this.unit, this.unit.owner, distances);

		int j = distances[0];

		if (j > DEFAULT_RANGE)
		{
			this.range = DEFAULT_RANGE;
		}

		if (tick(j)) {
			return true;
		}
		if (!(checkRange(this.range, chooseCooldown(j))))
		{
			int k = this.attackMode - 5;
			if (k < 0)
				k = this.attackMode - 2;

			for (int m = 0; m < k; ++m)
			{
				this.unit.status.mode = 1;
				this.unit.status.active = true;
				this.unit.applyFlag(0);
			}

			k = (this.attackMode - 5 >= 0) ? 2 : 1;
			this.unit.status.active = true;
			this.unit.status.mode = k;
			this.unit.applyFlag(0);

			this.hasTarget = false;
			this.moved = true;
		}
		else
		{
			this.moved = false;
		}

		markActive();

		return true;
	}

	// Picks the closest living ally within 50 as the new target, dropping allies that are too far away.
	private void findNearest()
	{
		this.unit.owner = null;
		this.bestDistance = 2147483647;

		Vector localObject = this.unit.getAllies();

		for (int i = 0; i < localObject.size(); ++i)
		{
			Unit localObject1 = (Unit)localObject.elementAt(i);

			if (localObject1.isAlive())
			{
				int j = VisualScene.distanceBetween(this.unit, localObject1);

				if (j > 50)
				{
					this.unit.removeAlly(localObject1);
				}
				else if (j < this.bestDistance)
				{
					this.unit.owner = localObject1;
					this.bestDistance = j;
				}

			}
		}

		localObject = null;

		if (this.unit.owner == null)
		{
			this.bestDistance = 2147483647;
			this.unit.addListener(this);
		}
	}

	public void onAttack( Unit paramUnit1, Unit paramUnit2 )
	{
		if (paramUnit2.getAllyCount() > 1)
		{
			if (paramUnit2.isAlly(paramUnit1))
			{
				this.bestDistance = 0;

				this.unit.owner = null;
				this.unit.owner = paramUnit2;
			}

			return;
		}

		int i = VisualScene.distanceBetween(paramUnit1, paramUnit2);

		if (i < 50) {
			paramUnit1.addAlly(paramUnit2);
		}
		if (i < this.bestDistance)
		{
			this.unit.owner = paramUnit2;
			this.bestDistance = i;
		}
	}
}
