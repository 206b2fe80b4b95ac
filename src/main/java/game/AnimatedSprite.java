package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A two-frame sprite. Type 0 shows idleSprite for frame 0 or shadowSprite for frame 1; type 1
 * shows frontSprite or backSprite. Only the pair for the type is built, so any other type draws
 * nothing.
 */
public final class AnimatedSprite 
{

	int x;
	int y;
	int frame;
	/**
	 * Immediate Hit area sizes
	 */
        int		hitWidth	= 35;
        int		hitHeight	= 35;
 
	/**
	 * Sprite set: 0 uses idle and shadow sprites, 1 uses front and back sprites.
	 */
	private int type;
	/*
	 * Idle is the default sprite to play
	 */
	Sprite idleSprite;
	/**
	 * Should match the idleSprite
	 */
	Sprite shadowSprite;
	/***
	 * The following sprites are used for type 1
	 */
        
	Sprite	frontSprite;
	/**
	 * Second frame of the type 1 sprite
	 */
	Sprite	backSprite;

	public AnimatedSprite(int _x, int _y,int type,
			int _hitWidth, int _hitHeight, Image idleImage, Image shadowImage, Image frontImage, Image backImage)
	{
		// Position the sprite
		x = _x;
		y = _y;
		frame = 0;
		this.type = type;

		// Setup idle and shadow sprites
		 if (this.type == 0)
		{

			// Setup our two animations
			idleSprite = new Sprite(idleImage);
			idleSprite.setPosition(x, y);

			shadowSprite = new Sprite(shadowImage);
			// The shadow sits 10 pixels up and left of the sprite position.
			shadowSprite.setPosition(this.x - 10, this.y - 10);

		}
		else if (this.type == 1)
		{


			frontSprite = new Sprite(frontImage);
			frontSprite.setPosition(x, y);

			backSprite = new Sprite(backImage);
			backSprite.setPosition(x, y);
		}

	}


	/**
	 * Will set the sprite's position
	 * 
	 * @param x_
	 *            the x coordinate where we want to place the sprite
	 * @param y_
	 *            the y coordinate where we want to place the sprite
	 */

	public final void setPosition(int x_, int y_)
	{
		x = x_;
		y = y_;

		// Only the sprite of the current frame is moved. After changing frame, call setPosition
		// again so the newly shown sprite is at x, y.
		if (type == 0)
		{
			// Position the idle sprites
			if (frame == 0)
			{
				idleSprite.setPosition(x, y);

			}
			// Position the shadow sprites
			else if (frame == 1)
			{
				shadowSprite.setPosition(x - 10, y - 10);
			}
		}
		else if (type == 1)
		{
			if (frame == 0)
			{
				frontSprite.setPosition(x, y);
			}
			else if (frame == 1)
			{
				backSprite.setPosition(x, y);

			}
		}

	}

	/**
	 * Will draw the sprite
	 * 
	 * @param g
	 *            the graphics context to paint on
	 */
	public final void paint(Graphics g)
	{
		if (type == 0) // idle sprites
		{
			if (frame == 0)
				{
				idleSprite.paint(g);
			}
			else if (frame == 1)
				{
				shadowSprite.paint(g);
			}
				}
			else if (type == 1) // Animated sprites
				{
				// Draw the front and back sprite based on the frame
				if (frame == 0)
					{
					frontSprite.paint(g);
				}
				else if (frame == 1)
					{
					backSprite.paint(g);
				}
		}
	}

}
