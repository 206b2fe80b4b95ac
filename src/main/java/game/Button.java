package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A touch button drawn either from two images or as a filled rectangle with a label. state is 0
 * when idle and 1 while pressed, and it indexes images[] and colors[].
 */
public final class Button
{
	// Is it clicked
	byte		state		= 0;
	// Button type: 1 for rect and 2 for image
	private byte		kind		= 1;
	// The button images: [0] is normal, [1] is pressed
	Image[]			images;
	private Sprite	sprite;
	int	x,
		y,
		width,
		height;


	/**
	 * Sets the position of the button
	 * @param x x value relative to ArtilleryCanvas
	 * @param y y value relative to ArtilleryCanvas
	 */
	public final void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	// Rectangle image settings
	int[]			colors	= { 0, 0xff0000 };
	String			label	= "button";
	int				textColor = 0; //black
        int     	labelX,
                    labelY;

	// Counts created buttons, used for the default labels
	private static byte	counter	= 0;
	boolean selected;
	int     pressY;

	/**
	 * Default constructor
	 */
	public Button()
	{
		images = new Image[2];
	}

	/**
	 * Rectangle button with a label.
	 * 
	 * @param x
	 *            the distance from the left of the screen
	 * @param y
	 *            the distance from the top of the screen
         *@param w
	 *            the width of the button
         *@param h
	 *            the height of the button
	 * @param col0
	 *            the normal button color
	 * @param col1
	 *            the active or pressed button color
	 */
	public Button(int x, int y, int w, int h, int col0, int col1)
        {
            this.x = x;
            this.y = y;
            width = w;
            height = h;
            colors[0] = col0;
            colors[1] = col1;
            kind = 1;
            // counter is a static byte shared by all buttons, so labels wrap after 127: the 128th
            // button is labelled "button-128".
            counter++;
            label = "button" + counter;
            labelX = x + 5;
            labelY = y + 5;
	}

	public Button(int x, int y, String on, String off)
	{
		this.x = x;
		this.y = y;
		if (images == null)
                {
			images = new Image[2];
		}

		// A missing or unreadable image leaves its slot null; the constructor still completes.
		try
		{
			images[0] = Image.createImage(on);
		}
		catch(Exception e)
                {
		}

		try
		{
			images[1] = Image.createImage(off);
		}
		catch(Exception e)
                {
		}

		// If one of them isnt available, just replace it with the other one!
		if (images[1] == null && images[0] != null)
			images[1] = images[0];
		else if (images[0] == null)
			images[0] = images[1];

		// Size comes from the normal image, else from the pressed one. With neither, width and
		// height stay 0 and the button can never be hit.
		if (images[0] != null)
                {
			width = images[0].getWidth();
			height = images[0].getHeight();
		}
		else if (images[1]!=null)
                {
			width = images[1].getWidth();
			height = images[1].getHeight();
		}

		// kind stays 1, so press() tests image buttons as rectangles sized from their image.
		kind = 1;
		counter++;
		label = "button" + counter;

	}

	/**
	 * Tests the button was pressed
	 * 
	 * @param touchX
	 *            the Pointer x
	 * @param touchY
	 *            the Pointer y
	 * @return true if a button event has occurred
	 */
	public final boolean press(int touchX, int touchY)
	{
		boolean hit = false;
		// Only an idle button can be pressed; a second press while it is held returns false.
		if (state == 0)
		{
			// If it is an image button
			if (this.kind == 2 && this.images != null)
			{
                            if (this.sprite == null)
                            {
				// A 2x2 sprite at the touch point serves as a probe for pixel-level collision with
				// the button image.
				this.sprite = new Sprite(Image.createImage(2, 2));
                            }
                            sprite.setPosition(touchX, touchY);
                            if (this.images[0] != null)
                            {
				hit = sprite.collidesWith(
					this.images[0], x, y, true);
                            }
                            else
                            {
				hit = sprite.collidesWith(
					this.images[1], x, y, true);
                            }
			}
                        else
			{ // rectangle button
				// Bounds are exclusive: with x = 10 and width = 20, only touchX 11 to 29 hits.
				hit = touchX > x && touchX < x + width
					&& touchY > y && touchY < y + height;
			}

			if (hit)
                        {
				state = 1;
				pressY	= touchY;
			}
		}

		return hit;
	}

	/**
	 * Tests to see if the pointer is on top of the pressed button
	 * 
         * @param x
         * @param y
	 * @return true if the button was released on top of it
	 */
	public final boolean release(int x,int y)
        {
            // Clears the pressed state, then re-tests the release point with press(). Returns true
            // only when both the press and the release land on the button. state is 0 afterwards
            // either way.
            if (state == 1)
            {
                state=0;
                press(x, y);
		// Has the touch ended?			
		if (state == 1)
                {
                    state=0;
                    return true;
		}
		}
		return false;
	}
        /**
	 * Paints the button to the screen
	 * 
	 * @param g
	 *            the graphics context to paint on
	 */
	public final void paint(Graphics g)
	{
		// Should we paint an image, or rectangle?
		if (images != null)
		{
			if (images[state] != null)
            {
				// Paint the image
				g.drawImage(images[state], x, y, Graphics.TOP | Graphics.LEFT);
			}
		}
		else
                {
				// A colour of -1 skips the fill, but the label is still drawn.
				if (colors[state] != -1)
                {
				// Fill a rectangle with the preset color
				g.setColor(colors[state]);
				g.fillRect(x, y, width, height);
				}

				// Paint the text on the button

				g.setColor(textColor);
				g.drawString(this.label, labelX, labelY, Graphics.TOP | Graphics.LEFT);
                    }
                       

	}

}
