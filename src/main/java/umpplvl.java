/*
 * Style for one menu level: font, colours, an alignment code and paddings read by umppitem.paint
 * through the first child's level, plus an audio clip.
 */
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Font;

class umpplvl
{
    // audio
    protected AudioClip audio = null;

    // menu properties
    protected Font font;
    protected Color fillColor;
    protected Color textColor;
    protected Color selectedFillColor;
    protected Color selectedTextColor;
    protected Color lineColor;
    protected int alignment  = 0; // 0=left 1=center 2=right
    protected int leftPadding = 4;
    protected int rightPadding = 4;
    protected int topPadding = 2;
    protected int bottomPadding = 2;
}
