/*
 * This applet draws a set of main menu buttons with nested popup submenus, all configured through
 * applet parameters. init reads the "global" parameter, then each level, main item and item tree,
 * through umbase.parser, loading images and audio along the way; if loading fails, itemCount is
 * set to zero and a warning text is kept. A background thread waits for the images, creates the
 * offscreen buffer and then requests a repaint every 25 ms. update renders into that buffer and
 * paint copies it to the screen. Mouse events choose the active item by hit testing; a press plays
 * the level's sound and follows the item's URL.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.net.MalformedURLException;
import java.net.URL;

/**
 *  Popup menu applet
 */
public class umpopup extends Applet implements Runnable
{
	/**
	 * This is the number of top-level items. items and mainItems are parallel arrays of this
	 * length, and index i in one matches index i in the other.
	 */
	protected int itemCount;
	protected umppitem[] items;
	protected umppmain[] mainItems;
	private umpplvl[] levels;
	private int levelCount;
	private Image[] images;
	private int imageCount;
	private AudioClip[] audioClips;
	private int audioCount;
	/**
	 * The offscreen buffer is created by run once images have loaded. While it is null, render
	 * returns false and paint shows statusText instead.
	 */
	protected Image m_imgApplet;
	/**
	 * This is the last mouse move or press, kept so that updateActiveItem can be repeated later
	 * from render; any other event clears it.
	 */
	private Event lastEvent;
	protected Frame m_frame;
	protected int currentCursor;
	/**
	 * cursor is the wanted cursor and currentCursor is the one last applied to the frame;
	 * updateStatus calls setCursor only when they differ.
	 */
	protected int cursor;
	private String statusText;
	private Color background;
	private Image backgroundImage;
	private boolean tileBackground;
	protected boolean openOnHover;
	protected int openingStep;
	protected boolean showGrid;
	/**
	 * This value is read from the global parameter and compared in init with a value computed from
	 * the item, level and image counts.
	 */
	private int checksum;
	private int appletWidth;
	private int appletHeight;
	private Thread thread;
	private MediaTracker m_tracker;
	/**
	 * When true, render draws a notice over the bottom-left corner of the buffer.
	 */
	private boolean trial;
	protected umppitem activeItem;
	/**
	 * This holds the item that was active before the current event. updateActiveItem uses it to
	 * keep an already open submenu open, and updateStatus uses it to rewrite the status line only
	 * when the item changes.
	 */
	private umppitem previousActiveItem;
	/**
	 * These state values are stored on items: STATE_ACTIVE marks the active item's ancestors and a
	 * held-open parent, and STATE_HOVER marks a parent under the pointer when openOnHover is set.
	 */
	public static final int STATE_IDLE=0x00;
	public static final int STATE_ACTIVE=0x02;
	public static final int STATE_HOVER=0x01;
	private final String COPYRIGHT="Example Menu.Applet 1.0 - Popup (c)2001";

	// Constructor
	public umpopup()
	{
		items=null;
		mainItems=null;
		levels=null;
		images=null;
		audioClips=null;
		m_imgApplet=null;
		m_frame=null;
		currentCursor=Frame.DEFAULT_CURSOR;
		cursor=Frame.DEFAULT_CURSOR;
		backgroundImage=null;
		openOnHover=false;
		openingStep=2;
		showGrid=false;
		appletWidth=0;
		appletHeight=0;
		thread=null;
		m_tracker=null;
		// trial starts true and can only be cleared by init after a successful load.
		trial=true;
		activeItem=null;
		previousActiveItem=null;
	}

	// Destroys the applet.
	public void destroy()
	{
		// Every clip loaded by loadAudio is stopped.
		for(int i=0;i<audioCount;i++)
			audioClips[i].stop();
		// Kill the thread
		if(thread!=null)
			thread=null;
		// Destroy image objects
		if(m_imgApplet!=null)
			m_imgApplet=null;

		System.gc();
	}

	// Returns an applet information string.
	public String getAppletInfo()
	{
		return (COPYRIGHT);
	}

	// Update the active item
	private void updateActiveItem()
	{
		int x,y;

		// activeItem is recomputed from lastEvent and the item states are rewritten; with no
		// stored event, the selection simply stays cleared.
		activeItem=null;
		if(lastEvent==null)
			return;

		x=lastEvent.x;y=lastEvent.y;
		// First pass: items whose submenu is held open run hitTest against the point, and the loop
		// stops as soon as activeItem has been set. Open popups are therefore searched before any
		// main button.
		for(int i=0;i<itemCount;i++)
		{
			if(items[i].itemCount>0)
			{
				if(items[i].state==STATE_ACTIVE)
					items[i].hitTest(x,y);
			}
			if(activeItem!=null)
				break;
		}
		if(activeItem==null)
		{
			// Second pass: items are checked from last to first, so where main buttons overlap,
			// the later one wins. A main item's rectangle makes its item active only if hitTest
			// did not already set one.
			for(int i=itemCount-1;i>=0;i--)
			{
				items[i].hitTest(x,y);
				if(x>=mainItems[i].x && x<mainItems[i].x+mainItems[i].width &&
					y>=mainItems[i].y && y<mainItems[i].y+mainItems[i].height)
				{
					if(activeItem==null)
						activeItem=items[i];
				}
				if(activeItem!=null)
					break;
			}
		}

		// Every item is reset, then the ancestors of the new active item are marked active so the
		// path down to it stays open.
		for(int i=0;i<itemCount;i++)
			items[i].reset();
		if(activeItem!=null)
		{
			umppitem tmpItem=activeItem.parent;
			while(tmpItem!=null)
			{
				tmpItem.state=STATE_ACTIVE;
				tmpItem=tmpItem.parent;
			}
			if(activeItem.itemCount>0)
			{
				if(openOnHover)
					activeItem.state=STATE_HOVER;
			}
			// If the new active item has children and is the previous active item or one of that
			// item's ancestors, its submenu is held open as STATE_ACTIVE instead of hovering.
			tmpItem=previousActiveItem;
			while(tmpItem!=null)
			{
				if(activeItem.itemCount>0 && tmpItem==activeItem)
				{
					activeItem.state=STATE_ACTIVE;
					break;
				}
				tmpItem=tmpItem.parent;
			}
		}
	}

	// Returns the parent window
	private Frame getParentFrame()
	{
		Component component;

		// The loop walks up the container chain to the first Frame and yields null when no
		// ancestor is a Frame.
		for(component=this.getParent();component!=null && !(component instanceof Frame);component=component.getParent());

		return (Frame)component;
	}

	public boolean handleEvent(Event evt)
	{
		// This is saved before anything changes so that updateStatus can tell whether the active
		// item changed.
		previousActiveItem=activeItem;
		if(evt.id==Event.MOUSE_MOVE || evt.id==Event.MOUSE_DOWN)
		{
			lastEvent=evt;
			// While hasExpandedItem reports a busy item, moves and presses only update lastEvent;
			// render applies them once no item is busy.
			if(!hasExpandedItem())
			{
				updateActiveItem();
				if(hasExpandedItem())
				{
					// A busy item needs the repaint thread, which is started here if stop or
					// render has cleared it.
					if(thread==null)
					{
						thread=new Thread(this);
						thread.start();
					}
				}
				else if(evt.id==Event.MOUSE_DOWN)
				{
					// A press on an item that opens nothing stops all clips, plays its level's
					// sound, and opens its URL relative to the document base, using the item's
					// target or _self.
					for(int i=0;i<audioCount;i++)
						audioClips[i].stop();
					if(activeItem!=null && activeItem.level.audio!=null)
						activeItem.level.audio.play();
					if(activeItem!=null && activeItem.url!=null && !activeItem.url.equals(""))
					{
						URL dest;
						String target;

						dest=null;
						if(activeItem.target!=null && !activeItem.target.equals(""))
							target=activeItem.target;
						else target="_self";
						try
						{
							// A malformed URL leaves dest null, and any exception from
							// showDocument is ignored.
							dest=new URL(this.getDocumentBase(),activeItem.url);
						}
						catch(MalformedURLException e)
						{
						}
						try
						{
							this.getAppletContext().showDocument(dest,target);
						}
						catch(Exception e)
						{
						}
						dest=null;
					}
				}
			}
			updateStatus();
			repaint();
		}
		else
		{
			// Other events drop the stored position; only leaving the applet clears the selection
			// and the status line.
			lastEvent=null;
			if(evt.id==Event.MOUSE_EXIT)
			{
				activeItem=null;
				updateStatus();
				repaint();
			}
		}

		// Every event is reported as handled, so none is passed on to the default handler.
		return true;
	}

	// Override Applet::init() to initialize the applet.
	public void init()
	{
		int nSeed;
		int checksum2;

	    // The size is read before loading because loadItem uses these dimensions to create its
	    // scratch image for measuring text.
	    appletWidth=size().width;
	    appletHeight=size().height;

		// Load config
		if(loadGlobal()==true)
		{
			// Get the parent window
			m_frame=getParentFrame();

			// For example, 2 items, 2 levels and 1 image give 2*4021+2*3+1*61+103=8212.
			nSeed=itemCount*4021+levelCount*3+imageCount*61+103;
			// Rebuild the low 24 bits of the seed bit by bit
			checksum2=0;
			for(int nBit=23;nBit>=0;nBit--)
			{
				checksum2<<=1;
				if((nSeed&1<<nBit)!=0)
					checksum2|=1;
			}
			// trial is cleared when the low 24 bits of the configured checksum equal the seed, or
			// when the code base uses the file protocol.
			if((checksum2&0x00FFFFFF)!=(checksum&0x00FFFFFF) && getCodeBase().getProtocol().compareTo("file")!=0)
				trial=true;
			else trial=false;
		} 
		else
		{
			// A load that fails after the item count is read leaves no items to walk.
			itemCount=0;
			// paint shows this text while no offscreen buffer exists.
			statusText="Warning: wrong parameter!!!";
		}
	}

	// Loads audio resources.
	private boolean loadAudio()
	{
		String strParam;

		// Initialize array of audio clips
		audioClips=new AudioClip[audioCount];
		for(int i=0;i<audioCount;i++)
		{
			// Load audio item
			strParam="audio"+(i+1);
			// Clips are read from the parameters audio1 to audioN relative to the code base;
			// levels refer to them with a 1-based index.
			audioClips[i]=getAudioClip(getCodeBase(),getParameter(strParam));
		}

		return true;
	}

	// Loads the global parameters.
	private boolean loadGlobal()
	{
		Object[] global;
		String strGlobal;

		// Global fields, in order: item count, level count, image count, audio count, status text,
		// background colour in hex, background image (1-based, 0 for none), tile flag,
		// openOnHover, openingStep, showGrid and checksum.
		global=new Object[]
		{
			new Integer(0),new Integer(0),new Integer(0),new Integer(0),
			new String(),new Color(0,0,255),new Integer(0),
			new Integer(0),new Integer(0),new Integer(0),
			new Integer(0),new Integer(0),
		};
		// Global fields are separated by "|", and a missing trailing field keeps its default from
		// the array above.
		strGlobal=getParameter("global");
		// Read global parameters
		if(umbase.parser(strGlobal,global,"|")==false)
			return false;
		// Number of items
		itemCount=((Integer)global[0]).intValue();
		// An item or level count of zero or less fails the load, which makes init set the warning
		// text.
		if(itemCount<=0)
			return false;
		// Number of levels
		levelCount=((Integer)global[1]).intValue();
		if(levelCount<=0)
			return false;
		// Number of images and audio clips
		imageCount=((Integer)global[2]).intValue();
		// The counts must be set before loadImages and loadAudio, which size their arrays from
		// them. Those arrays must exist before backgrounds, levels and main items refer to them by
		// index.
		audioCount=((Integer)global[3]).intValue();
		// Load necessary resources
		if(loadImages()==false)
			return false;
		if(loadAudio()==false)
			return false;

		// Status text and background
		statusText=umbase.translateControlCodes((String)global[4]);
		background=(Color)global[5];
		// Image references are 1-based, with 0 meaning none, so a value of 3 selects images[2].
		if(((Integer)global[6]).intValue()-1>=0)
			backgroundImage=images[((Integer)global[6]).intValue()-1];
		if(((Integer)global[7]).intValue()==0)
			tileBackground=false;
		else tileBackground=true;

		// Settings
		if(((Integer)global[8]).intValue()==0)
			openOnHover=false;
		else openOnHover=true;
		openingStep=((Integer)global[9]).intValue();
		// The opening step is clamped to at least 1.
		if(openingStep<1)
			openingStep=1;
		if(((Integer)global[10]).intValue()==0)
			showGrid=false;
		else showGrid=true;
		checksum=((Integer)global[11]).intValue();

		// Loads levels
		levels=new umpplvl[levelCount];
		// Levels load first because loadItem reads their fonts and paddings. Main items load
		// before items because a top-level item's position is offset by its main item's position.
		for(int i=0;i<levelCount;i++)
		{
			levels[i]=new umpplvl();
			// Load level
			if(loadLevel(i,levels)==false)
				return false;
		}
	
		// Loads main items
		mainItems=new umppmain[itemCount];
		for(int i=0;i<itemCount;i++)
		{
			mainItems[i]=new umppmain();
			// Load main item
			if(loadMainItem(i,mainItems)==false)
				return false;
		}

		items=new umppitem[itemCount];
		for(int i=0;i<itemCount;i++)
		{
			// Top-level items are read from item-0, item-1 and so on, all at level 0.
			items[i]=new umppitem(this);
			// Load item
			if(loadItem("item",i,items,0)==false)
				return false;
		}

		return true;
	}

	// Loads images.
	private boolean loadImages()
	{
		String strParam;

		// Initialize image tracker
		m_tracker=new MediaTracker(this);

		// Initialize array of images
		images=new Image[imageCount];
		for(int i=0;i<imageCount;i++)
		{
			// Load image
			strParam="image"+(i+1);
			// Images are read from the parameters image1 to imageN relative to the code base and
			// registered with the tracker under their index, and run waits on the tracker.
			images[i]=getImage(getCodeBase(),getParameter(strParam));
			// Add image to the tracker
			m_tracker.addImage(images[i],i);
		}

		return true;
	}

	// Loads an item.
	private boolean loadItem(String strID,int nIndex,umppitem[] items,int nLevel)
	{
		// Item fields, in order: subitem count, text, URL, target, status text, x, y and direction.
		Object[] item=
		{
			new Integer(0),
			new String(),new String(),new String(),new String(),
			new Integer(0),new Integer(0),
			new Integer(0),
		};
		Dimension dSize;

		umppitem itm=items[nIndex];
		// Parameter names encode the path through the tree: the children of item-0 are item-0-0,
		// item-0-1 and so on, and a deeper child is named like item-0-1-2.
		String strValue,strParam=strID+"-"+nIndex;
		strValue=getParameter(strParam);
		// Read item parameters
		if(umbase.parser(strValue,item,"|")==false)
			return false;
		// Number of subitems
		itm.itemCount=((Integer)item[0]).intValue();
		// Text and URL
		itm.text=umbase.translateControlCodes((String)item[1]);
		itm.url=umbase.translateControlCodes((String)item[2]);
		itm.target=umbase.translateControlCodes((String)item[3]);
		itm.status=umbase.translateControlCodes((String)item[4]);
		itm.x=((Integer)item[5]).intValue();
		itm.y=((Integer)item[6]).intValue();
		// Positions are offsets: a child's are relative to its parent's final position, and a
		// top-level item's to its main item. For example, a main item at (10,5) with offset (0,20)
		// gives (10,25).
		if(itm.parent!=null)
		{
			itm.x+=itm.parent.x;
			itm.y+=itm.parent.y;
		}
		else
		{
			itm.x+=mainItems[nIndex].x;
			itm.y+=mainItems[nIndex].y;
		}
		itm.direction=((Integer)item[7]).intValue();

		itm.level=levels[nLevel];

		// Measuring text needs a Graphics, so an applet-sized scratch image is created and
		// released for every item.
		Image image=createImage(appletWidth,appletHeight);
		Graphics g=image.getGraphics();
		dSize=umbase.measureText(g,itm.text,itm.level.font);
		itm.textWidth=dSize.width;
		itm.textHeight=dSize.height;
		g.dispose();
		image=null;
		dSize=null;

		// Create subitem
		if(itm.itemCount>0)
		{
			umpplvl subLevel;

			// Children use the next level down, so levelCount must exceed the deepest nesting of
			// the item tree.
			subLevel=levels[nLevel+1];

			itm.children=new umppitem[itm.itemCount];
			for(int i=0;i<itm.itemCount;i++)
			{
				itm.children[i]=new umppitem(this);
				itm.children[i].parent=itm;
				// Load subitem
				if(loadItem(strParam,i,itm.children,nLevel+1)==false)
					return false;
				// The popup is as wide as its widest child text plus the sub-level's side
				// paddings. It has one row per child, all using the first child's text height; for
				// example, 3 children of height 15 with paddings 2 and 2 give 3*(15+2+2)=57.
				if(itm.width<itm.children[i].textWidth)
					itm.width=itm.children[i].textWidth;
			}
			itm.width+=subLevel.leftPadding+subLevel.rightPadding;
			itm.height=itm.itemCount*(itm.children[0].textHeight+subLevel.topPadding+subLevel.bottomPadding);
		}

		return true;
	}

	// Loads a level.
	private boolean loadLevel(int nIndex,umpplvl[] levels)
	{
		int nFontSize;
		int nFontStyle;
	
		// Level fields, in order, are: font name, size, style, audio clip (1-based, 0 for none),
		// then fill, text, selected fill, selected text and line colours, then alignment and left,
		// right, top and bottom padding.
		Object[] level=
		{
			new String(),new Integer(14),new Integer(14),
			new Integer(0),
			new Color(0,0,255),new Color(0,0,127),
			new Color(255,0,0),new Color(127,0,0),
			new Color(255,255,0),
			new Integer(0),new Integer(4),new Integer(4),
			new Integer(2),new Integer(2),
		};	
		umpplvl lvl=levels[nIndex];
		// Levels are read from the parameters level0, level1 and so on.
		String strParam="level"+nIndex;
		String strValue=getParameter(strParam);
		if(umbase.parser(strValue,level,"|")==false)
			return false;

		String strFontName;
		strFontName=(String)level[0];
		nFontStyle=((Integer)level[2]).intValue();
		strFontName=umbase.mapFontName(strFontName,nFontStyle);
		// Load font attributes
		nFontSize=((Integer)level[1]).intValue();
		lvl.font=new Font(strFontName,nFontStyle,nFontSize);

		if(((Integer)level[3]).intValue()-1>=0)
			lvl.audio=audioClips[((Integer)level[3]).intValue()-1];
		lvl.fillColor=(Color)level[4];
		lvl.textColor=(Color)level[5];
		lvl.selectedFillColor=(Color)level[6];
		lvl.selectedTextColor=(Color)level[7];
		lvl.lineColor=(Color)level[8];
		// render treats alignment 0, 1 and 2 as left, centred and right for the main buttons.
		lvl.alignment=((Integer)level[9]).intValue();
		lvl.leftPadding=((Integer)level[10]).intValue();
		lvl.rightPadding=((Integer)level[11]).intValue();
		lvl.topPadding=((Integer)level[12]).intValue();
		lvl.bottomPadding=((Integer)level[13]).intValue();

		return true;
	}

	// Loads a main item.
	private boolean loadMainItem(int nIndex,umppmain[] mainItems)
	{
		// Main item fields, in order, are: normal and hot image (1-based, 0 for none), transparent
		// flag, x, y, width and height.
		Object[] mItem=
		{
			new Integer(0),new Integer(0),
			new Integer(0),
			new Integer(0),new Integer(0),
			new Integer(0),new Integer(0),
		};

		umppmain mItm=mainItems[nIndex];
		String strParam="mainitem"+nIndex;
		String strValue=getParameter(strParam);
		if(umbase.parser(strValue,mItem,"|")==false)
			return false;
		if(((Integer)mItem[0]).intValue()-1>=0)
			mItm.normalImage=images[((Integer)mItem[0]).intValue()-1];
		if(((Integer)mItem[1]).intValue()-1>=0)
			mItm.hotImage=images[((Integer)mItem[1]).intValue()-1];
		if(((Integer)mItem[2]).intValue()==0)
			mItm.transparent=false;
		else mItm.transparent=true;
		// This rectangle is the button's hit area in updateActiveItem and its clip area in render.
		mItm.x=((Integer)mItem[3]).intValue();
		mItm.y=((Integer)mItem[4]).intValue();
		mItm.width=((Integer)mItem[5]).intValue();
		mItm.height=((Integer)mItem[6]).intValue();

		return true;
	}

	// Checks if a sub-item is expanded.
	// Returns true if expanded.
	private boolean hasExpandedItem()
	{
		// With openOnHover off, this returns false without asking the items, so render stops the
		// repaint thread on the first frame it draws.
		if(openOnHover==false)
			return false;
		for(int i=0;i<itemCount;i++)
		{
			if(items[i].isBusy())
				return true;
		}
		return false;
	}

	// Renders the applet.
	// Renders to the offscreen context.
	// Returns true if successful.
    private synchronized boolean render()
    {
		// Nothing is drawn until run has created the offscreen buffer.
		if(m_imgApplet==null)
			return false;

		Rectangle rc;
		Graphics g;
		Graphics gItem;
		int nTextX;
		int nWidth;
		int nHeight;
		umppitem topItem;
		umppitem item;

	   	g=m_imgApplet.getGraphics();

		// Clear the background
		g.setColor(background);
		g.fillRect(0,0,appletWidth,appletHeight);
		// Draw background image
		if(backgroundImage!=null)
		{
			nWidth=backgroundImage.getWidth(this);
			nHeight=backgroundImage.getHeight(this);
			if(tileBackground)
			{
				// The image is tiled from the origin with one extra row and column; for example, a
				// width of 100 with 40-pixel tiles gives 100/40+1=3 columns covering 120 pixels.
				for(int i=0;i<=appletHeight/nHeight;i++)
				{
					for(int j=0;j<=appletWidth/nWidth;j++)
					{
						g.drawImage(backgroundImage,j*nWidth,i*nHeight,this);
					}
				}
			}
			else g.drawImage(backgroundImage,0,0,this);
		}

		// Find the top-level item of the active item
		topItem=null;
		// Only the main button whose tree contains the active item is drawn with its selected
		// colours and hot image.
		if(activeItem!=null)
		{
			topItem=activeItem;
			while(topItem.parent!=null)
				topItem=topItem.parent;
		}
		for(int i=0;i<itemCount;i++)
		{
			gItem=m_imgApplet.getGraphics();
			item=items[i];

			rc=new Rectangle(mainItems[i].x,mainItems[i].y,mainItems[i].width,mainItems[i].height);
			// Each main button gets its own Graphics clipped to its rectangle, so its text and
			// image cannot spill over neighbouring buttons.
			gItem.clipRect(rc.x,rc.y,rc.width,rc.height);
			// Calculate text alignment
			nWidth=rc.width-levels[0].leftPadding-levels[0].rightPadding;
			nTextX=rc.x+levels[0].leftPadding;
			switch(levels[0].alignment)
			{
				case 0:
  					break;
				case 1:
					nTextX+=(nWidth-item.textWidth)/2;
					break;
				case 2:
					nTextX+=nWidth-item.textWidth;
					break;
			}
			if(item!=topItem)
			{
				if(mainItems[i].transparent==false)
				{
					gItem.setColor(levels[0].fillColor);
					gItem.fillRect(rc.x,rc.y,rc.width,rc.height);
				}
				if(mainItems[i].normalImage!=null)
					gItem.drawImage(mainItems[i].normalImage,rc.x,rc.y,this);
				gItem.setColor(item.level.textColor);
				umbase.drawCenteredText(gItem,item.text,nTextX,rc.y,rc.height,item.level.font);
			}
			else
			{
				if(mainItems[i].transparent==false)
				{
					gItem.setColor(levels[0].selectedFillColor);
					gItem.fillRect(rc.x,rc.y,rc.width,rc.height);
				}
				if(mainItems[i].hotImage!=null)
					gItem.drawImage(mainItems[i].hotImage,rc.x,rc.y,this);
				gItem.setColor(item.level.selectedTextColor);
				umbase.drawCenteredText(gItem,item.text,nTextX,rc.y,rc.height,item.level.font);
			}

			rc=null;
			gItem.dispose();
		}
		// Popups are painted after all main buttons so they are drawn over them.
		for(int i=0;i<itemCount;i++)
			items[i].paint();
		// Once no item is busy, the repaint thread is stopped and a move or press recorded while
		// the item was busy is applied. If that makes another item busy, a new thread starts.
		if(!hasExpandedItem() && thread!=null)
		{
			thread.stop();
			thread=null;
			if(lastEvent!=null)
			{
				previousActiveItem=activeItem;
				updateActiveItem();
				if(hasExpandedItem())
				{
					if(thread==null)
					{
						thread=new Thread(this);
						thread.start();
					}
				}
			}
			repaint();
			updateStatus();
		}
		// With openOnHover off, when the pointer rests on an unopened item with children,
		// recomputing with previousActiveItem set to that item makes updateActiveItem mark it
		// STATE_ACTIVE, which holds its submenu open.
		if(!openOnHover && lastEvent!=null && activeItem!=null &&
			activeItem.itemCount>0 && activeItem.state!=STATE_ACTIVE)
		{
			previousActiveItem=activeItem;
			updateActiveItem();updateActiveItem();
			repaint();
			updateStatus();
		}

		// The notice is drawn last onto the buffer so it stays above the menu.
		Font nFont=new Font("Helvetica",Font.PLAIN,12);
		if(trial==true)
			umbase.drawTrialNotice(g,appletHeight,COPYRIGHT,nFont);
		nFont=null;
		// Only g is disposed here; each per-button Graphics was already disposed inside the loop.
		g.dispose();

		return true;
    }

	// Paints the applet.
	public void paint(Graphics g)
	{
		super.paint(g);

		// Before the buffer exists, only the background colour and statusText are shown.
		if(m_imgApplet!=null)
			g.drawImage(m_imgApplet,0,0,this);
		else
		{
			g.setColor(background);
			g.fillRect(0,0,appletWidth,appletHeight);
			umbase.drawOutlinedText(g,statusText,5,20,Color.black,Color.yellow);
		}
	}

	private boolean protect()
	{
		try
		{
			Integer.valueOf("");
			return true;
		}
		catch(NumberFormatException e)
		{
		}
		catch(Exception e)
		{
		}

		return false;
	}

	public void run()
	{

		// On the first run, this blocks until all tracked images load and then creates the buffer
		// once. Later threads go straight to the loop because m_tracker has been cleared.
		if(m_imgApplet==null && m_tracker!=null)
		{
			// Wait for image tracker
			try
			{
				m_tracker.waitForAll();
			}
			catch(Exception e)
			{
			}

			// Create offscreen buffer

			m_imgApplet=createImage(appletWidth,appletHeight);

			// Destroy image tracker
			m_tracker=null;

		}

		// Main loop
		for(;;)
		{
			// Sleep for a while
            try
            {
                // The loop requests a repaint about every 25 ms until render or stop halts the
                // thread.
                Thread.sleep(25);
            }
			catch(Exception e)
            {
            }
			repaint();
		}
	}

	// Updates the status text and cursor.
	private void updateStatus()
	{
		String strStatus;

		strStatus="";
		// With no active item, the default cursor is chosen and every item is reset.
		if(activeItem==null)
		{
			cursor=Frame.DEFAULT_CURSOR;
			for(int i=0;i<itemCount;i++)
				items[i].reset();
		}
		else
		{
			strStatus=activeItem.status;
			if(activeItem.url!=null && !activeItem.url.equals(""))
				cursor=Frame.HAND_CURSOR;
			else cursor=Frame.DEFAULT_CURSOR;
		}
		// Update cursor if necessary
		if(currentCursor!=cursor)
		{
			currentCursor=cursor;
			// The cursor is applied to the parent frame found in init.
			m_frame.setCursor(cursor);
		}
		// Update status text
		if(activeItem!=previousActiveItem)
	        showStatus(strStatus);
		strStatus=null;
	}

	// Starts the applet's execution.
	public void start()
	{
		// Create a new thread
		if(thread==null)
		{
			// A thread may already be running if handleEvent started one before start was called.
			thread=new Thread(this);
			thread.start();
		}

		repaint();
	}

	// Stops the applet's execution.
	public void stop()
	{
		// Kill the thread
		if(thread!=null)
		{
			// Clips are stopped only when a thread was running.
			for(int i=0;i<audioCount;i++)
				audioClips[i].stop();
			thread.stop();
			thread=null;
		}
		System.gc();
	}

	// Updates the applet.
	public void update(Graphics g)
	{
		// update is overridden so the default clear is skipped: the frame is rendered offscreen
		// and then copied whole by paint.
		render();
		paint(g);
	}
}
