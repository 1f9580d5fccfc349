import java.awt.Image;

/**
 * Images start null, offsets zero and transparent starts true.
 */
class umppmain
{
    // images
    protected Image normalImage = null;
    protected Image hotImage = null;

    // visibility
    protected boolean transparent = true;

    // offsets
    protected int x = 0;
    protected int y = 0;

    protected int width = 0;
    protected int height = 0;
}
