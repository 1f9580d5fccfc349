/*
 * Exercises umppitem without a host. A bare umpopup gets a 200x200 black offscreen image for
 * paint, and the menu helper builds an open menu by setting its fields directly. hitTest,
 * activeItem and the opening animation can then be checked in isolation.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

public class umppitemTest
{
    private umpopup popup;

    @Before
    public void makePopup()
    {
        popup = new umpopup();
        popup.m_imgApplet = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
    }

    // An open menu at (x, y) whose rows are 16 pixels high.
    private umppitem menu(int x, int y, int rows)
    {
        // One level object is shared by every row.
        umpplvl level = new umpplvl();
        level.font = new Font("Dialog", Font.PLAIN, 12);
        level.fillColor = Color.white;
        level.textColor = Color.black;
        level.lineColor = Color.red;
        umppitem menu = new umppitem(popup);
        menu.x = x;
        menu.y = y;
        menu.width = 80;
        // Row n covers y + 16n up to y + 16n + 15.
        menu.height = 16 * rows;
        menu.itemCount = rows;
        menu.state = umpopup.STATE_ACTIVE;
        menu.children = new umppitem[rows];
        for (int n = 0; n < rows; n++)
        {
            menu.children[n] = new umppitem(popup);
            menu.children[n].text = "Row " + n;
            menu.children[n].level = level;
            menu.children[n].parent = menu;
        }
        return menu;
    }

    @Test
    public void clickSelectsTheRowUnderThePointer()
    {
        umppitem menu = menu(10, 20, 3);
        // y 55 is 35 below the top, which falls in row 2 (32 to 47).
        assertTrue(menu.hitTest(30, 20 + 35));
        assertSame(menu.children[2], popup.activeItem);
        // x 95 is past the right edge at 10 + 80 = 90, so the click misses and the active item is
        // kept.
        assertFalse(menu.hitTest(95, 30));
        assertSame(menu.children[2], popup.activeItem);
        // A menu that is still opening takes no clicks.
        menu.state = umpopup.STATE_HOVER;
        assertFalse(menu.hitTest(30, 25));
    }

    @Test
    public void openChildThatMissesTheClickCollapses()
    {
        umppitem menu = menu(10, 20, 3);
        // The child popup sits right of the menu at (90,20), already open, in the place of row 1.
        umppitem child = menu(90, 20, 2);
        menu.children[1] = child;
        child.text = "Child";
        child.level = menu.children[0].level;
        child.parent = menu;
        // (100,25) falls in the child's first row, so the child stays open.
        assertTrue(menu.hitTest(100, 25));
        assertSame(child.children[0], popup.activeItem);
        assertEquals(umpopup.STATE_ACTIVE, child.state);
        // A click in the parent's first row misses the open child, which collapses to idle.
        assertTrue(menu.hitTest(30, 25));
        assertSame(menu.children[0], popup.activeItem);
        assertEquals(umpopup.STATE_IDLE, child.state);
    }

    @Test
    public void openingAnimationClampsAtFullSizeThenOpens()
    {
        umppitem menu = menu(10, 20, 2);
        menu.state = umpopup.STATE_HOVER;
        popup.openingStep = 30;
        // With openingStep 30 the first frame reaches 30 of 100, so the pixel 20 in from the left
        // edge is filled and the one 40 in is still black.
        menu.paint();
        assertEquals(30, menu.progress);
        BufferedImage image = (BufferedImage)popup.m_imgApplet;
        // direction 0 reveals the box from its left edge
        assertEquals(0xFFFFFF, image.getRGB(10 + 20, 30) & 0xFFFFFF);
        assertEquals(0, image.getRGB(10 + 40, 30) & 0xFFFFFF);
        // Progress 60 and then 90 leaves the menu still opening.
        menu.paint();
        menu.paint();
        assertEquals(umpopup.STATE_HOVER, menu.state);
        assertTrue(menu.isBusy());
        // The fourth step would give 120, which is clamped to 100 and opens the menu.
        menu.paint();
        assertEquals(100, menu.progress);
        assertEquals(umpopup.STATE_ACTIVE, menu.state);
        assertFalse(menu.isBusy());
    }
}
