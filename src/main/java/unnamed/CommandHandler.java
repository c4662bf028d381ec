package unnamed;

/**
 * Drives a unit the player does not control: each tick its behaviour acts. Until the server orders
 * otherwise, the unit seeks and attacks its nearest enemy.
 */
public class CommandHandler
{
    public Unit unit;
    public ActorBase behaviour;

    public CommandHandler( Unit unit )
    {
        this.unit = unit;
    }

    public void update()
    {
        if( behaviour == null )
        {
            behaviour = new AiController( unit );
        }
        behaviour.activate();
    }

    /**
     * A server order: args[0] 1 sends the unit to the point args[1], args[2]; any other order
     * returns it to seeking its enemies.
     */
    public void handle( Object[] args )
    {
        dispose();
        if( ( ( Integer )args[0] ).intValue() == 1 )
        {
            RangeValue point = new RangeValue();
            point.setFixed( ( ( Integer )args[1] ).intValue(), ( ( Integer )args[2] ).intValue() );
            behaviour = new CalloutPlacer( unit );
            behaviour.setChild( point );
        }
    }

    public void dispose()
    {
        if( behaviour != null )
        {
            behaviour.close();
            behaviour = null;
        }
    }
}
