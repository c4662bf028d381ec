package unnamed;

/**
 * Pause nesting depth. While it is above 0 the scene draws no labels.
 */
public class PauseState
{
    public static int depth = 0;
}
