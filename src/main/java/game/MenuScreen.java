/*
 * Runs the menu of an ArtilleryCanvas as a state machine on the state field: 0 splash, 1 main
 * menu, 2 options, 3 help, 4 about, 5 game mode, 6 connection mode. setScreen and layoutMenu load
 * images and build Buttons the first time they are needed, then set state. onPress routes pointer
 * releases to the buttons of the current state, and onKey moves selectedItem or optionsCursor and
 * acts on them. Most screen changes call owner.positionAdButton. A release that no menu button
 * takes goes to the owner's ad handling, and then to its ad button. The owner reads the soundOn
 * and vibrateOn flags, and changing screen can start a game or Bluetooth mode through the owner.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class MenuScreen 
{
	/**
	 * Supplies the screen size, the mode and key fields, the soft key codes, the midlet and the ad
	 * hooks that this class uses.
	 */
	ArtilleryCanvas owner;
        // Determines what is painted and how to handle any key input
	int			state;
	int		width;
        int     height;
	Image       logo;
        Image       background;
        Image       aboutLogo;
        Image       gameLogo;
        /**
         * Built once, when the menu is constructed.
         */
        Font        font = Font.getFont(Font.FACE_SYSTEM
			    , Font.STYLE_BOLD
			    , Font.SIZE_LARGE);
        //---------------Button Declarations----------------------
         boolean       canContinue;
         /**
          * Both start on; options touches and key 5 flip them, and EarthMidlet.vibrate reads
          * vibrateOn.
          */
         boolean       soundOn     = true;
         boolean       vibrateOn   = true;
        Button      continueButton;
        Button      playButton;
        Button      optionButton;
        Button      helpButton;
        Button      aboutButton;
        Button      exitButton;
        Button      soundOnButton;
        Button      soundOffButton;
        Button      vibrateOnButton;
        Button      vibrateOffButton;
        Button      helpPanel;
        Button      backButton;
        Image       optionTop;
        Image       helpTop;
        Image       helpText;
        Image       upArrow;
        Image       downArrow;
         /**
          * selectItem maps 0 to continue, 1 to play, 2 to options, 3 to help, 4 to about and 5 to
          * exit. 0 can be reached by the keys only while canContinue is set.
          */
         int         selectedItem = 1;
         /**
          * Options row under the key cursor: 0 is sound, 1 is vibrate, 2 selects nothing.
          */
         byte        optionsCursor;       
        Button      singlePlayerButton;
        Button      multiPlayerButton;
        Button      bluetoothButton;
        Button      samePhoneButton;
	/**
	 * Takes width and height from the owner once, so later changes to owner.w or owner.h do not
	 * reach this menu; the font argument is not kept.
	 */
	public MenuScreen(ArtilleryCanvas owner_, BitmapFont bitmapFont_)
	{
		owner = owner_;
		width	= owner.w;
		height = owner.h;	
	}

	public final void loadImages()
	{
		// All four images share one try, so a failure leaves that image and every later one null;
		// state still becomes 0.
		try
                {
                    logo=Image.createImage("/res/menu/logo.png");
                    background=Image.createImage("/res/menu/splash.jpg");
		    gameLogo = Image.createImage("/res/menu/glogo.png");
                    aboutLogo = Image.createImage("/res/menu/aboutLogo.png");
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
		state=0; // splash
        }
	//-----------------layoutMenu()---------------------------------------------------------------
        private void layoutMenu()
	{
		// A splash background that loaded is kept as the menu background; menuBg.jpg is loaded
		// only when none exists.
		if(background == null)
		{		
			try 
			{
				background = Image.createImage("/res/menu/menuBg.jpg");
			}
			catch (IOException io){}
		}
             	try
                {
                    optionTop = Image.createImage("/res/menu/optiontop.png");
                    helpTop = Image.createImage("/res/menu/helptop.png");
                }
                catch(IOException io){}
			 	
		// Buttons are built only once, with continueButton as the guard; the menu buttons start at
		// 0,0 and are placed below. A Button built from paths takes its size from whichever image
		// loaded, or 0 by 0 if neither did.
		if(continueButton == null)
		{
                    continueButton = new Button          (0                      ,		0         
			    ,	"/res/menu/continue0.png"  , "/res/menu/continue1.png");
                    playButton     = new Button          (0                      ,		0         
			    ,	"/res/menu/play0.png"  , "/res/menu/play1.png");
                    optionButton   = new Button          (0                      ,		0          
			    ,	"/res/menu/option0.png", "/res/menu/option1.png");
                    helpButton     = new Button          (0                      ,		0          
                        ,"/res/menu/help0.png"    , "/res/menu/help1.png");
                    aboutButton    = new Button          (0                      ,		0
                        ,"/res/menu/about0.png"   , "/res/menu/about1.png");
                    exitButton     = new Button          (0                      ,		0
                        ,"/res/menu/exit0.png"    , "/res/menu/exit1.png");
                    // Each on/off pair shares one position because only the button that matches
                    // the current flag is tested or shown.
                    soundOnButton     = new Button   (310
                        ,   140,"/res/menu/soundon0.png"  ,"/res/menu/soundon1.png");
                    soundOffButton = new Button        (310
                        ,   140,"/res/menu/soundoff0.png" ,"/res/menu/soundoff1.png");
                    vibrateOnButton   = new Button     (277
                        ,   210,"/res/menu/vibrateon0.png"  ,"/res/menu/vibrateon1.png");
                    vibrateOffButton= new Button       (277 
                        ,   210,"/res/menu/vibrateoff0.png" ,"/res/menu/vibrateoff1.png");
                    // Placed 48 pixels in from the right edge, using the width stored at
                    // construction.
                    backButton=new Button(width-48,0,"/res/menu/homeIcon0.png","/res/menu/homeIcon1.png");
		}
                //-----set position for menu buttons-----------------------------
                if(canContinue==true)
                {
		    // Buttons are centred on x = 430, so a 120-pixel-wide button gets x = 370. With
		    // canContinue set, six buttons start at y = 27, 52 apart. Otherwise five start at y =
		    // 45, 56 apart, and continueButton keeps its old position.
		    continueButton.setPosition(430 - (continueButton.width >> 1),27);
		    playButton.setPosition(430 - (playButton.width >> 1),	continueButton.y + 52);
		    optionButton.setPosition(430 - (optionButton.width >> 1), playButton.y + 52);
		    helpButton.setPosition(430 - (helpButton.width>> 1), optionButton.y + 52);
		    aboutButton.setPosition(430 - (aboutButton.width >> 1), helpButton.y + 52);
		    exitButton.setPosition(430 - (exitButton.width >> 1), aboutButton.y + 52);
                }
                else
                {
			playButton.setPosition(430 - (playButton.width >> 1),45);
			optionButton.setPosition(430 - (optionButton.width >> 1), playButton.y + 56);
			helpButton.setPosition(430 - (helpButton.width >> 1), optionButton.y + 56);
			aboutButton.setPosition(430 - (aboutButton.width >> 1), helpButton.y + 56);
			exitButton.setPosition(430 - (exitButton.width >> 1), aboutButton.y + 56);	
                }
		// Every call ends in the main menu and calls owner.startAds, so going back from options
		// through here restarts the ads.
		state = 1; // main menu
                owner.startAds();
        }
        //------------------setScreen------------------------------
        public final void setScreen(int screen)
        {
            switch(screen)
            {
                case 0    :   loadImages(); // splash
                                        break;
                // layoutMenu makes the same null check, so this load happens at most once.
                // layoutMenu sets state to 1 before the shared assignment below.
                case 1      :   if(background == null) // main menu
                                        {		
                                                try 
                                                    {
                                                        background = Image.createImage("/res/menu/menuBg.jpg");
                                                    }
                                                    catch (Exception ex){ex.printStackTrace();}
                                        }
                                        layoutMenu();
                                        break;

                case 2    :   // options
                                        break;

                case 3      :   if (helpPanel == null) // help
                                        {
					    try
					    {
                                                if (helpPanel == null)
                                                {
						    try
						    {
							helpText	= Image.createImage("/res/menu/helpText.png");
							upArrow		= Image.createImage("/res/menu/upArrow.png");
							downArrow= Image.createImage("/res/menu/downArrow.png");
						    }
						    catch(Exception e)
						    {}
						    // Centred on x = 320: a helpText 400 pixels wide gives x = 120. The
						    // panel is 175 pixels high and its colours are -1.
						    helpPanel	= new Button(320 - (helpText.getWidth() >> 1),
								95, helpText.getWidth(), 175,-1,-1);
						    helpPanel.selected = true;
						    helpPanel.labelX = helpPanel.x;
						    helpPanel.labelY = helpPanel.y;
						    helpPanel.label = null;
						    // With images null, Button.paint takes the rectangle branch, and the
						    // -1 colours skip the fill.
						    helpPanel.images = null;
	                                        }
					    }
					    catch(Exception e){}
                                        }

					// Runs on each visit to help, so the label's vertical offset goes back to the
					// panel top.
					helpPanel.labelY = helpPanel.y;
                                            break;

                case 4      :   // about
                                        break;

                // Game mode and connection mode buttons are built on the first visit only and
                // reused afterwards.
                case 5   :   if (singlePlayerButton == null) // game mode
                                        {
                                            singlePlayerButton =	new Button(249, 115,
							    "/res/menu/singleplayer0.png",
							    "/res/menu/singleplayer1.png");

							multiPlayerButton =	new Button(291, 190,
							    "/res/menu/multiplayer0.png",
							    "/res/menu/multiplayer1.png");
                                        }
                                        break;
                case 6     :    if (bluetoothButton == null) // connection mode
                                        {
					    bluetoothButton =	new Button(369, 115,
							    "/res/menu/nfc0.png",
							    "/res/menu/nfc1.png");
					        samePhoneButton =	new Button (291, 150,
							    "/res/menu/samephone0.png",
							    "/res/menu/samephone1.png");
                                        }
                                        break;
            }
            // Every screen change, including 2 and 4, which load nothing, ends here, so state
            // always equals the requested screen.
            state = screen;
	    owner.positionAdButton();
        }
        
        protected final void onPress(int x,int y)
        {
		boolean consumed = false;

		// Do menu stuff
		switch (state)
		{
		// Main menu
		case 1:
		    // release() fires only for a button pressed earlier. Exit is tested first, and the
		    // !consumed guards let at most one later button act per touch.
		    if (consumed = exitButton.release(x, y))
		    {
				// Exit and the other main-menu buttons all call selectItem, which acts on
				// selectedItem.
				selectItem();
			break;
		    }

		    if (canContinue == true )
		    {

			// No break follows, but the !consumed guards below stop any later button from acting
			// after continue.
			if (consumed = continueButton.release(x, y))
			{
				selectItem();
			}
		    }

		    if (!consumed && (consumed = playButton.release(x, y)))
		    {
		        selectItem();
			break;
		    }

		    if (!consumed && (consumed = optionButton.release(x, y)))
		    {
                        selectItem();
			break;
		    }

		    if (!consumed && (consumed = helpButton.release(x, y)))
		    {
			selectItem();
			break;
		    }

		    if (!consumed && (consumed = aboutButton.release(x, y)))
		    {
			selectItem();
		    }

		break;

		//Option
		case 2:

				// Only the visible button of each pair is tested; its release flips that flag. The
				// vibrate test assigns consumed again after the sound test.
				if (soundOn)
                                {
					if (consumed = soundOnButton.release(x, y))
                                        {
						soundOn = false;
					}
                                }
				else
                                {
					if (consumed = soundOffButton.release(x, y))
                                        {
						soundOn = true;
					}
                                }

				if (vibrateOn)
                                {
					if (consumed = vibrateOnButton.release(x, y))
                                        {
						vibrateOn = false;
					}
				}
				else
                                {
					if (consumed = vibrateOffButton.release(x, y))
                                        {
						vibrateOn= true;
					}
				}

			// Back
			if (!consumed && (consumed = backButton.release(x, y)))
                        {
				// Going back from options goes through layoutMenu, so buttons are repositioned and
				// ads restart.
				layoutMenu();
			}
			break;


		// Help
		case 3:
			// Back
			if (consumed = backButton.release(x, y))
			{
				// Help and about set state 1 directly and skip layoutMenu, so the buttons keep the
				// layout they already had.
				state=1;
				owner.positionAdButton();
			}
			else
			{
			    // Releases that miss the back button go to the help panel, so its press state is
			    // cleared.
			    helpPanel.release(x, y);
			}
		break;

		// About
		case 4:
		    if (consumed = backButton.release(x, y))
		    {
				state = 1;
				owner.positionAdButton();
		    }
		break;

		// Game mode
		case 5:
                    if (consumed = singlePlayerButton.release(x, y))
                                    {
                                            // owner.mode is 0 for single player, 1 for same phone
                                            // and 2 for bluetoothButton.
                                            owner.mode = 0;
                                            // startNewGame is called before canContinue is set.
                                            owner.startNewGame();
                                            // Setting canContinue makes the next layoutMenu show
                                            // continueButton and lets selectedItem reach 0.
                                            canContinue = true;
                                    }
                    else if (consumed = multiPlayerButton.release(x, y))
                                    {
                                            // The connection mode screen chooses same phone or
                                            // Bluetooth.
                                            setScreen(6);
                                            }
                    else if (consumed = backButton.release(x, y))
                                            {
							 state = 1;
                                                         owner.positionAdButton();
                                            }
                                break;
		// Connection mode
		case 6:
			    if (consumed = bluetoothButton.release(x, y))
				{
							owner.mode = 2;
							// This path clears canContinue, so the main menu goes back to five
							// items.
							canContinue = false;
							// Passes 10 to enterBluetoothMode without starting a game here; the
							// mode is set first so the owner sees 2.
							owner.enterBluetoothMode((byte) 10);			
			    }
				else if (consumed = samePhoneButton.release(x, y))
				{
					owner.mode = 1;
					owner.startNewGame();
					canContinue = true;
				}

			else if (consumed = backButton.release(x, y))
			{
				state = 1;
				owner.positionAdButton();
			}
		break;

		} // case

        // A release that no menu button took goes to the owner's ad handler, then to its ad
        // button, whose release opens the store link.
        if(consumed == false)
    {
        consumed = owner.onAdEvent(x,y);
    }
   
    // check for the store icon working
	if(consumed == false && owner.adButton != null)    
    {

        consumed = owner.adButton.release(x, y);
        if(consumed)
        { 
        	 ArtilleryCanvas.openStoreLink();
            
        }
    }
    }//end onpress()
        //------------------selectItem()--------------------------------------------
         private void selectItem()
	{
	    switch(selectedItem)
	    {
		// Continue calls the owner's continue prompt, sets owner.screen to 5 and sends message 0.
		// Play opens the game mode screen. Other values outside 0 to 5 do nothing.
		case (0)	:
						  owner.showContinuePrompt();
						  owner.screen = 5;
						  owner.sendMessage(0);
				  break;
		case (1)	:setScreen(5);
		break;
		case (2)	:setScreen(2);
				 break;
		case (3)	:
						 setScreen(3);
	break;
		case (4)	:setScreen(4);
	break;
		case (5)	:owner.midlet.exit();
	}

    }
        
		public final void onKey(int keyCode)
	{
		// The left soft key and '*' only clear key.
		if(keyCode == owner.leftSoftKey || keyCode == '*')
		{
			owner.key = 0;
		}
		else if(keyCode == owner.rightSoftKey || keyCode == '#')
		{
			switch (state)
			{
                            case 2: // options screen
                            case 3: // help screen
                            case 4:  // about screen
                                                    // Back from options, help or about rebuilds the main
                                                    // menu through layoutMenu; in other states this key
                                                    // does nothing.
                                                    layoutMenu();
                            break;
			}
		}
		else if(keyCode == Canvas.KEY_NUM2)
		{

			switch (state)
			{
			// Main menu
			case 1:
				   if (canContinue)
				    {
					   // Adding 5 mod 6 steps back one and wraps across all six items: 0 goes to
					   // 5, 3 goes to 2.
					   selectedItem = (selectedItem + 5) % 6;
				    }
					   else
				    {
					   // Without continue the cycle is 1 to 5: stepping up from 1 reaches 0, which
					   // wraps to 5.
					   --selectedItem;
					   if(selectedItem==0)
					   { 
						   selectedItem=5;
					   }
					   else if (selectedItem==6)
					   {
						   selectedItem=5;
					   }
					}
				  break;

			// Options menu
			case 2:
                            // optionsCursor: 0 is sound, 1 is vibrate, and select does nothing on
                            // 2. Up cycles 0, 2, 1, 0.
                            if (optionsCursor == 0)
				    {
					optionsCursor = 2;
		    							}
				    else if (optionsCursor == 1)
				    {
					optionsCursor = 0;	
				    }
				    else if (optionsCursor == 2)
				    {
					optionsCursor = 1;
				    }
			break;
			}
	
			owner.key = 0;
		}
		else if(keyCode == Canvas.KEY_NUM8)
		{
			switch (state)
			{

			case 1:
						if (canContinue)
				{
					 // Wraps 5 to 0, so continue is reachable.
					 selectedItem = (selectedItem + 1) % 6;
				}
							else
				{
						// Wraps 5 to 1, skipping continue.
						selectedItem++;
						if(selectedItem == 6) 
                                                {
							selectedItem=1;
                                                }
				}
				  break;

// Options menu
			case 2:
					// Down cycles 0, 1, 2, 0, the reverse of the up order.
					if (optionsCursor == 0)
					{
						optionsCursor = 1;
					}
					else if (optionsCursor == 1)
					{
						optionsCursor = 2;
					}
					else if (optionsCursor == 2)
					{
				    	optionsCursor = 0;
					} 
					break;
			}
		}
		else if(keyCode == Canvas.KEY_NUM5)
		{
			switch (state)
			{
			// Main menu
			case 1:
				    selectItem();
				
			break;

			// Options menu
			case 2:	
			    	// Select toggles the flag under the cursor; on row 2 it does nothing.
			    	if(optionsCursor == 0)
			        {
						soundOn = !soundOn;
			        }
        		else if(optionsCursor == 1)
		        {
					vibrateOn = !vibrateOn;
        		}
			break;

			}
		}
		// Every key clears key, whatever else it did.
		owner.key = 0;
          
}
}
