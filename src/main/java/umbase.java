/*
 * Static helpers used by the popup applet: they parse delimited parameter strings into typed
 * values, rewrite escape sequences that start with character 127, and measure or draw text with
 * AWT Graphics. parser drives nextToken and nextInt, which share a one-element index array as a
 * cursor; each call moves that cursor past the delimiter it consumed. translateControlCodes scans
 * for the escape character and calls replaceCode to collapse each two-character sequence into one
 * character. The drawing helpers set the colour or font on the Graphics they receive and leave it
 * set that way.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

/**
 *  Utility functions
 */
public class umbase
{
	// Maps a font name to an alternative if necessary.
	public static String mapFontName(String nFontName,int nFontStyle)
	{
		String strFont;

		strFont=nFontName;
		// Only Dialog in italic or bold italic (style 2 or 3) is mapped to Helvetica; every other
		// name or style comes back unchanged, so ("Dialog", Font.BOLD) stays Dialog.
		if(nFontName.equals("Dialog") && (nFontStyle==Font.ITALIC || nFontStyle==Font.ITALIC+Font.BOLD))
			strFont="Helvetica";

		return strFont;
	}

	// Translate control codes.
	public static String translateControlCodes(String strText)
	{
		char cToken;
		int nIndex;
		String strResult;
		final char sCodes[]={'|','&','$',',','"'};

		if(strText==null)
			return null;

		strResult=strText;
		// An escape is char 127 followed by one character. The digits '0' to '4' select the
		// matching sCodes entry, '5' leaves the pair untouched, and any other follower turns the
		// pair into a space; for example, 127 followed by '2' becomes '$'.
		nIndex=strText.indexOf(127);
		while(nIndex!=-1)
		{
			try
			{
				// An escape char at the very end has no follower, so charAt throws and the loop
				// stops, leaving that char in place.
				cToken=strResult.charAt(nIndex+1);
			}
			catch(Exception e)
			{
				break;
			}
			if(cToken=='5')
			{
				// Leave this code in place and look for the next one
				nIndex=strResult.indexOf(127,nIndex+1);
				continue;
			}
			if(cToken>='0' && cToken<'5')
				strResult=replaceCode(strResult,nIndex,sCodes[cToken-'0']);
			else
				strResult=replaceCode(strResult,nIndex,' ');
			// The search restarts at nIndex rather than nIndex+1 because the replacement character
			// now sits there and is never 127, so the next escape is found after it.
			nIndex=strResult.indexOf(127,nIndex);
		}

		return strResult;
	}

	// Draws an outlined text.
	public static void drawOutlinedText(Graphics g,String nString,int nX,int nY,Color nOutColor,Color nInColor)
	{
		// The string is drawn four times in the outline colour, shifted one pixel left, right, up
		// and down, and then once at the true position in the fill colour so the fill sits on top.
		g.setColor(nOutColor);
		g.drawString(nString,nX-1,nY);
		g.drawString(nString,nX+1,nY);
		g.drawString(nString,nX,nY-1);
		g.drawString(nString,nX,nY+1);
		g.setColor(nInColor);
		g.drawString(nString,nX,nY);
	}

	// Draws a centered text.
	public static void drawCenteredText(Graphics g,String strText,int nX,int nY,int nHeight,Font nFont)
	{
		int nTextY;
		FontMetrics fm;

		g.setFont(nFont);
		fm=g.getFontMetrics(nFont);
		// This is the baseline offset that centres the ascent-plus-descent box in a band of
		// nHeight pixels starting at nY; for example, height 20, ascent 12 and descent 3 give
		// (20+12-3)/2=14.
		nTextY=(nHeight+fm.getAscent()-fm.getDescent())/2;
		g.drawString(strText,nX,nY+nTextY);
	}

	// Draw the trial notice.
	public static void drawTrialNotice(Graphics g,int nAppletHeight,String strVersion,Font nFont)
	{
		int nCharHeight;
		FontMetrics fm;
		String strTrial,strUrl;

		g.setFont(nFont);
		fm=g.getFontMetrics(nFont);
		nCharHeight=fm.getHeight();

		strTrial="--- Trial version ---";
		strUrl="http://www.menuvendor.example";
		// Three lines are stacked upward from five pixels above the bottom edge, one font height h
		// apart, with baselines at height-5-2h, height-5-h and height-5.
		drawOutlinedText(g,strTrial,5,nAppletHeight-5-nCharHeight*2,Color.black,Color.yellow);
		drawOutlinedText(g,strVersion,5,nAppletHeight-5-nCharHeight*1,Color.black,Color.yellow);
		drawOutlinedText(g,strUrl,5,nAppletHeight-5,Color.black,Color.yellow);
	}

	// Measures a text string.
	public static Dimension measureText(Graphics g,String strText,Font nFont)
	{
		int nExtra;
		Dimension dSize;
		FontMetrics fm;

		nExtra=0;
		dSize=new Dimension();
		// For italic fonts a quarter of the point size is added to the measured width, so 14pt
		// italic adds 3 pixels. The height is ascent plus descent, with no leading.
		if(nFont.isItalic())
			nExtra=nFont.getSize()/4;

		fm=g.getFontMetrics(nFont);
		dSize.height=fm.getAscent()+fm.getDescent();
		dSize.width=fm.stringWidth(strText)+nExtra;

		return dSize;
	}

	// Returns an integer value from a parameter string.
	public static int nextInt(String strString,String strDelim,int[] nIndex,int nDefault,int nRadix)
	{
		int nValue;
		String strValue;

		// Get token
		nValue=nDefault;
		// A missing token, an empty token, or a token that does not parse in nRadix leaves
		// nDefault as the result. The shared cursor still moves past the delimiter whenever one is
		// found.
		strValue=nextToken(strString,strDelim,nIndex);
		if(strValue!=null)
		{
				try
				{
						nValue=Integer.parseInt(strValue,nRadix);
				}
				catch(Exception e)
				{
				}
		}

		return nValue;
	}

	// Returns the next token of a string, or null if it is missing or empty.
	public static String nextToken(String strString,String strDelim,int[] nIndex)
	{
		int nStart;
		int nEnd;
		String strValue;

		// Find the next delimiter
		strValue=null;
		// nIndex[0] is the cursor shared with the caller. When a delimiter is found, the cursor
		// moves past it even for an empty token, so "a||b|" yields "a", null, "b". When no
		// delimiter remains, the cursor stays put and null is returned.
		nEnd=strString.indexOf(strDelim,nIndex[0]);
		if(nEnd!=-1)
		{
			nStart=nIndex[0];
			nIndex[0]=nEnd+strDelim.length();
			if(nEnd!=nStart)
			{
				try
				{
					strValue=strString.substring(nStart,nEnd);
				}
				catch(Exception e)
				{
				}
			}
		}

		return strValue;
	}

	// Parser
	public static boolean parser(String strString,Object[] oValue,String strDelim)
	{
		int i;
		int nWork;
		int nLimit;
		int[] nIndex=new int[1];
		String strWork;

		nIndex[0]=0;
		// Appending one delimiter terminates the last field like the others, so "3|x" is read as
		// "3|x|".
		strString=strString+strDelim;

		nLimit=strString.length();
		// The object already in each slot picks how its token is parsed and also serves as its
		// default. Slots left over after the tokens run out keep their defaults, and the method
		// still returns true.
		for(i=0;i<oValue.length;i++)
		{
			if(oValue[i] instanceof Integer)
			{
				oValue[i]=new Integer(nextInt(strString,strDelim,nIndex,((Integer)oValue[i]).intValue(),10));
			}
			else if(oValue[i]==null || oValue[i] instanceof String)
			{
				strWork=nextToken(strString,strDelim,nIndex);
				if(strWork!=null)
					oValue[i]=strWork;
			}
			else if(oValue[i] instanceof Double)
			{
				strWork=nextToken(strString,strDelim,nIndex);
				if(strWork!=null)
				{
					try
					{
						oValue[i]=Double.valueOf(strWork);
					}
					catch(Exception e)
					{
					}
				}
			}
			else if(oValue[i] instanceof Float)
			{
				strWork=nextToken(strString,strDelim,nIndex);
				if(strWork!=null)
				{
					try
					{
						oValue[i]=Float.valueOf(strWork);
					}
					catch(Exception e)
					{
					}
				}
			}
			else if(oValue[i] instanceof Color)
			{
				// Colours are read as hex with the old RGB as the default; the Color(int)
				// constructor ignores the alpha byte, so ff0000 gives opaque red.
				oValue[i]=new Color(nextInt(strString,strDelim,nIndex,((Color)oValue[i]).getRGB(),16));
			}
			else if(oValue[i] instanceof Point)
			{
				Point ptWork;

				ptWork=(Point)oValue[i];
				// A Point is updated in place and consumes two tokens, x then y.
				ptWork.x=nextInt(strString,strDelim,nIndex,ptWork.x,10);
				ptWork.y=nextInt(strString,strDelim,nIndex,ptWork.y,10);
			}
			else if(oValue[i] instanceof Polygon)
			{
				int j;
				Polygon pWork;

				// A polygon field is a point count followed by that many x,y pairs, so "2|0|0|5|5"
				// gives a two-point polygon. A count of 0, or a missing count, leaves the slot
				// unchanged.
				nWork=nextInt(strString,strDelim,nIndex,0,10);
				if(nWork>0)
				{
					pWork=new Polygon();
					for(j=0;j<nWork;j++)
						pWork.addPoint(nextInt(strString,strDelim,nIndex,0,10),nextInt(strString,strDelim,nIndex,0,10));

					oValue[i]=pWork;
				}
			}

			if(nIndex[0]>nLimit)
				return false;
		}

		return true;
	}

	// Replaces a control code with a character.
	public static String replaceCode(String nString,int nCodeIndex,char cChar)
	{
		int nCodeLen;
		String strHead,strTail,strResult;

		// The two characters at nCodeIndex and nCodeIndex+1 are dropped and cChar is put in their
		// place, so index 1 in "aXYb" gives "a", then cChar, then "b".
		nCodeLen=nString.length();
		try
		{
			strHead=nString.substring(0,nCodeIndex);
			strResult=strHead+String.valueOf(cChar);
		}
		catch(Exception e)
		{
			// An index outside the string makes substring throw, and the input is then returned
			// unchanged.
			return nString;
		}

		// When the code occupies the last two characters nothing follows it, so no tail is
		// appended.
		if(nCodeIndex+2<nCodeLen)
		{
			try
			{
				strTail=nString.substring(nCodeIndex+2);
				strResult+=strTail;
			}
			catch(Exception e)
			{
			}
		}

		return strResult;
	}
}
