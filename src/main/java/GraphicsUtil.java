import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsUtil
{

	public final static int softLeftKey = -6;
	public final static int softRightKey = -7;
	public final static int upKey = -1;
	public final static int downKey = -2;
	public final static int leftKey = -3;
	public final static int rightKey = -4;
	public final static int fireKey = -5;
	public final static int backKey = -11;
	public final static int softLeftKey2 = -21;
	public final static int softRightKey2 = -22;

	public final static int KEY_NUM1 = 49;
	public final static int KEY_NUM2 = 50;
	public final static int KEY_NUM3 = 51;
	public final static int KEY_NUM4 = 52;
	public final static int KEY_NUM5 = 53;
	public final static int KEY_NUM6 = 54;
	public final static int KEY_NUM7 = 55;
	public final static int KEY_NUM8 = 56;
	public final static int KEY_NUM9 = 57;
	public final static int KEY_NUM0 = 48;
	public final static int KEY_STAR =  42;
	public final static int KEY_POUND = 35;
	

	public static int maxScroll;
	public static Random RANDOM = new Random();
	public static Image images[];
	public static Vector list;
	public static int tileWidth = 32;
	public static int tileHeight = 32;
	public static int[] tilePixels;
	public static int frameCount = 0;
	public static boolean finished;
	public static int alpha;
	public static int alphaStep;

	/**
	 * Draw Text List Vertical Function
	*/
	public static int drawTextList2(Graphics gfx, String s[], int drawx, int drawy, int offset, int rows, Font font)
	{
		// The requested scroll offset is clamped to 0..s.length-1 and returned, so the caller can
		// keep its scroll position in range.
		int y_gap = 2;

		gfx.setFont(font);

		// Exposes the last valid offset so callers can bound scrolling.
		maxScroll = (s.length - 1);

		if (offset >= (s.length - 1))
			offset = (s.length - 1);

		if (offset <= 0)
			offset = 0;

		// Draws at most rows lines, each spaced font height plus 2 pixels apart.
		for (int i = 0; ((i < rows) && ((i + offset) < s.length)); i++)
			drawOutlinedString(gfx, s[i + offset], drawx, (drawy + (i * (font.getHeight() + y_gap))), 0, 0xFFFFFF, 0);

		return (offset);
	}

    /**
     * Draw Text List Vertical Function
    */
	public static int drawTextList(Graphics gfx, String s[], int drawx, int drawy, int offset, int rows, Font font)
	{
		// Same clamping and return as drawTextList2.
		int y_gap = 2;

		gfx.setFont(font);

		maxScroll = (s.length - 1);
		if (offset >= (s.length - 1))
			offset = (s.length - 1);

		if (offset <= 0)
			offset = 0;

		for (int i = 0; ((i < rows) && ((i + offset) < s.length)); i++)
			drawOutlinedString(gfx, s[i + offset], drawx, (drawy + (i * (font.getHeight() + y_gap))), 0, 0xFFFFFF, 0);

		return offset;
	}

    /**
     * Splits text into lines that fit within the given width
    */
	public static String[] wrapText(String txtName, int MAX_WIDTH) {

		// add a trailing \n to any string, wrapping algo needs this
		txtName = txtName + "\n";
		
		// init
		int STRING_WIDTH = -GameCanvas.font.charWidth(txtName.charAt(0));
		int currentLine=0;
		int width = 0;

		Vector lineByLine = new Vector();
		int finalCharIndex = 0;
		String strArray[] = null;
		
		// measure each character and cut a line when the width is exceeded or at a newline
		for (int charIndex = 0; charIndex < txtName.length(); charIndex++) {
			// '*' and '#' are measured by the width of a fixed substitute character rather than
			// their own glyph width.
			if (txtName.charAt(charIndex) != '*' && txtName.charAt(charIndex) != '#') {
				width = GameCanvas.font.charWidth(txtName.charAt(charIndex));
			} else {
				width = GameCanvas.font.charWidth('\u9676');
			}

			STRING_WIDTH += width;

			//check if need to wrap then do now
			if (STRING_WIDTH >= MAX_WIDTH || txtName.charAt(charIndex) == '\n')
			{
				//format is [inclusive first character] to [exclusive last character]
				String word = new String(txtName.substring(finalCharIndex, charIndex));
				// The trailing newline added above guarantees the last line is emitted.
				lineByLine.addElement(word);

				currentLine++;

				//update line start position and reset width
				finalCharIndex = (charIndex);
				// A newline is skipped. On a width cut, the current character starts the next
				// line.
				if (txtName.charAt(charIndex) == '\n') finalCharIndex++;
				STRING_WIDTH = 0;
			}
		}
		STRING_WIDTH = 0;
		strArray = new String[lineByLine.size()];

		for (int i = 0; i < lineByLine.size(); i++)
		{
			//add line to the array
			strArray[i] = (String)lineByLine.elementAt(i) ;
		}

		return strArray;
	}

	public static Image loadImage(String ImageName)
	{
		Image img = null;

		try
		{
          // Resource path is "/" + name + ".png", so names are given without slash or extension.
          StringBuffer png = new StringBuffer();
          png.append("/");
          png.append(ImageName);
          png.append(".png");
          String str = png.toString();
          img = Image.createImage(str);
		}
		catch (IOException exception)
		{
		}

		// Null when the resource cannot be read. drawImage and drawImageRegion skip null slots.
		return img;
	}

	/**
	 * @param intv passed int
	 * @return returns a random int from 1 to intv
	 */
	public static int randomInt(int intv)
	{
		// The unsigned shift clears the sign bit, so the result is 1..intv. For example, intv 6
		// gives 1 to 6. intv must be positive.
		return ((RANDOM.nextInt() >>> 1) % intv) + 1;
	}

	/**
	 * @param n passed image index
	 * @param x x location to draw at
	 * @param y y location to draw at
	 */
	public static void drawImage(Graphics g, int n, int x, int y, java.lang.String s)
	{
		if (images[n] != null)
		{
			g.drawImage(images[n], x, y, 0);
		}
	}

	public static void drawImageRegion(Graphics g, int n, int x_src, int y_src, int width, int height,int transform,int x_dest,int y_dest,int anchor)
	{
		if (images[n] != null)
		{

			g.drawRegion(images[n],x_src,y_src,width,height,transform,x_dest,y_dest,anchor);
		}
	}

	public static void loadImageSlot(int slotIndex, String imageName)
	{
		if (images[slotIndex] != null)
			images[slotIndex] = null;

		images[slotIndex] = GraphicsUtil.loadImage(imageName);
	}

	/**
	 * @param g
	 * @param s
	 * @param x
	 * @param y
	 */
	public static void drawOutlinedString(Graphics g, java.lang.String s, int x, int y, int Color1, int Color2, int anchor)
	{
		// Four copies shifted one pixel in Color1, then Color2 on top, give a one-pixel outline, in
		// the font already set on g.
		g.setColor(Color1);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(Color2);
		g.drawString(s, x, y, anchor);
	}

	public final static void initList()
	{
		list = new Vector();
	}

	public static void resetState()
	{
		frameCount = 0;
		finished = false;
		alpha = 0;
		alphaStep = 0;
	}

	/**
	 * @param g
	 * @param color
	 * @param startPosX
	 * @param startPosY
	 * @param width
	 * @param height
	 * @param alpha
	 */
	public static void fillAlphaRect(Graphics g, int color, int startPosX, int startPosY, int width, int height, int alpha)
	{
		// Full opacity takes the plain fillRect path with no per-pixel blending.
		if( alpha != 255 )
		{
			int originX = g.getClipX();
			int originY = g.getClipY();
			int originW = g.getClipWidth();
			int originH = g.getClipHeight();

			int i;
			int j;

			// The tile buffer is allocated once and refilled every call, since colour and alpha
			// vary.
			if( tilePixels == null )
			{
				tilePixels = new int[(tileWidth * tileHeight)];
			}

			for( i = 0; i < tilePixels.length; i++ )
			{
				// Alpha goes in the top byte, so alpha should be 0..255 and color should hold only
				// RGB bits.
				tilePixels[i] = (alpha << 24 | color) & 0xFFFFFFFF;
			}

			// One extra tile covers partial remainders; each tile is cut to what is left of the rect,
			// so nothing is drawn outside it.
			int tx = (width / tileWidth) + 1;
			int ty = (height / tileHeight) + 1;

			int x = startPosX;
			int y = startPosY;

			for( j = 0; j < ty; j++ )
			{
				x = startPosX;
				for( i = 0; i < tx; i++ )
				{
					g.drawRGB(tilePixels, 0, tileWidth, x + (i * tileWidth), y, Math.min(tileWidth, width - i * tileWidth), Math.min(tileHeight, startPosY + height - y), true);
				}

				y += tileHeight;
			}

			g.setClip(startPosX, startPosY, width, height);
			// Restores the caller's clip.
			g.setClip(originX, originY, originW, originH);
		}
		else
		{
			g.setColor(color);
			g.fillRect(startPosX, startPosY, width, height);
		}
	}

	public static boolean fadeIn(Graphics g, int toColor, boolean fillInColor, int duration)
	{
		if(!finished && frameCount < duration)
		{
			// alphaStep 0 marks an unstarted fade, so call resetState() before each new fade.
			if(alphaStep == 0)
			{
				// Duration 10 gives a step of 25, ending at 250. A duration over 255 gives step 0,
				// and alpha never changes.
				int delta = 255 / duration;

				if(fillInColor)
				{
					alphaStep = delta;
					alpha = 0;
				}
				else
				{
					alphaStep = -delta;
					alpha = 255;
				}
			}

			fillAlphaRect(g, toColor, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, alpha);

			alpha += alphaStep;
			frameCount++;
		}
		else
		{
			finished = true;
			// The final solid fill covers the rounding shortfall when fading in.
			if(fillInColor)
			{
				fillAlphaRect(g, toColor, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 255);
			}
		}

		return finished;
	}

}
