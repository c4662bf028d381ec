/*
 * Moves the owner toward the target held in the RangeValue child by writing an angle and a
 * distance into the inherited status, always along one axis. tryPlaceWithin first checks whether
 * the target counts as reached: either the owner accepts a fixed point, or the owner is close
 * enough to a source object. It then reads and clears the owner's blocking object in slot 2. When
 * a box blocks the way, it picks a side from the flip history, the previous angle or the nearness
 * of a map edge, and calcOffset sizes the detour. currentAngle and the two-entry
 * angles/flipped/mirrored history are shared state: each placement pushes the outgoing angle
 * before storing the new one, and clearHistory wipes it whenever movement ends. setChild clears
 * history for a new target, and activate keeps calling tryPlace with minimum distance 1 until it
 * returns false, then drops the child.
 */
package unnamed;

/**
 * Points the owner's status at a target by angle and distance. It remembers the last two angles
 * and flip states so it can try another side when blocked.
 */
public class CalloutPlacer extends ActorBase
{
    /**
     * computeSide的计算结果：距离及角度
     */
    public int[] placement = new int[2];
    /**
     * 距目标的距离及夹角
     */
    public int[] distances = new int[2];
    /**
     * 最近两次的角度记录
     */
    private int[] angles =
    {
	-1, -1
    };

    /**
     * One flag per history entry, true when that placement went around a blocking box; flipped[0]
     * makes the next blocked placement reverse angles[0].
     */
    private boolean[] flipped = new boolean[2];
    /**
     * One flag per history entry, holding whether the pushed angle was 0 or 180, as passed by
     * tryPlaceWithin.
     */
    private boolean[] mirrored = new boolean[2];
    /**
     * Angle of the latest placement, in degrees, or -1 when nothing has been placed since the last
     * clearHistory.
     */
    public int currentAngle = -1;
    /**
     * Counts pushes up to a cap of 2 and is left unchanged by clearHistory.
     */
    public int historyCount = 0;

    public CalloutPlacer( Unit owner )
    {
        super( owner );
    }

    public void release()
    {
        // Drops the arrays, so the instance must not be placed again after release.
        super.release();
        placement = null;
        distances = null;
        angles = null;
        flipped = null;
        mirrored = null;
    }

    public void setChild( RangeValue child )
    {
        super.setChild( child );
        // A null child leaves the history as it is; only a real new target starts with empty
        // history.
        if( child == null )
        {
            return;
        }
        clearHistory();
    }

    public void pushHistory( int angle, boolean horizontal, boolean fliped )
    {
        // Slot 0 always holds the newest entry: after pushes of 90 and then 180, angles is {180,
        // 90}.
        angles[1] = angles[0];
        angles[0] = angle;
        mirrored[1] = mirrored[0];
        mirrored[0] = horizontal;
        flipped[1] = flipped[0];
        flipped[0] = fliped;
        if( historyCount < 2 )
        {
            historyCount++;
        }
    }

    public void clearHistory()
    {
        // An angles[0] of -1 is what tryPlaceWithin reads as "no previous angle".
        angles[0] = angles[1] = -1;
        flipped[0] = flipped[1] = false;
        mirrored[0] = mirrored[1] = false;
        currentAngle = -1;
    }

    /**
     * 根据角度取朝向
     */
    public void computeSide( int x1, int y1, int x2, int y2, boolean horizontal, int[] ret )
    {
        int dist;
        int angle;
        // Projects the offset onto one axis. Horizontal uses x, so a rightward target gives angle
        // 0. Vertical uses negated y, so upward is 90. A negative projection adds 180 and keeps
        // the absolute value. Example: from (10,50) to (10,20) vertically gives dist 30 and angle
        // 90; to (10,80) it gives dist 30 and angle 270.
        if( horizontal )
        {
            dist = x2 - x1;
            angle = 0;
        }
        else
        {
            dist = -( y2 - y1 );
            angle = 90;
        }
        if( dist < 0 )
        {
            angle += 180;
            dist = -dist;
        }
        ret[0] = dist;
        ret[1] = angle;
    }

    /**
     * 自动根据目标所在，决定道具的朝向
     * 
     * @param ret int[]
     */
    public boolean computeSideAuto( int x1, int y1, int x2, int y2, int[] ret )
    {
        // The default axis is the opposite of the current one: currentAngle 90, 270 or -1 gives
        // horizontal, and 0 or 180 gives vertical. At moderate slopes, successive placements
        // therefore alternate axes.
        boolean horizontal = historyCount < 0 ?
                false : currentAngle % 180 != 0;
        int dy = y2 - y1;
        int dx = x2 - x1;
        if( dy < 0 )
        {
            dy = -dy;
        }
        if( dx < 0 )
        {
            dx = -dx;
        }
        // 倾斜度判断：1/3以下
        if( dx == 0 ? dy != 0 :
                ( dy / dx > 3 ) )
        {
            // Integer division makes this test dy >= 4*dx, or a purely vertical offset. dx=2, dy=9
            // gives 9/2=4 and forces vertical, while dx=3, dy=10 gives 3 and keeps the default.
            horizontal = false;
        }
        if( dy == 0 ? dx != 0 :
                ( ( dx / dy ) > 3 ) )
        {
            // This mirrored test forces horizontal. The two tests never both pass, and when both
            // deltas are zero neither fires, so the default axis stays.
            horizontal = true;
        }
        // ret receives [distance, angle], and the caller also learns which axis was chosen.
        computeSide( x1, y1, x2, y2, horizontal, ret );
        return horizontal;
    }

    public boolean tryPlace( RangeValue child, int minDistance )
    {
        // With Integer.MAX_VALUE as the radius, the clamp in placeAt never shortens the distance.
        return tryPlaceWithin( child, minDistance, Integer.MAX_VALUE );
    }

    public boolean tryPlaceWithin( RangeValue child, int minDistance, int maxRadius )
    {
        if( child.source == null )
        {
            // A target without a source is a fixed point. Once owner.handleClick accepts it,
            // action 2 stops, history clears, and false reports that movement is over.
            if( owner.handleClick( child.getX(), child.getY() ) )
            {
                owner.stopAction( 2 );
                clearHistory();
                return false;
            }
        }
        else
        {
            RangeValue tmp = child;
            // distances receives [distance, angle] from the owner to the source object.
            VisualScene.computeDirection( owner, tmp.source, distances );
            int limit = minDistance;
            // A non-positive minDistance falls back to 50; activate passes 1, so there only
            // distance 0 counts as arrival.
            if( limit <= 0 )
            {
                limit = 50;
            }
            if( distances[0] < limit )
            {
                owner.stopAction( 2 );
                // The owner ends up facing the source it reached.
                owner.setAngle( distances[1] );
                clearHistory();
                return false;
            }
        }

        // Flag 2 is applied by placeAt; while it is still set, the current placement is kept and
        // nothing is recomputed.
        if( owner.hasFlag( 2 ) )
        {
            return true;
        }
        int endX = child.getX();
        int endY = child.getY();
        int x1 = owner.getPrimaryX();
        // Integer.MIN_VALUE marks an unset primary coordinate, so the plain position is used
        // instead.
        if( x1 == Integer.MIN_VALUE )
        {
            x1 = owner.getX();
        }
        int y1 = owner.getPrimaryY();
        if( y1 == Integer.MIN_VALUE )
        {
            y1 = owner.getY();
        }

        //占据目标
        Object hit = owner.getTarget( 2 );
        // Clearing slot 2 right after reading it means each blocking object is acted on by one
        // call only.
        owner.clearTarget( 2 );
        if( child.source != null )
        {
            RangeValue tmp = child;
            // Being blocked by the very source being chased counts as arrival.
            if( hit == tmp.source )
            {
                clearHistory();
                return false;
            }
        }
        else
        {
            int[] box = null;
            // For a point target, a blocking box that already contains the point also ends the
            // move. hit may be a ViewNode or a raw int[] box, read below as x, y, width, height.
            if( hit instanceof ViewNode )
            {
                box = ( ( ViewNode )hit ).getBounds();
            }
            else if( hit instanceof int[] )
            {
                box = ( int[] )hit;
            }
            if( box != null &&
                    VisualScene.containsPoint( box, child.getX(), child.getY() ) )
            {
                clearHistory();
                return false;
            }
        }

        int angle;
        boolean fliped;
        if( hit instanceof ViewNode ||
                hit instanceof int[] )
        {
            int[] ret;
            if( hit instanceof ViewNode )
            {
                ret = ( ( ViewNode )hit ).getBounds();
            }
            else
            {
                ret = ( int[] )hit;
            }
            // fliped records that this placement detours around a box; it is stored in history at
            // the end.
            fliped = true;
            // After a flip the last angle is reversed. Otherwise the previous angle is reused.
            // With no history, the side is chosen from the box's distance to a map edge within a
            // fifth of the limit: with screenWidth 240, a box starting left of 48 sends the owner to
            // angle 0.
            if( flipped[0] )
            {
                // Example: angles[0] of 90 becomes 270.
                angle = ( angles[0] + 180 ) % 360;
            }
            else if( angles[0] != currentAngle )
            {
                // The previous angle is reused when it differs from the current one.
                angle = angles[0];
                if( angle == -1 )
                {
                    int prev = currentAngle + 90;
                    BattleScene limit = owner.getMap();
                    // prev % 180 == 0 holds only when currentAngle is 90 or 270. A blocked
                    // vertical approach is therefore diverted horizontally, while 0, 180 or -1 is
                    // diverted vertically.
                    if( ( prev % 180 == 0 ) )
                    {
                        if( ret[0] < limit.screenWidth / 5 )
                        {
                            angle = 0;
                        }
                        else if( limit.screenWidth - ret[0] - ret[2] < limit.screenWidth / 5 )
                        {
                            angle = 180;
                        }
                        else
                        {
                            // Away from both edges, the side follows the target's horizontal
                            // direction.
                            computeSide( x1, y1, endX, endY, true, placement );
                            angle = placement[1];
                        }
                    }
                    else
                    {
                        // The same test runs on y and height. Near the top edge the owner goes to
                        // 270, near the bottom to 90; in computeSide's convention 90 is upward, so
                        // each points away from the near edge.
                        if( ret[1] < limit.screenHeight / 5 )
                        {
                            angle = 270;
                        }
                        else if( limit.screenHeight - ret[1] - ret[3] < limit.screenHeight / 5 )
                        {
                            angle = 90;
                        }
                        else
                        {
                            computeSide( x1, y1, endX, endY, false, placement );
                            angle = placement[1];
                        }
                    }
                }
            }
            else
            {
                // When angles[0] equals currentAngle, including right after clearHistory when both
                // are -1, the axis is the one across the current heading. -1 + 90 = 89, which
                // selects vertical.
                computeSide( x1, y1, endX, endY, ( currentAngle + 90 ) % 180 == 0, placement );
                angle = placement[1];
            }
            // The distance is how far the owner must go past the box edge on that side, from
            // calcOffset.
            int dist = calcOffset( owner, ret, angle );
            placeAt( dist, angle, maxRadius );
        }
        else
        {
            fliped = false;
            if( flipped[0] )
            {
                // After a detour, the owner stays on the axis of angles[0]: 0 or 180 keeps it
                // horizontal.
                computeSide( x1, y1, endX, endY, angles[0] % 180 == 0, placement );
                angle = placement[1];
            }
            else
            {
                computeSideAuto( x1, y1, endX, endY, placement );
                angle = placement[1];
            }

            // placement[0] is the axis distance from computeSide or computeSideAuto.
            placeAt( placement[0], angle, maxRadius );
        }

        // The first placement after clearHistory pushes nothing. Later ones pair the outgoing
        // angle with this call's fliped, so on the next call flipped[0] tells whether this call
        // detoured and angles[0] holds the angle it replaced.
        if( currentAngle != -1 )
        {
            pushHistory( currentAngle, currentAngle % 180 == 0, fliped );
        }
        currentAngle = angle;

        return true;
    }

    private int calcOffset( Unit play, int[] hitted, int side )
    {
        // Both boxes are x, y, width, height. Example for side 0: a box at x 100 with width 40 and
        // an owner at x 120 gives 100+40-120 = 20, which returns 23. Without both boxes the result
        // is 4.
        int[] hotBox = play.getBounds();
        int delta = 0;
        if( hotBox == null || hitted == null )
        {
            return 4;
        }
        switch( side )
        {
        case 0:
            delta = hitted[0] + hitted[2] - hotBox[0];
            break;
        case 180:
            delta = hotBox[0] + hotBox[2] - hitted[0];
            break;
        case 90:
            delta = hotBox[1] + hotBox[3] - hitted[1];
            break;
        case 270:
            delta = hitted[1] + hitted[3] - hotBox[1];
            break;
        // Any other angle leaves delta at 0, which returns 3.
        default:
            break;
        }
        if( delta < 0 )
        {
            delta = -delta;
        }
        return delta + 3;
    }

    public void placeAt( int dist, int angle, int radius )
    {
        // Flag 2 marks the request as pending, which tryPlaceWithin checks before recomputing.
        status.angle = angle;
        status.distance = dist;
        status.finished = false;
        // The distance is capped at radius; the angle is kept.
        if( status.distance > radius )
        {
            status.distance = radius;
        }
        owner.applyFlag( 2 );
    }

    public boolean activate()
    {
        // With no target there is nothing to do, and the placer stays active.
        if( child == null )
        {
            return true;
        }
        // A false result means the target was reached or movement stopped, so the child is
        // dropped.
        if( !tryPlace( child, 1 ) )
        {
            child = null;
            return false;
        }
        return true;
    }

}
