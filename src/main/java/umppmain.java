import java.awt.Image;

/**
 * Images start null, offsets zero and visible starts true.
 */
class umppmain
{
    // images
    protected Image image1 = null;
    protected Image image2 = null;

    // visibility
    protected boolean visible = true;

    // offsets
    protected int xOffset = 0;
    protected int yOffset = 0;

    protected int amount = 0;
    protected int count = 0;
}
