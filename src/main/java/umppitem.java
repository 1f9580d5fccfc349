/*
 * Represents one node in a popup-menu tree: the item's text and link data, the box of its own
 * child list, and the state of that list's opening animation. paint draws an open child list onto
 * popup.m_imgApplet as equal-height rows, highlights every row on the parent chain of
 * popup.activeItem, and recurses into child lists that are not idle. While hovering, each paint
 * call advances progress by popup.openingStep and draws a growing, clipped box, switching to
 * active at 100. hitTest passes the pointer to the first active child list before its own rows,
 * isBusy reports animation anywhere in the open subtree, and reset returns the whole subtree to
 * idle.
 */
import java.awt.Graphics;
import java.awt.Rectangle;

class umppitem
{
    // parent menu
    private umpopup popup;

    // description
    protected int itemCount = 0;
    protected String text = null;
    protected String url = null;
    protected String target = null;
    protected String status = null;

    // location
    protected int x = 0;
    /**
     * x, y, width and height give the box of this item's child list in image coordinates, and both
     * paint and hitTest work from this box.
     */
    protected int y = 0;

    // animation
    protected int direction  = 0;
    /**
     * umpopup.STATE_IDLE is collapsed, STATE_HOVER is opening and STATE_ACTIVE is fully open;
     * paint, hitTest and isBusy all branch on these values.
     */
    protected int state      = umpopup.STATE_IDLE;
    /**
     * Advanced by popup.openingStep on each paint while hovering, clamped at 100, and set back to
     * zero by reset.
     */
    protected int progress   = 0; // 0..100
    /**
     * Read by the parent's paint to compute centre and right alignment.
     */
    protected int textWidth  = 0;

    // design
    protected int textHeight = 0;
    /**
     * Each row is height / itemCount using integer division, so any remainder pixels fall below
     * the last row.
     */
    protected int width  = 0;
    protected int height = 0;

    // list
    protected umppitem parent     = null;
    /**
     * paint and hitTest index this array from 0 to itemCount - 1, and children[0].level styles the
     * whole list.
     */
    protected umppitem children[] = null;

    // style
    protected umpplvl level = null;

    // constructor
    umppitem (umpopup pop)
    {
        // The popup supplies the target image, activeItem, showGrid and openingStep.
        popup = pop;
    }

    // display
    protected void paint ()
    {
        // Each call, including every recursive child call, takes its own Graphics, and this one is
        // disposed at the end.
        Graphics g = popup.m_imgApplet.getGraphics();

        // show sub-menu
        if (itemCount > 0 && state == umpopup.STATE_ACTIVE)
        {
            // height of each item
            int iHeight = height / itemCount;

            // draw background
            umpplvl p = children[0].level;
            // All rows share the first child's level, which is safe to read because itemCount > 0
            // was checked.
            g.setColor (p.fillColor);
            g.fillRect (x, y, width, height);

            // work out inner dimensions
            int iWidth  = width - p.leftPadding - p.rightPadding;
            // For example, height 60 with 3 items gives rows of 20, and top and bottom padding of
            // 2 each leave 16 for centring the text.
            iHeight     = iHeight - p.topPadding - p.bottomPadding;

            // draw items
            for (int n = 0; n < itemCount; n++)
            {
                // check for selection
                boolean selected = false;
                // Any item on the chain from popup.activeItem through parent gets the highlight.
                for (umppitem candidate = popup.activeItem; candidate!=null && !selected; candidate = candidate.parent)
                    if (candidate == children[n])
                        selected = true;

                // left border
                int tx = x + p.leftPadding;

                // top border
                int ty = y + height / itemCount * n + p.topPadding;

                // alignment
                switch (p.alignment)
                {
                    // For example, an inner width of 92 and a text width of 40 shift the text
                    // right by 26.
                    case 1 : tx += (iWidth - children[n].textWidth) / 2; break;
                    // Gives a negative offset when the text is wider than the inner width.
                    case 2 : tx  = tx + iWidth - children[n].textWidth; break;
                }

                // draw
                if (selected)
                {
                    g.setColor (p.selectedFillColor);
                    // The highlight covers the full row width, ignoring padding.
                    g.fillRect (x, y + height / itemCount * n, width, height / itemCount);
                    g.setColor (p.selectedTextColor);
                    umbase.drawCenteredText (g, children[n].text, tx, ty, iHeight, p.font);
                }
                else
                {
                    g.setColor (p.textColor);
                    umbase.drawCenteredText (g, children[n].text, tx, ty, iHeight, p.font);
                }

                // Grid lines mark the top edge of each row, and the outline closes the bottom.
                if (popup.showGrid)
                {
                    g.setColor (p.lineColor);
                    g.drawLine (x, y + height / itemCount * n, x + width, y + height / itemCount * n);
                }
            }

            // draw outline
            g.setColor (p.lineColor);
            // The outline height is rounded down to whole rows: height 62 with 3 rows gives 60.
            g.drawRect (x, y, width, (height / itemCount) * itemCount);

            // draw child items
            for (int n = 0; n < itemCount; n++)
                if (children[n].itemCount > 0 && children[n].state != umpopup.STATE_IDLE)
                    children[n].paint ();
        }

        // animating
        if (itemCount > 0 && state == umpopup.STATE_HOVER)
        {
            // This branch is a separate if, so when progress reaches 100 here the fully open
            // drawing only appears on the next paint call.
            umpplvl p = children[0].level;

            // update progress
            progress += popup.openingStep;

            // check for expanded
            if (progress >= 100)
            {
                // With openingStep 30, progress runs 30, 60, 90, then clamps to 100.
                progress = 100;
                state = umpopup.STATE_ACTIVE;
            }

            // height of each item
            int iHeight = height / itemCount;

            // new location
            Rectangle r = null;
            // gridX and gridY are the top-left corner of the full-size row grid.
            int gridX = 0, gridY = 0;
            // Each case grows the box from a different corner or edge; gridX and gridY place the
            // full-size grid so its far edge follows the growing edge.
            switch (direction)
            {
                case 0 :
                    // Grows rightward from the left edge, for example at progress 50 and width
                    // 100, r.width is 50 and gridX is x - 50, so the rows slide in from the left.
                    r = new Rectangle (x, y, width * progress / 100, height);
                    gridX = r.x - width + r.width;
                    gridY = r.y;
                    break;

                case 1 :
                    // Grows up and to the right from the bottom-left corner.
                    r = new Rectangle (x, y + height - height * progress / 100, width * progress / 100, height * progress / 100);
                    gridX = r.x - width + r.width;
                    gridY = r.y;
                    break;

                case 2 :
                    // Grows upward from the bottom edge at full width.
                    r = new Rectangle (x, y + height - height * progress / 100, width, height * progress / 100);
                    gridX = r.x;
                    gridY = r.y;
                    break;

                case 3 :
                    // Grows up and to the left from the bottom-right corner.
                    r = new Rectangle (x + width - width * progress / 100, y + height - height * progress / 100, width * progress / 100, height * progress / 100);
                    gridX = r.x;
                    gridY = r.y;
                    break;

                case 4 :
                    // Grows leftward from the right edge at full height.
                    r = new Rectangle (x + width - width * progress / 100, y, width * progress / 100, height);
                    gridX = r.x;
                    gridY = r.y;
                    break;

                case 5 :
                    // Grows down and to the left from the top-right corner, and gridY keeps the
                    // grid's bottom on the growing bottom edge.
                    r = new Rectangle (x + width - width * progress / 100, y, width * progress / 100, height * progress / 100);
                    gridX = r.x;
                    gridY = r.y - height + r.height;
                    break;

                case 6 :
                    // Grows downward from the top edge at full width.
                    r = new Rectangle (x, y, width, height * progress / 100);
                    gridX = r.x;
                    gridY = r.y - height + r.height;
                    break;

                default :
                    // Grows down and to the right from the top-left corner.
                    r = new Rectangle (x, y, width * progress / 100, height * progress / 100);
                    gridX = r.x - width + r.width;
                    gridY = r.y - height + r.height;
                    break;
            }

            // draw background
            g.setColor (p.fillColor);
            g.fillRect (r.x, r.y, r.width, r.height);

            // The extra pixel keeps the right and bottom edges of the outline, drawn at r.x +
            // r.width and r.y + r.height, inside the clip, while text and grid lines outside r are
            // cut off until dispose.
            g.clipRect (r.x, r.y, r.width + 1, r.height + 1);

            // work out inner dimensions
            int iWidth  = width - p.leftPadding - p.rightPadding;
            iHeight     = iHeight - p.topPadding - p.bottomPadding;

            // draw items
            for (int n = 0; n < itemCount; n++)
            {
                // left border
                int tx = gridX + p.leftPadding;

                // top border
                int ty = gridY + height / itemCount * n + p.topPadding;

                // alignment
                switch (p.alignment)
                {
                    case 1 : tx += (iWidth - children[n].textWidth) / 2; break;
                    case 2 : tx  = tx + iWidth - children[n].textWidth; break;
                }

                // draw
                g.setColor (p.textColor);
                // No selection highlight is drawn while the list is opening.
                umbase.drawCenteredText (g, children[n].text, tx, ty, iHeight, p.font);

                if (popup.showGrid)
                {
                    g.setColor (p.lineColor);
                    g.drawLine (gridX, gridY + height / itemCount * n, gridX + width, gridY + height / itemCount * n);
                }
            }

            // draw outline
            g.setColor (p.lineColor);
            g.drawRect (r.x, r.y, r.width, r.height);

            r = null;
        }

        // Must come after all drawing, including the recursive child paints above.
        g.dispose ();
    }

    // hit test of the pointer, on a move or a press
    protected boolean hitTest (int mx,int my)
    {
        // process sub-menu
        if (itemCount > 0 && state == umpopup.STATE_ACTIVE)
        {
            // check for active sub-menu
            for (int n = 0; n < itemCount; n++)
            {
                // skip inactive submenus
                if (children[n].state != umpopup.STATE_ACTIVE)
                    continue;

                // check for click on sub-menu
                if (children[n].hitTest (mx, my))
                    return true;

                // sub-menu not active
                children[n].state = umpopup.STATE_IDLE;
                // Only the first active child is tried, and it is made idle when the pointer
                // misses it.
                break;
            }

            // got to be on this menu to handle click
            if (mx >= x && mx < x + width && my >= y && my < y + height)
            {
                // which item selected
                int iHeight = (height / itemCount);
                // For example, y 100, row height 20 and my 145 give row 2.
                int n = (my - y) / iHeight;

                // select
                popup.activeItem = children[n];
                // Returns true even if the row was already active.
                return true;
            }
            // The pointer is outside this list, and any active child has already been made idle.
            return false;
        }
        // Idle or hovering lists and leaf items never claim the pointer.
        return false;
    }

    // check for activity
    protected boolean isBusy ()
    {
        // animating
        if (state == umpopup.STATE_HOVER)
            return true;

        // expanded
        if (itemCount > 0 && state == umpopup.STATE_ACTIVE)
        {
            // Recurses so that an animation deep in an open subtree keeps the whole menu busy.
            for (int n = 0; n < itemCount; n++)
                if (children[n].isBusy())
                    return true;

            return false;
        }
        // not expanded
        return false;
    }

    // reset status
    protected void reset ()
    {
        // Clearing progress makes the next opening start from zero.
        state = umpopup.STATE_IDLE;
        progress = 0;
        if (itemCount > 0)
        {
            for (int n = 0; n < itemCount; n++)
            {
                children[n].reset ();
            }
        }
    }

}
