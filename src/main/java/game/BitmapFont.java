package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws digit strings from vertical strip images. Every other character is skipped without moving
 * the pen.
 */
public final class BitmapFont
{

	// Image for large and small texts
	private Image		fontImages[];
	private Image		digitImages[];

	private String		digits	= "1234567890";
	private byte		charWidths[][] =
				{
								{ 11, 11, 11, 11, 11, 11, 11, 11, 11, 11 },
								{ 25, 25, 25, 25,
				25, 25, 25, 25,
				25, 25 }
				};
	/**
	 * Two entries per digit set: [type * 2] is the cell width and [type * 2 + 1] the height. Set 0
	 * uses 22x22 cells, set 1 uses 30x30.
	 */
	private byte		cellSizes[] =
				{
								22, 22, 30, 30 // 0 = width; 1 = height
				};

	/**
	 * Loads the font images
	 */
	public BitmapFont()
	{
		try
		{
			fontImages = new Image[1];

			fontImages[0]	= Image.createImage("/res/drawstring/font0.png");

			digitImages	= new Image[2];

			digitImages[0]	= Image.createImage("/res/drawstring/number0.png");

			digitImages[1]	= Image.createImage("/res/drawstring/number1.png");

			}
			catch(Exception e)
        {

		}
	}



	/*
	 * Show strings with added sprites
	 * 
	 * @param text
	 *            the string to draw
	 * @param x
	 *            the x position for the start of the drawn text
	 * @param y
	 *            the y position for the drawn text
	 * @param type
	 *            the digit image set to use
	 * @param align
	 *            alignment for the text (unused)
	 * @param g
	 *            the graphics context to paint on
	 */
	public final void drawText(String text, Graphics g, int x, int y
				    , int type, int align)
	{
		int charX = x;
		int charY = y;

		// Where were we?
		int clipX		= g.getClipX();
		int clipY		= g.getClipY();
		int clipWidth	= g.getClipWidth();
		int clipHeight	= g.getClipHeight();

		// i is a byte, so text must stay within 127 characters; past that i wraps negative and
		// charAt throws.
		byte i;
		int previousX	= 0, digitPos;

		// Loop through each character searching the string for
		// an interesting character
		for (i = 0; i < text.length(); i++)
		{

				if ((digitPos = this.digits.indexOf(text.charAt(i))) >= 0) // Digit
				{
					// Clip to one cell, then shift the strip up by digitPos cells. The strip
					// follows the order of digits, so '0' is index 9 and in set 1 is drawn at y -
					// 270.
					g.clipRect(charX, charY, cellSizes[type << 1]
																				 , cellSizes[(type << 1) + 1]);

					g.drawImage(this.digitImages[type],
								    charX, charY - digitPos
									* cellSizes[type << 1], Graphics.TOP
									| Graphics.LEFT);

					// Advance by the character width plus 1 pixel: 12 for set 0, 26 for set 1.
					charX += charWidths[type][digitPos] + 1;
				}
				g.setClip(clipX, clipY, clipWidth, clipHeight);
			}

		// Restore the clip
			g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
