/*
 * Checks the static helpers of umbase one at a time with fixed input. parser fills a typed array
 * of defaults from a delimited string, and nextToken scans with an index the caller holds.
 * translateControlCodes rewrites escape pairs, mapFontName swaps one font family, and measureText
 * adds slant width for italic fonts.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class umbaseTest
{
    @Test
    public void parserReadsEachFieldType()
    {
        Point point = new Point(0, 0);
        // The type of each default picks how its token is read: Integer, String for the null slot,
        // Double, Float, a six-digit hex Color, a Point that takes two tokens, and a Polygon that
        // takes a count and then that many x,y pairs, here 2 then (10,11) and (12,13).
        Object[] fields = { 1, null, 1.0, 1f, Color.black, point, new Polygon() };
        assertTrue(umbase.parser("42|text|2.5|1.5|00FF00|3|4|2|10|11|12|13", fields, "|"));
        assertEquals(42, fields[0]);
        assertEquals("text", fields[1]);
        assertEquals(2.5, fields[2]);
        assertEquals(1.5f, fields[3]);
        assertEquals(Color.green, fields[4]);
        // The Point is filled in place, so the slot still holds the same object.
        assertSame(point, fields[5]);
        assertEquals(new Point(3, 4), point);
        Polygon polygon = (Polygon)fields[6];
        assertEquals(2, polygon.npoints);
        assertArrayEquals(new int[] { 10, 12 }, java.util.Arrays.copyOf(polygon.xpoints, 2));
        assertArrayEquals(new int[] { 11, 13 }, java.util.Arrays.copyOf(polygon.ypoints, 2));
    }

    @Test
    public void parserKeepsDefaultsOfEmptyAndMissingFields()
    {
        Polygon polygon = new Polygon();
        Object[] fields = { 7, "default", new Color(0, 0, 255), 8, polygon, 9 };
        // The tokens are "", "", "", "x" and "0", and the sixth field never comes. Empty fields, a
        // non-number for the Integer slot, a zero-point Polygon and the missing field all keep
        // their defaults, and parsing still reports success.
        assertTrue(umbase.parser("|||x|0", fields, "|"));
        assertEquals(7, fields[0]);
        assertEquals("default", fields[1]);
        assertEquals(new Color(0, 0, 255), fields[2]);
        assertEquals(8, fields[3]);
        assertSame(polygon, fields[4]);
        assertEquals(9, fields[5]);
    }

    @Test
    public void nextTokenSkipsEmptyFieldsAndNeedsAClosingDelimiter()
    {
        // The one-element array carries the scan position between calls. The empty field between
        // the two delimiters gives null and leaves the index at 3. The trailing "b" has no
        // delimiter after it, so it also gives null and the index stays put.
        int[] index = { 0 };
        assertEquals("a", umbase.nextToken("a||b", "|", index));
        assertNull(umbase.nextToken("a||b", "|", index));
        assertEquals(3, index[0]);
        assertNull(umbase.nextToken("a||b", "|", index));
        assertEquals(3, index[0]);
    }

    @Test
    public void translatesControlCodes()
    {
        assertEquals("|&$,\"", umbase.translateControlCodes("\u007f0\u007f1\u007f2\u007f3\u007f4"));
        assertEquals("a\u007f5b c", umbase.translateControlCodes("a\u007f5b\u007f9c"));
        assertEquals("x,y\u007f", umbase.translateControlCodes("x\u007f3y\u007f"));
        assertNull(umbase.translateControlCodes(null));
    }

    @Test
    public void mapsItalicDialogToHelvetica()
    {
        // Only Dialog with the italic bit set becomes Helvetica; bold alone and other families
        // pass through unchanged.
        assertEquals("Helvetica", umbase.mapFontName("Dialog", Font.ITALIC));
        assertEquals("Helvetica", umbase.mapFontName("Dialog", Font.ITALIC + Font.BOLD));
        assertEquals("Dialog", umbase.mapFontName("Dialog", Font.BOLD));
        assertEquals("Serif", umbase.mapFontName("Serif", Font.ITALIC));
    }

    @Test
    public void widensItalicTextByAQuarterOfItsSize()
    {
        Graphics g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).getGraphics();
        Font plain = new Font("Serif", Font.PLAIN, 12);
        Font italic = new Font("Serif", Font.ITALIC, 12);
        assertEquals(g.getFontMetrics(plain).stringWidth("Menu"), umbase.measureText(g, "Menu", plain).width);
        // Italic width is the plain stringWidth plus a quarter of the point size: 12 / 4 = 3.
        assertEquals(g.getFontMetrics(italic).stringWidth("Menu") + 3, umbase.measureText(g, "Menu", italic).width);
    }
}
