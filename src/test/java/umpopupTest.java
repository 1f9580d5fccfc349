/*
 * Runs umpopup under the nested host class, which answers parameter, URL, image and clip requests
 * and logs status text, played clips and shown documents. open loads PARAMS plus a per-test global
 * line, builds the applet in a Frame, calls init and start, then waits for the offscreen image;
 * close stops it after each test. Tests feed events straight to handleEvent, call render to draw
 * one frame, and check item geometry, states, the host's logs and pixels of m_imgApplet.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * The applet's jobs, driven as its host drives it: params, init, start, events, and the offscreen
 * image that render draws. Everything that touches the applet runs on the event thread, as in the
 * host, so the animation thread's repaints cannot interleave.
 */
public class umpopupTest
{
    // Test-only host: params from a map, an http: code and document base, and a record of what
    // the applet asks of its context.
    static class host implements AppletStub, AppletContext
    {
        /**
         * getParameter looks names up here; a name not in the map gives null.
         */
        final Map<String,String> params = new HashMap<>();
        /**
         * Every showStatus text, in call order; tests read the last entry.
         */
        final List<String> status = new ArrayList<>();
        /**
         * Entries of the form "play <url>" and "show <url> <target>", in call order, so tests can
         * check both what ran and in which order.
         */
        final List<String> calls = new ArrayList<>();

        public String getParameter(String name) { return params.get(name); }
        /**
         * Both bases are the same http: URL, so relative names such as page.html resolve under its
         * menu/ folder.
         */
        public URL getDocumentBase() { return getCodeBase(); }
        public URL getCodeBase()
        {
            // The URL constructor throws a checked exception that this interface method cannot
            // declare, so it is rethrown unchecked.
            try { return new URL("http://127.0.0.1/menu/"); }
            catch (Exception e) { throw new RuntimeException(e); }
        }
        public AppletContext getAppletContext() { return this; }
        public boolean isActive() { return true; }
        public void appletResize(int width, int height) {}
        public void showStatus(String text) { status.add(text); }
        /**
         * The one-argument form is logged with "_self", exactly as the two-argument form with that
         * target would be.
         */
        public void showDocument(URL url) { showDocument(url, "_self"); }
        public void showDocument(URL url, String target) { calls.add("show " + url + " " + target); }
        public AudioClip getAudioClip(URL url)
        {
            // Only play leaves a trace; loop and stop do nothing.
            return new AudioClip()
            {
                public void play() { calls.add("play " + url); }
                public void loop() {}
                public void stop() {}
            };
        }
        public Image getImage(URL url)
        {
            // Every request gets a new, already complete 100x30 image filled with 0x336699, so a
            // test can tell an image-drawn item from a level fill by that colour.
            BufferedImage image = new BufferedImage(100, 30, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(new Color(0x336699));
            g.fillRect(0, 0, 100, 30);
            g.dispose();
            return image;
        }
        public Applet getApplet(String name) { return null; }
        public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
        public void setStream(String key, InputStream stream) {}
        public InputStream getStream(String key) { return null; }
        public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
    }

    // global: 2 items, 3 levels, 1 image, 1 clip, white background, openingStep 10; openOnHover,
    // showGrid and the checksum (never a matching one) come from each test.
    private static final String[] PARAMS =
    {
        "image1", "button.png",
        "audio1", "click.au",
        "level0", "Dialog|14|0|0|0000FF|FFFFFF|FF0000|00FF00|000000|1|4|4|2|2",
        "level1", "Dialog|12|0|1|C0C0C0|000000|008000|FFFFFF|FF00FF|0|5|7|3|3",
        "level2", "Dialog|12|0|0|FFFF80|000000|800000|FFFFFF|0000FF|2|4|4|2|2",
        "mainitem0", "0|0|0|10|10|100|30",
        "mainitem1", "1|0|1|120|10|100|30",
        "item-0", "2|Menu|||Open the menu|0|30|0",
        "item-0-0", "1|Sub|||A sub menu|60|0|0",
        "item-0-0-0", "0|Deep|deep.html|_blank|Deep page|0|0|0",
        "item-0-1", "0|Page|page.html||A page|0|0|0",
        "item-1", "0|Home|home.html|_top|Home page|0|0|0",
    };

    /**
     * Set by open and read by every test and by close.
     */
    private host host;
    private Frame frame;
    private umpopup applet;

    private void open(String global) throws Exception
    {
        host = new host();
        // The shared table goes in first and the per-test global line last.
        for (int i = 0; i < PARAMS.length; i += 2)
            host.params.put(PARAMS[i], PARAMS[i + 1]);
        host.params.put("global", global);
        EventQueue.invokeAndWait(() ->
        {
            applet = new umpopup();
            // The stub is set before init so the applet can read its parameters. The null layout
            // and setBounds give it a fixed 300x200 area, and addNotify makes the frame
            // displayable without showing it.
            applet.setStub(host);
            frame = new Frame();
            frame.setLayout(null);
            frame.add(applet);
            applet.setBounds(0, 0, 300, 200);
            frame.addNotify();
            applet.init();
            applet.start();
        });
        // run() makes the offscreen image once the images are loaded
        for (int i = 0; i < 200 && applet.m_imgApplet == null && applet.itemCount > 0; i++)
            Thread.sleep(25);
    }

    /**
     * invokeAndWait wraps anything thrown inside the steps; rethrowing the cause lets a failed
     * assertion report its own message.
     */
    private static void onEventThread(Runnable steps) throws Throwable
    {
        try { EventQueue.invokeAndWait(steps); }
        catch (InvocationTargetException e) { throw e.getCause(); }
    }

    @After
    public void close() throws Exception
    {
        // Runs on the event thread like every other applet call, stopping the applet before its
        // frame goes away.
        EventQueue.invokeAndWait(() -> { applet.stop(); frame.dispose(); });
    }

    private void event(int id, int x, int y)
    {
        // Calls handleEvent directly, bypassing the event queue, so the applet's reaction is
        // complete when this returns; the event carries no key and no modifiers.
        applet.handleEvent(new Event(applet, 0, id, x, y, 0, 0));
    }

    private void render()
    {
        // Each call draws one frame through update into a throwaway screen image. The animation
        // tests count these calls as steps, and read the pixels from m_imgApplet.
        BufferedImage screen = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        applet.update(screen.getGraphics());
    }

    private int rgb(int x, int y)
    {
        // Masking drops the alpha byte so pixels compare as plain 0xRRGGBB values.
        return ((BufferedImage)applet.m_imgApplet).getRGB(x, y) & 0xFFFFFF;
    }

    /**
     * Searches the half-open rectangle [x0,x1) by [y0,y1) and stops at the first pixel of the
     * colour.
     */
    private static boolean hasColor(BufferedImage image, int color, int x0, int y0, int x1, int y1)
    {
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++)
                if ((image.getRGB(x, y) & 0xFFFFFF) == color)
                    return true;
        return false;
    }

    @Test
    public void loadsAndDrawsTheMenu() throws Throwable
    {
        // Two items, three levels, one image and one clip; the ninth and eleventh fields, 0 here,
        // are openOnHover and showGrid.
        open("2|3|1|1|Ready|FFFFFF|0|0|0|10|0|0");
        onEventThread(() ->
        {
            umppitem menu = applet.items[0];
            assertEquals(2, menu.itemCount);
            // Popup positions add an item's offsets to its parent's. Main item 0 at (10,10) with
            // offsets 0 and 30 puts the menu at (10,40), and Sub's offsets 60 and 0 put its popup
            // at (70,40).
            assertEquals(10, menu.x);
            assertEquals(40, menu.y);
            assertEquals(70, menu.children[0].x);
            assertEquals(40, menu.children[0].y);
            assertEquals("deep.html", menu.children[0].children[0].url);
            // Second-row items take level1's colours, whose seventh field, 008000, is the
            // highlight fill.
            assertEquals(new Color(0x008000), menu.children[1].level.selectedFillColor);
            FontMetrics fm = applet.getFontMetrics(new Font("Dialog", Font.PLAIN, 12));
            int widest = Math.max(fm.stringWidth("Sub"), fm.stringWidth("Page"));
            // level1 pads 5 left, 7 right, 3 top and 3 bottom. The box is therefore the widest
            // label plus 12 wide, and two rows of text height plus 6 high.
            assertEquals(widest + 5 + 7, menu.width);
            assertEquals(2 * (fm.getAscent() + fm.getDescent() + 3 + 3), menu.height);

            render();
            // level 0: blue fill, white text centred in the padded rectangle
            assertEquals(0x0000FF, rgb(12, 12));
            int left = 10;
            // Scans right along three rows for the first white text pixel.
            while (left < 110 && rgb(left, 25) != 0xFFFFFF && rgb(left, 22) != 0xFFFFFF && rgb(left, 19) != 0xFFFFFF)
                left++;
            int textWidth = applet.getFontMetrics(new Font("Dialog", Font.PLAIN, 14)).stringWidth("Menu");
            // level0 pads 4 on each side, leaving 92 of the item's 100 pixels; the label is
            // centred there, with 2 pixels of slack for the glyph's left bearing.
            int centred = 10 + 4 + (92 - textWidth) / 2;
            assertTrue("text starts at " + left + ", centred at " + centred, left >= centred && left <= centred + 2);
            // the transparent main item shows its normal image, not the level's fill
            assertEquals(0x336699, rgb(122, 12));
            // the checksum does not match on an http: code base, so the notice is drawn
            assertTrue(hasColor((BufferedImage)applet.m_imgApplet, 0xFFFF00, 0, 150, 200, 200));
        });
    }

    @Test
    public void warnsOfAWrongParameter() throws Throwable
    {
        // no items; then 2 items read before the level count of 0 fails the load
        for (String global : new String[] { "0|3|1|1|Ready|FFFFFF|0|0|0|10|0|0", "2|0|1|1|Ready|FFFFFF|0|0|0|10|0|0" })
        {
            // Each pass closes the previous applet before loading the next global line.
            if (applet != null)
                close();
            open(global);
            onEventThread(() ->
            {
                // The pointer move comes first to check that events do no harm after a failed
                // load, where update draws straight onto the screen image.
                event(Event.MOUSE_MOVE, 20, 20);
                BufferedImage screen = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
                applet.update(screen.getGraphics());
                assertNull(applet.m_imgApplet);
                // "Warning: wrong parameter!!!" in yellow on the first line, well past 150 pixels
                assertTrue(hasColor(screen, 0xFFFF00, 5, 8, 20, 24));
                assertTrue(hasColor(screen, 0xFFFF00, 150, 8, 300, 24));
            });
        }
    }

    @Test
    public void pointerOverAMainItemMakesItHot() throws Throwable
    {
        open("2|3|1|1|Ready|FFFFFF|0|0|0|10|0|0");
        onEventThread(() ->
        {
            // (20,20) is inside main item 0, which spans 10 to 110 by 10 to 40, and its
            // description goes to the status line.
            event(Event.MOUSE_MOVE, 20, 20);
            render();
            assertEquals(0xFF0000, rgb(12, 12));
            assertEquals("Open the menu", host.status.get(host.status.size() - 1));
            // Cursor type 0 is the default cursor, since item 0 has no URL; item 1 links to
            // home.html and gets type 12, the hand cursor.
            assertEquals(0, frame.getCursor().getType());
            event(Event.MOUSE_MOVE, 150, 20);
            assertEquals("Home page", host.status.get(host.status.size() - 1));
            assertEquals(12, frame.getCursor().getType());
            render();
            // Once the pointer leaves, item 0 returns to its normal level0 fill.
            assertEquals(0x0000FF, rgb(12, 12));
        });
    }

    @Test
    public void popupOpensAtOnceWithoutOpenOnHover() throws Throwable
    {
        open("2|3|1|1|Ready|FFFFFF|0|0|0|10|0|0");
        onEventThread(() ->
        {
            event(Event.MOUSE_MOVE, 20, 20);
            render();
            umppitem menu = applet.items[0];
            // Without openOnHover the popup is fully open after a single frame.
            assertEquals(umpopup.STATE_ACTIVE, menu.state);
            render();
            // Two pixels below the popup's top centre shows level1's fill.
            assertEquals(0xC0C0C0, rgb(menu.x + menu.width / 2, menu.y + 2));
            // no grid line between the rows without showGrid
            assertNotEquals(0xFF00FF, rgb(menu.x + menu.width / 2, menu.y + menu.height / 2));
        });
    }

    @Test
    public void popupsAnimateWithOpenOnHover() throws Throwable
    {
        // Both openOnHover and showGrid are 1 here.
        open("2|3|1|1|Ready|FFFFFF|0|0|1|10|1|0");
        onEventThread(() ->
        {
            umppitem menu = applet.items[0];
            event(Event.MOUSE_MOVE, 20, 20);
            // The popup starts opening on the move itself and is still busy after the first frame.
            assertTrue(menu.isBusy());
            render();
            assertTrue(menu.isBusy());
            // Ten frames at openingStep 10 take the progress 10, 20 and so on up to 100, when the
            // popup becomes active.
            for (int i = 0; i < 9; i++)
                render();
            assertEquals(umpopup.STATE_ACTIVE, menu.state);
            assertFalse(menu.isBusy());
            // grid line between the rows with showGrid
            assertEquals(0xFF00FF, rgb(menu.x + menu.width / 2, menu.y + menu.height / 2));

            // the row under the pointer is active and highlighted; its own popup opens
            event(Event.MOUSE_MOVE, menu.x + 2, menu.y + 2);
            umppitem sub = menu.children[0];
            // The row under the pointer becomes the active item, and its popup starts opening.
            assertSame(sub, applet.activeItem);
            assertEquals(umpopup.STATE_HOVER, sub.state);
            for (int i = 0; i < 10; i++)
                render();
            assertEquals(umpopup.STATE_ACTIVE, sub.state);
            // The row's right edge shows level1's highlight fill, and Sub's open popup shows
            // level2's fill near its top-left corner.
            assertEquals(0x008000, rgb(menu.x + menu.width - 2, menu.y + 2));
            assertEquals(0xFFFF80, rgb(sub.x + 1, sub.y + 2));
        });
    }

    @Test
    public void clickOpensTheItemsUrlAndPlaysItsClip() throws Throwable
    {
        open("2|3|1|1|Ready|FFFFFF|0|0|0|10|0|0");
        onEventThread(() ->
        {
            event(Event.MOUSE_MOVE, 20, 20);
            render();
            umppitem menu = applet.items[0];
            // The bottom row of the menu is Page. Its clip is logged before the document, and its
            // empty target is shown as _self.
            event(Event.MOUSE_DOWN, menu.x + 2, menu.y + menu.height - 2);
            assertEquals(List.of("play http://127.0.0.1/menu/click.au",
                "show http://127.0.0.1/menu/page.html _self"), host.calls);
            // Main item 1 uses its own _top target.
            event(Event.MOUSE_DOWN, 150, 20);
            assertEquals("show http://127.0.0.1/menu/home.html _top", host.calls.get(2));
            // Item 0 has no URL, so clicking it adds neither a clip nor a document.
            event(Event.MOUSE_DOWN, 20, 20);
            assertEquals(3, host.calls.size());
        });
    }

    @Test
    public void leavingTheAppletClosesEveryPopup() throws Throwable
    {
        open("2|3|1|1|Ready|FFFFFF|0|0|1|10|0|0");
        onEventThread(() ->
        {
            event(Event.MOUSE_MOVE, 20, 20);
            for (int i = 0; i < 10; i++)
                render();
            umppitem menu = applet.items[0];
            // Moving onto the first row puts Sub's popup into the hover (opening) state.
            event(Event.MOUSE_MOVE, menu.x + 2, menu.y + 2);
            assertEquals(umpopup.STATE_HOVER, menu.children[0].state);
            // Leaving the applet clears the active item, returns every popup to idle and empties
            // the status line.
            event(Event.MOUSE_EXIT, 0, 0);
            assertNull(applet.activeItem);
            assertEquals(umpopup.STATE_IDLE, menu.state);
            assertEquals(umpopup.STATE_IDLE, menu.children[0].state);
            assertEquals("", host.status.get(host.status.size() - 1));
        });
    }
}
