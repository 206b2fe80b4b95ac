/*
 * Runs a two-sided artillery game on a full-screen canvas. A game thread wakes about every 60 ms,
 * feeds the pending key into handleKeys, advances the turn phase held in turnState, and repaints.
 * Key, touch and Bluetooth callbacks mostly set fields such as key, selection and the drag points,
 * and that thread reads them on its next pass. In play, a drag becomes an angle and a power
 * through integer trig tables, moveProjectile flies the piece along a parabola, collision scores
 * hits, and checkScore ends the level. Peer messages are a type byte plus a payload, and incoming
 * keys are replayed through handleKeys.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import unnamed.AdListener;
import unnamed.AdLoader;
import unnamed.AdManager;
import unnamed.BluetoothListener;
import unnamed.DeviceFinder;
import unnamed.L2capClient;
import unnamed.L2capServer;

/**
 * The UI event thread and the game thread share these fields without synchronization. Drawing uses
 * a fixed 640 by 360 layout. The world is 1920 pixels wide, with side A's bombs near x 0 and side
 * B's rocks mirrored near the right edge.
 */
public final class ArtilleryCanvas extends Canvas implements AdListener, Runnable, BluetoothListener {

  /**
   * Owning MIDlet, used for the display's vibrate call and handed to AdManager.
   */
  public EarthMidlet midlet;

  /**
   * Static, so the first canvas builds it and later canvases and MenuScreen reuse the same
   * instance.
   */
  private static BitmapFont textRenderer;
  /**
   * Menu model and art; on screen 0, keys, taps and drawing are all handed to its state.
   */
  MenuScreen menu;

  /**
   * run keeps looping only while this field still refers to the running thread.
   */
  private Thread gameThread;

  // frame timer
  private long time;

  /**
   * Top-level view: 0 menu, 1 play, 3 level result, 4 a nextLevel/back/ad screen, 5 start prompt
   * over the play field, 10 Bluetooth lobby. It is set by enterState, receiveMessage and
   * enterBluetoothMode.
   */
  int screen;
  /**
   * Play mode. In 0 the computer aims side B, and in 1 both sides are touch-driven. sendMessage
   * transmits only when mode is neither 0 nor 1, and disconnect messages reset it to 0.
   */
  int mode;
  // phase of the current turn (aiming, camera moving, projectile flying)
  private int turnState;
  private int viewWidth;
  private int viewHeight;
  private int worldWidth;
  private int worldHeight;
  /**
   * Pending key code, 0 for none. Key and touch handlers and received messages write it;
   * handleKeys consumes it and clears it.
   */
  int key = 0;
  /**
   * Soft-key codes, compared with the absolute key code in keyPressed; rightSoftKey leaves play
   * for the menu.
   */
  int leftSoftKey = 6;
  int rightSoftKey = 7;
  /**
   * Bumped once per loop pass while the canvas is shown. enterState resets it so that screens can
   * ignore input for their first 2, 25 or 50 frames.
   */
  int frame;
  /**
   * Canvas width and height, read once in the constructor after full-screen mode is requested.
   */
  int w;
  int h;
  /**
   * Camera x in world pixels; paint translates by minus cx. It runs from 0 at side A's end to
   * worldWidth - viewWidth, which is 1280 for the 1920-wide levels and equals the viewWidth << 1
   * used by several pans.
   */
  private int cx;
  /**
   * Camera y offset, zero or negative. followProjectile lowers it while a shot climbs above y 100,
   * and turnStates 2 and 3 raise it back by 20 per frame.
   */
  private int cy;
  /**
   * Index of the chosen button or lobby row, with -1 for none. Pointer handlers set it, and
   * handleKeys acts on it when key 5 arrives.
   */
  private int selection;
  /**
   * Counts from 0 to 20 and wraps, one step per play frame.
   */
  private byte spriteDelay;
  /**
   * Source of the 0 to 4 power jitter in calcShoot; randomInRange draws from rnd instead.
   */
  private Random random;

  private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
      Font.SIZE_LARGE);
  // ui elements
  private Button home;
  /**
   * Border overlay drawn over most screens before the back button.
   */
  Image frameImage;
  // play
  private Image earthImage;
  private Image spaceImage;
  // between levels
  private Image touchPrompt;
  // game over
  private Button nextLevel;
  private Button back;
  // levels
  private Image winImage;
  private Image congratulationsImage;
  private Image loseImage;
  private Image tieImage;
  // game
  private Image levelImage;
  /**
   * Created lazily by playBombSound and kept for reuse.
   */
  private Player sfxPlayer;
  /**
   * Looping music player. stopBgm closes it and nulls it, so playBgm then builds a new one.
   */
  private Player bgmPlayer;
  /**
   * Frames since launch during a flight. It is the time variable of the trajectory in
   * moveProjectile, and initRound resets it.
   */
  private int tick;
  private Image playerAImage;
  private Image playerBImage;
  // p1 or p2 turn
  private Image turnImageMobile;
  private Image turnImageA;
  private Image turnImageB;
  /**
   * Rock art. Entries 0 to 3 are the piece looks and entries 4 to 7 their paired images; loadLevel
   * picks each pair together.
   */
  private Image stoneImages[];
  private Image bombImages[];
  private Image powerImage;
  // explosions
  private Image explosionImages[];
  /**
   * Five trail images per side; paint draws image 4 - i at the i-th stored trail point.
   */
  private Image trailImages[];
  private Image trail2Images[];
  /**
   * Twenty arrow frames, one per 5-degree aiming step. reviewArrow picks the index, and side B
   * draws the arrow mirrored.
   */
  private Sprite arrowSprites[];
  /**
   * Current level. Levels 1 to 18 have layouts in loadLevel; enterState(3) can move level to 19
   * after the last win.
   */
  private int level;
  /**
   * Side A's projectiles. frame 0 means idle and drawn, 1 means selected or in flight, and -1
   * means spent and hidden; checkScore counts the -1 entries.
   */
  private AnimatedSprite bombs[];
  /**
   * Side B's pieces, with the same frame meanings as bombs, laid out near the right end of the
   * world.
   */
  private AnimatedSprite rocks[];
  // whose moving
  private int turn;
  private int playerATurn = 0;
  private int playerBTurn = 1;
  /**
   * True when the current touch started on an idle piece of the side to move; rocks use it as
   * well. A release while it is set launches the shot.
   */
  private boolean dragBomb = false;
  private boolean touching = false;
  private boolean arrow = false;
  /**
   * Touch start (first) and current drag point (second) in screen pixels. Both are -1 when a touch
   * on the aiming side hit no piece. firstX also anchors the pan drag.
   */
  private int firstX;
  private int firstY;
  private int secondX;
  private int secondY;
  /**
   * Top-left of the aiming arrow in world pixels, and its frame index from 0 to 19.
   */
  private int arrowX;
  private int arrowY;
  private int arrowFrame;
  /**
   * Explosion anchor and current image. frameExplosion stays -1 until the next play frame advances
   * it, and paint draws only from 0 upward.
   */
  private int explodeX;
  private int explodeY;
  private int frameExplosion;
  private boolean explode = false;
  /**
   * Camera pan flags. run moves cx 25 pixels per frame in the flagged direction and clears the
   * flag when the end is reached.
   */
  private boolean moveleft = false;
  private boolean moveright = false;
  /**
   * Level outcome, set by checkScore just before enterState(3); exactly one of the three is true
   * then.
   */
  private boolean playerAWon;
  private boolean playerBWon;
  private boolean draw;
  /**
   * Idle-piece bobbing. bob counts calls, and bobUp flips whenever bob reaches a multiple of 9 for
   * A or 8 for B.
   */
  private boolean bobUp = false;
  /**
   * firstX minus the latest drag x. On release, a value beyond 5 either way starts a pan, and a
   * negative value pans left.
   */
  private int dragDelta;
  /**
   * Frames since the turn began; the turn banner shows while this is below 15.
   */
  private int bannerFrames;
  private int bob;
  /**
   * Frames spent waiting at the start of a turn; once it passes 30 the automatic pan starts.
   */
  private int panDelay;
  // camera waits before panning to the other side
  private boolean cameraIdle = false;
  /**
   * Flight path samples stored as decimal strings and parsed back in paint; paint also trims the
   * lists from the front.
   */
  private Vector trailXs;
  private Vector trailYs;
  /**
   * Each hit adds 100 to the shooter's score; both scores reset at level start.
   */
  private int playerAScore;
  private int playerBScore;
  /**
   * Index into bombs of the piece being aimed or flown.
   */
  private int lastBomb;
  /**
   * Launch point, current point, speed and angle in degrees for side A's shot. calcShoot keeps
   * power from 0 to 15 and the angle from 310 to 359.
   */
  private int bombStartX;
  private int bombStartY;
  private int bombX;
  private int bombY;
  private int power;
  private int bombAngle;
  /**
   * The same values for side B's rock. calcShoot keeps the angle from 180 to 230, while the
   * computer's chosen angle can fall outside that range.
   */
  private int lastStone;
  private int rockStartX;
  private int rockStartY;
  private int rockX;
  private int rockY;
  private int rockPower;
  private int rockAngle;
  /**
   * Frames the computer has waited on its turn; it fires once this passes 30 and a shot has been
   * chosen.
   */
  private int machineDelay;
  /**
   * Set once the computer has picked a rock, angle and power for this turn, so it stops choosing.
   */
  private boolean isAIdelayLocked;
  private Image scoreImage;
  private Button shoot;
  /**
   * When set, run advances refreshFrame every eighth frame and calls startAds after more than 70
   * steps. paint clears it on every draw.
   */
  private boolean refresh;
  private byte refreshFrame;
  // =========advertisement
  Button adButton;
  private String advertUrls[];

  private AdLoader advertisement;

  /**
   * Bluetooth helpers. sendMessage writes to l2capClient when isServer is true and to l2capServer
   * otherwise; receiveMessage and enterBluetoothMode close whichever of them exist.
   */
  private DeviceFinder deviceFinder;
  private boolean isServer;
  private L2capServer l2capServer;
  private L2capClient l2capClient;
  /**
   * Names listed in the lobby; setPlayerName appends to it.
   */
  public Vector deviceNames;
  /**
   * connected tracks an open link. sending and receiving stop a message from being sent while one
   * is being decoded, and the reverse.
   */
  private boolean connected;
  private boolean sending;
  private boolean receiving;
  public String playerName;
  private Image phoneImage;
  private Image bluetoothImage;
  private Button join;
  private Button new_;
  private Button cancel;
  private Button listItem;
  private Button listItemSelected;
  /**
   * Lobby step: 0 shows join and new, and 1 shows the device list or a searching notice.
   */
  private static int btStage;
  private Random rnd;
  // sine of 0..90 degrees, scaled by 16384
  private static short sin[] = {
    0, 286, 572, 857, 1143, 1428, 1713, 1997, 2280, 2563, 2845, 3126,
    3406, 3686, 3964, 4240, 4516, 4790, 5063, 5334, 5604, 5872, 6138, 6402,
    6664, 6924, 7182, 7438, 7692, 7943, 8192, 8438, 8682, 8923, 9162, 9397,
    9630, 9860, 10087, 10311, 10531, 10749, 10963, 11174, 11381, 11585, 11786, 11982,
    12176, 12365, 12551, 12733, 12911, 13085, 13255, 13421, 13583, 13741, 13894, 14044,
    14189, 14330, 14466, 14598, 14726, 14849, 14968, 15082, 15191, 15296, 15396, 15491,
    15582, 15668, 15749, 15826, 15897, 15964, 16026, 16083, 16135, 16182, 16225, 16262,
    16294, 16322, 16344, 16362, 16374, 16382, 16384
  };
  // tangent of 0..45 degrees, scaled by 1024
  private static short atanTable[] = { 0, 18, 36, 54, 72, 90, 108, 126, 144, 162, 181, 199, 218, 236, 255, 274, 294, 313, 333, 353, 373, 393, 414, 435, 456, 477, 499, 522, 544, 568, 591, 615, 640, 665, 691, 717, 744, 772, 800, 829, 859, 890, 922, 955, 989, 1024 };

  /**
   * Builds the menu before starting the thread because run and playBombSound read menu at once. A
   * failure loading the border image leaves frameImage null.
   */
  public ArtilleryCanvas(EarthMidlet midlet) {
    advertUrls = new String[] {
      "http://store.ovi.com/content/259031",
      "http://store.ovi.com/content/255396",
      "http://store.ovi.com/content/264213"
    };
    isServer = false;
    deviceNames = new Vector();
    rnd = new Random();
    setFullScreenMode(true);
    this.midlet = midlet;
    w = getWidth();
    h = getHeight();
    // Layout size used by every coordinate in this class, whatever the real screen size in w and
    // h.
    viewWidth = 640;
    viewHeight = 360;
    if (menu == null) {
      try {
        frameImage = Image.createImage("/res/frame.png");
      } catch (Exception e) {
      }
      // Shared static renderer, built only if no earlier canvas has made it.
      if (textRenderer == null)
        textRenderer = new BitmapFont();
      menu = new MenuScreen(this, textRenderer);
    }
    menu.loadImages();
    // start
    gameThread = new Thread(this);
    gameThread.start();
    random = new Random();
    // While screen is 0, the player is realized and prefetched but not started, so later hits only
    // need start.
    playBombSound();
    Hashtable props = new Hashtable();
    props.put("appId", "YOUR_APP_ID");
    new AdManager(midlet, props);
  }

  // ============ ADVERTISEMENT
  public final void startAds() {
    // Restarts the ad loader and creates the own-ad button on the first call. positionAdButton
    // runs before the button exists on that first call, so the new button stays at 0,0 until the
    // next enterState positions it.
    positionAdButton();
    advertisement = new AdLoader(this);
    advertisement.start();
    if (adButton == null) {
      Button ad = new Button(0, 0, "/res/ownAd0.png", "/res/ownAd1.png");
      adButton = ad;
    }
  }

  /**
   * Places the ad button for the current view. The help page (menu state 3) puts it at lower
   * right, other menu pages at upper left, and any other screen at 60,41. Exceptions are ignored.
   */
  public final void positionAdButton() {
    try {
      if (adButton == null)
        return;
      if (screen == 0) {
        if (menu.state == 3)
          adButton.setPosition(457, 272);
        else
          adButton.setPosition(20, 25);
      } else {
        adButton.setPosition(60, 41);
      }
    } catch (Exception e) {
    }
  }

  /**
   * Returns false, so pointerPressed goes on to offer the tap to adButton.
   */
  public final boolean onAdEvent(int eventId, int data) {
    return false;
  }

  /**
   * Opens the store page with platformRequest. It quits when platformRequest returns true, which
   * in MIDP means the MIDlet must exit before the request can proceed. Failures are ignored.
   */
  public final static void openStoreLink() {
    try {
      String advertUrl = "http://store.ovi.com/content/260044";
      if (advertUrl != null && !advertUrl.equals("")) {
        boolean isSupported = EarthMidlet.instance.platformRequest(
            advertUrl);
        System.out.println(
            "platformRequest - the midlet should be close? " +
            isSupported);
        if (isSupported) {
          EarthMidlet.quitApp();
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * Plays the hit sound when sound is enabled. The first call creates and prefetches the player at
   * volume 70 and starts it only in play. Later calls start it only when it is not already
   * playing, so a hit during playback does not restart it.
   */
  private void playBombSound() {
    if (!menu.soundOn)
      return;
    try {
      if (sfxPlayer == null) {
        sfxPlayer = Manager
            .createPlayer(getClass().getResourceAsStream(
                "/res/sounds/bomb1.wav"), "audio/x-wav");
        if (sfxPlayer.getState() != Player.STARTED) {
          sfxPlayer.realize();
          sfxPlayer.prefetch();
          VolumeControl vc2 = (VolumeControl) sfxPlayer
              .getControl("VolumeControl");
          vc2.setLevel(70);
          if (screen == 1)
            sfxPlayer.start();
        }
      }

      else {
        if (sfxPlayer.getState() != Player.STARTED)
          sfxPlayer.start();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Starts the music when sound is enabled, creating the player on first use, at volume 80. A loop
   * count of -1 repeats it without end, and a stopped player is restarted rather than rebuilt.
   */
  private void playBgm() {
    if (!menu.soundOn)
      return;
    try {
      if (bgmPlayer == null) {
        System.out.println("BGM");
        bgmPlayer = Manager.createPlayer(getClass().getResourceAsStream(
            "/res/sounds/bgm.wav"), "audio/x-wav");
        if (bgmPlayer.getState() != Player.STARTED) {
          bgmPlayer.realize();
          VolumeControl vc = (VolumeControl) bgmPlayer
              .getControl("VolumeControl");
          vc.setLevel(80);
          bgmPlayer.start();
          bgmPlayer.setLoopCount(-1);
        }
      }

      else {
        if (bgmPlayer.getState() != Player.STARTED) {
          bgmPlayer.start();
          bgmPlayer.setLoopCount(-1);
        }
      }
    } catch (Exception ex) {
    }
  }

  /**
   * Closes and drops the player after stopping it, so the next playBgm builds a fresh one. Errors
   * are swallowed.
   */
  private void stopBgm() {
    try {
      if (bgmPlayer.getState() == Player.STARTED)
        bgmPlayer.stop();
      bgmPlayer.close();
      if (bgmPlayer != null)
        bgmPlayer = null;
    } catch (Exception ex) {
    }
  }

  /**
   * Vibrates for 300 ms when the vibrate option is on; errors are ignored.
   */
  private void vibrate() {
    if (!menu.vibrateOn)
      return;
    try {
      midlet.display.vibrate(300);
    } catch (Exception e) {
    }
  }

  /**
   * Loads the continue prompt into touchPrompt and starts the music. touchPrompt also holds the
   * 457-wide start prompt, so the width test reloads only when the image held is not the 529-wide
   * continue art.
   */
  public final void showContinuePrompt() {
    if (touchPrompt == null
        || touchPrompt != null && touchPrompt.getWidth() != 529) {
      try {
        touchPrompt = Image.createImage("/res/touchToContinue.png");
      } catch (Exception e) {
      }
    }
    playBgm();
  }

  /**
   * Starts at level 1 with both scores and all turn state cleared. enterState(5) must run before
   * loadLevel, because on first use it loads the bombImages and stoneImages that loadLevel gives
   * every piece. The trail lists are made here because initRound, reached through loadLevel,
   * clears them.
   */
  public final void startNewGame() {
    System.out.println("initGame()");
    if (touchPrompt == null
        || touchPrompt != null && touchPrompt.getWidth() != 457) {
      try {
        touchPrompt = Image.createImage("/res/touchToStart.png");
      } catch (Exception e) {
      }
    }
    enterState(5);
    level = 1;
    tick = 0;
    cx = 0;
    cy = 0;
    playerAWon = false;
    playerBWon = false;
    playerAScore = 0;
    playerBScore = 0;
    dragBomb = false;
    touching = false;
    arrow = false;
    explode = false;
    moveleft = false;
    // With cameraIdle true, setTurn(0) skips the 10-pixel shift and the opening pan starts after
    // its delay.
    cameraIdle = true;
    moveright = false;
    trailXs = new Vector();
    trailYs = new Vector();
    isAIdelayLocked = false;
    bobUp = true;
    machineDelay = 0;
    arrowFrame = 0;
    bannerFrames = 0;
    bob = 0;
    panDelay = 0;
    loadLevel();
    // Side A moves first, with the camera at the right end of the world.
    setTurn(0);
  }

  /**
   * Same reset as startNewGame, but level is kept. After a win enterState(3) has already advanced
   * level, so this loads the next layout; after a loss or a draw it replays the same one.
   */
  private void restartLevel() {
    System.out.println("initLevel)");
    if (touchPrompt == null
        || touchPrompt != null && touchPrompt.getWidth() != 457) {
      try {
        touchPrompt = Image.createImage("/res/touchToStart.png");
      } catch (Exception e) {
      }
    }
    enterState(5);
    tick = 0;
    cx = 0;
    cy = 0;
    playerAWon = false;
    playerBWon = false;
    playerAScore = 0;
    playerBScore = 0;
    dragBomb = false;
    touching = false;
    arrow = false;
    explode = false;
    cameraIdle = true;
    moveleft = false;
    moveright = false;
    trailXs = new Vector();
    trailYs = new Vector();
    isAIdelayLocked = false;
    bobUp = true;
    machineDelay = 0;
    arrowFrame = 0;
    bannerFrames = 0;
    bob = 0;
    panDelay = 0;
    loadLevel();
    setTurn(0);
  }

  /**
   * Runs the setup for the new view, then assigns screen and repositions the ad button. Inside the
   * switch, screen still holds the old value. Only states 0, 3, 4 and 5 have setup; other values
   * just change the screen.
   */
  private void enterState(int state) {
    switch (state) {
      // Back to the menu: the music stops and the menu shows its main page.
      case 0:
        stopBgm();
        menu.setScreen(1);
        break;
      // Level result: resets the frame counter and the camera and chooses the button. In mode 0
      // only a side A win advances level, while in mode 1 a win by either side does and a draw
      // does not.
      case 3:
        frame = 0;
        cx = 0;
        switch (mode) {
          case 0:
            if (level <= 18) {
              if (playerAWon) {
                level++;
                nextLevel = new Button(230, 265, "/res/nextlevel1.png",
                    "/res/nextlevel0.png");
              } else {
                nextLevel = new Button(196, 265, "/res/playAgain1.png",
                    "/res/playAgain0.png");
              }
            } else {
              if (playerAWon) {
                nextLevel = new Button(196, 265, "/res/playAgain1.png",
                    "/res/playAgain0.png");
              } else {
                nextLevel = new Button(196, 265, "/res/playAgain1.png",
                    "/res/playAgain0.png");
              }
            }
            // A win on level 18 has just made level 19, so the next-level button made above is
            // replaced with play again.
            if (level == 19) {
              nextLevel = new Button(196, 265, "/res/playAgain1.png",
                  "/res/playAgain0.png");
            }
            break;
          case 1:
            if (level <= 18) {
              if (playerAWon) {
                level++;
                nextLevel = new Button(230, 265, "/res/nextlevel1.png",
                    "/res/nextlevel0.png");
              } else if (playerBWon) {
                level++;
                nextLevel = new Button(230, 265, "/res/nextlevel1.png",
                    "/res/nextlevel0.png");
              } else {
                nextLevel = new Button(230, 265, "/res/nextlevel1.png",
                    "/res/nextlevel0.png");
              }
            } else {
              if (playerAWon) {
                nextLevel = new Button(196, 265, "/res/playAgain1.png",
                    "/res/playAgain0.png");
              } else {
                nextLevel = new Button(196, 265, "/res/playAgain1.png",
                    "/res/playAgain0.png");
              }
            }
            if (level == 19) {
              nextLevel = new Button(196, 265, "/res/playAgain1.png",
                  "/res/playAgain0.png");
            }
            break;
        }
        break;
      // Resetting frame makes screen 4 ignore key 5 for 50 frames and taps for 25.
      case 4:
        frame = 0;
        break;
      // Start prompt: makes the buttons and, on first use (earthImage still null), loads all play
      // art. It also restarts the music and drops any pending key.
      case 5:
        back = new Button(w - 48, 0, "/res/menu/homeIcon0.png",
            "/res/menu/homeIcon1.png");
        if (home == null) {
          home = new Button(w - 60, h - 60, "/res/menu/homeIcon0.png",
              "/res/menu/homeIcon1.png");
        }
        if (earthImage == null) {
          shoot = new Button(62, 340, "/res/yesButton0.png",
              "/res/yesButton1.png");
          new Button(viewWidth - 144, shoot.y, "/res/noButton0.png",
              "/res/noButton1.png");
          arrowSprites = new Sprite[20];
          explosionImages = new Image[10];
          stoneImages = new Image[8];
          bombImages = new Image[2];
          trailImages = new Image[5];
          trail2Images = new Image[5];
          try {
            int i = 0;
            // One loop fills every array: index 0 to 19 for the arrows, and the shorter arrays
            // while i is below their length. An IOException ends the whole block, leaving the
            // later images null.
            do {
              if (i >= 20)
                break;
              arrowSprites[i] = new Sprite(Image.createImage("/res/game/arrow/arrow" +
                  i + ".png"));
              if (i < 2) {
                bombImages[i] = Image.createImage("/res/game/bomb" + i + ".png");
              }
              if (i < 5) {
                trailImages[i] = Image.createImage("/res/game/trail/" + i +
                    ".png");
                trail2Images[i] = Image.createImage("/res/game/trail2/" + i +
                    ".png");
              }
              if (i < 8) {
                stoneImages[i] = Image.createImage("/res/game/stone" + i +
                    ".png");
              }
              if (i < 10) {
                explosionImages[i] = Image.createImage("/res/game/explode/" +
                    i + ".png");
              }
              i++;
            } while (true);
            earthImage = Image.createImage("/res/game/earth.png");
            spaceImage = Image.createImage("/res/game/space.jpg");
            turnImageMobile = Image.createImage("/res/game/mobileturn.png");
            turnImageA = Image.createImage("/res/game/paturn.png");
            turnImageB = Image.createImage("/res/game/pbturn.png");
            levelImage = Image.createImage("/res/game/lvl.png");
            playerAImage = Image.createImage("/res/game/playerA.png");
            playerBImage = Image.createImage("/res/game/playerB.png");
            powerImage = Image.createImage("/res/game/angpow.png");
          } catch (IOException e) {
          }
          // Result-screen art is loaded in a separate try, so a failure in the block above does
          // not skip it.
          try {
            scoreImage = Image.createImage("/res/score.png");
            congratulationsImage = Image.createImage("/res/cong.png");
            winImage = Image.createImage("/res/win.png");
            loseImage = Image.createImage("/res/lose.png");
            tieImage = Image.createImage("/res/tie.png");
          } catch (IOException e) {
          }
        }
        playBgm();
        frame = 0;
        key = 0;
        break;
    }
    // Assigned after the switch so that positionAdButton sees the new view.
    screen = state;
    positionAdButton();
  }

  /**
   * Builds the pieces for the current level from per-level coordinate tables, then resets the turn
   * through initRound. Bombs keep their table coordinates. Each rock x is mirrored as worldWidth -
   * x - 50, so a column at 267 puts a rock at 1920 - 267 - 50 = 1603. A level outside 1 to 18
   * changes nothing.
   */
  private void loadLevel() {
    switch (level) {
      // Every layout below follows the same pattern, with its own coordinate tables.
      case 1:
        worldWidth = 1920;
        worldHeight = 720;
        int bombX1[] = {
          267, 224, 180, 135, 226, 268, 105, 144, 183, 225, 183, 145
        };
        int bombY1[] = {
          141, 164, 185, 204, 122, 101, 130, 159, 139, 83, 98, 114
        };
        bombs = new AnimatedSprite[bombX1.length];
        for (int i = 0; i < bombs.length; i++) {
          bombs[i] = new AnimatedSprite(bombX1[i], bombY1[i], 0,
              0, -1, bombImages[0], bombImages[1],
              null, null);
        }
        int stX[] = {
          267, 224, 180, 135, 226, 268, 105, 144, 183, 225, 183, 145
        };
        int stY[] = {
          141, 164, 185, 204, 122, 101, 130, 159, 139, 83, 98, 114
        };
        rocks = new AnimatedSprite[stX.length];
        for (int i = 0; i < rocks.length; i++) {
          // randomInRange(0, 4) yields 0 to 3, giving each rock one of four looks, with its paired
          // image at index + 4.
          int randLast = randomInRange(0, 4);
          rocks[i] = new AnimatedSprite(
              worldWidth - stX[i] - 50, stY[i], 1,
              0, randLast, null, null, stoneImages[randLast],
              stoneImages[randLast + 4]);
        }
        // Clears per-turn state for the side that turn currently names; setTurn runs initRound
        // again afterwards.
        initRound();
        break;
      case 2:
        worldWidth = 1920;
        worldHeight = 720;
        int bombX2[] = {
          202, 154, 177, 107, 231, 144, 133, 245, 231, 108, 193, 186
        };
        int bombY2[] = {
          166, 167, 121, 171, 203, 87, 210, 155, 106, 122, 74, 220
        };
        bombs = new AnimatedSprite[bombX2.length];
        for (int i = 0; i < bombs.length; i++) {
          bombs[i] = new AnimatedSprite(bombX2[i], bombY2[i], 0,
              0, -1, bombImages[0], bombImages[1],
              null, null);
        }
        int stX2[] = {
          202, 154, 177, 107, 231, 144, 133, 245, 231, 108, 193, 186
        };
        int stY2[] = {
          166, 167, 121, 171, 203, 87, 210, 155, 106, 122, 74, 220
        };
        rocks = new AnimatedSprite[stX2.length];
        for (int i = 0; i < rocks.length; i++) {
          int randLast = randomInRange(0, 4);
          rocks[i] = new AnimatedSprite(
              worldWidth - stX2[i] - 50, stY2[i], 1,
              0, randLast, null, null, stoneImages[randLast],
              stoneImages[randLast + 4]);
        }
        initRound();
        break;
      case 3:
        worldWidth = 1920;
        worldHeight = 720;
        int bombX3[] = {
          267, 253, 241, 199, 159, 115, 204, 155, 181, 221
        };
        int bombY3[] = {
          52, 128, 165, 190, 211, 234, 128, 122, 86, 58
        };
        bombs = new AnimatedSprite[bombX3.length];
        for (int i = 0; i < bombs.length; i++) {
          bombs[i] = new AnimatedSprite(bombX3[i], bombY3[i], 0,
              0, -1, bombImages[0], bombImages[1],
              null, null);
        }
        int stX3[] = {
          267, 253, 241, 199, 159, 115, 204, 155, 181, 221
        };
        int stY3[] = {
          52, 128, 165, 190, 211, 234, 128, 122, 86, 58
        };
        rocks = new AnimatedSprite[stX3.length];
        for (int i = 0; i < rocks.length; i++) {
          int randLast = randomInRange(0, 4);
          rocks[i] = new AnimatedSprite(
              worldWidth - stX3[i] - 50, stY3[i], 1,
              0, randLast, null, null, stoneImages[randLast],
              stoneImages[randLast + 4]);
        }
        initRound();
        break;
      case 4:
        worldWidth = 1920;
        worldHeight = 720;
        int bombX4[] = {
          209, 201, 160, 193, 226, 114, 115, 118, 164, 117
        };
        int bombY4[] = {
          83, 130, 154, 184, 215, 222, 170, 120, 62, 73
        };
        bombs = new AnimatedSprite[bombX4.length];
        for (int i = 0; i < bombs.length; i++) {
          bombs[i] = new AnimatedSprite(bombX4[i], bombY4[i], 0,
              0, -1, bombImages[0], bombImages[1],
              null, null);
        }
        int stX4[] = {
          209, 201, 160, 193, 226, 114, 115, 118, 164, 117
        };
        int stY4[] = {
          83, 130, 154, 184, 215, 222, 170, 120, 62, 73
        };
        rocks = new AnimatedSprite[stX4.length];
        for (int i = 0; i < rocks.length; i++) {
          int randLast = randomInRange(0, 4);
          rocks[i] = new AnimatedSprite(
              worldWidth - stX4[i] - 50, stY4[i], 1,
              0, randLast, null, null, stoneImages[randLast],
              stoneImages[randLast + 4]);
        }
        initRound();
        break;
      case 5:
        worldWidth = 1920;
        worldHeight = 720;
        int bombX5[] = {
          244, 203, 209, 161, 286, 102, 115, 133, 190, 165
        };
        int bombY5[] = {
          132, 156, 206, 172, 151, 105, 159, 109, 110, 65
        };
        bombs = new AnimatedSprite[bombX5.length];
        for (int i = 0; i < bombs.length; i++) {
          bombs[i] = new AnimatedSprite(bombX5[i], bombY5[i], 0,
              0, -1, bombImages[0], bombImages[1],
              null, null);
        }
        int stX5[] = {
          244, 203, 209, 161, 286, 102, 115, 133, 190, 165
        };
        int stY5[] = {
          132, 156, 206, 172, 151, 105, 159, 109, 110, 65
        };
        rocks = new AnimatedSprite[stX5.length];
        for (int i = 0; i < rocks.length; i++) {
          int randLast = randomInRange(0, 4);
          rocks[i] = new AnimatedSprite(
              worldWidth - stX5[i] - 50, stY5[i], 1,
              0, randLast, null, null, stoneImages[randLast],
              stoneImages[randLast + 4]);
        }
        initRound();
        break;
      case 6:
        worldWidth = 1920;
        worldHeight = 720;
        int bombX6[] = {
          224, 172, 223, 224, 172, 116, 118, 118, 223, 120
        };
        int bombY6[] = {
          122, 107, 215, 170, 152, 216, 168, 122, 69, 73
        };
        bombs = new AnimatedSprite[bombX6.length];
        for (int i = 0; i < bombs.length; i++) {
          bombs[i] = new AnimatedSprite(bombX6[i], bombY6[i], 0,
              0, -1, bombImages[0], bombImages[1],
              null, null);
        }
        int stX6[] = {
          224, 172, 223, 224, 172, 116, 118, 118, 223, 120
        };
        int stY6[] = {
          122, 107, 215, 170, 152, 216, 168, 122, 69, 73
        };
        rocks = new AnimatedSprite[stX6.length];
        for (int i = 0; i < rocks.length; i++) {
          int randLast = randomInRange(0, 4);
          rocks[i] = new AnimatedSprite(
              worldWidth - stX6[i] - 50, stY6[i], 1,
              0, randLast, null, null, stoneImages[randLast],
              stoneImages[randLast + 4]);
        }
        initRound();
        break;
      case 7:
        worldWidth = 1920;
        worldHeight = 720;
        int bombX7[] = {
          237, 198, 155, 199, 116, 156, 156, 200, 201, 157
        };
        int bombY7[] = {
          148, 208, 209, 167, 146, 125, 169, 124, 81, 81
        };
        bombs = new AnimatedSprite[bombX7.length];
        for (int i = 0; i < bombs.length; i++) {
          bombs[i] = new AnimatedSprite(bombX7[i], bombY7[i], 0,
              0, -1, bombImages[0], bombImages[1],
              null, null);
        }
        int stX7[] = {
          237, 198, 155, 199, 116, 156, 156, 200, 201, 157
        };
        int stY7[] = {
          148, 208, 209, 167, 146, 125, 169, 124, 81, 81
        };
        rocks = new AnimatedSprite[stX7.length];
        for (int i = 0; i < rocks.length; i++) {
          int randLast = randomInRange(0, 4);
          rocks[i] = new AnimatedSprite(
              worldWidth - stX7[i] - 50, stY7[i], 1,
              0, randLast, null, null, stoneImages[randLast],
              stoneImages[randLast + 4]);
        }
        initRound();
        break;
      case 8:
        worldWidth = 1920;
        worldHeight = 720;
        // Level 8 is the only layout whose rock columns are 20 less than its bomb columns before
        // mirroring, which places its rocks 20 pixels further right.
        int bombX9[] = {
          73, 103, 110, 141, 141, 171, 196, 201, 226, 215
        };
        int bombY9[] = {
          120, 104, 139, 160, 93, 114, 84, 129, 102, 163
        };
        bombs = new AnimatedSprite[bombX9.length];
        for (int i = 0; i < bombs.length; i++) {
          bombs[i] = new AnimatedSprite(bombX9[i], bombY9[i], 0,
              0, -1, bombImages[0], bombImages[1],
              null, null);
        }
        int stX9[] = {
          53, 83, 90, 121, 121, 151, 176, 181, 206, 195
        };
        int stY9[] = {
          120, 104, 139, 160, 93, 114, 84, 129, 102, 163
        };
        rocks = new AnimatedSprite[stX9.length];
        for (int i = 0; i < rocks.length; i++) {
          int randLast = randomInRange(0, 4);
          rocks[i] = new AnimatedSprite(
              worldWidth - stX9[i] - 50, stY9[i], 1,
              0, randLast, null, null, stoneImages[randLast],
              stoneImages[randLast + 4]);
        }
        initRound();
        break;
      case 9:
        worldWidth = 1920;
        worldHeight = 720;
        int bombX10[] = {
          121, 228, 142, 148, 233, 216, 118, 181, 191
        };
        int bombY10[] = {
          201, 209, 125, 227, 166, 130, 161, 110, 232
        };
        bombs = new AnimatedSprite[bombX10.length];
        for (int i = 0; i < bombs.length; i++) {
          bombs[i] = new AnimatedSprite(bombX10[i], bombY10[i],
              0, 0, -1, bombImages[0], bombImages[1],
              null, null);
        }
        int stX10[] = {
          121, 228, 142, 148, 233, 216, 118, 181, 191
        };
        int stY10[] = {
          201, 209, 125, 227, 166, 130, 161, 110, 232
        };
        rocks = new AnimatedSprite[stX10.length];
        for (int i = 0; i < rocks.length; i++) {
          int randLast = randomInRange(0, 4);
          rocks[i] = new AnimatedSprite(
              worldWidth - stX10[i] - 50, stY10[i], 1,
              0, randLast, null, null, stoneImages[randLast],
              stoneImages[randLast + 4]);
        }
        initRound();
        break;
      case 10:
        worldWidth = 1920;
        worldHeight = 720;
        int bombX11[] = {
          174, 205, 149, 231, 177, 121, 207, 150, 178
        };
        int bombY11[] = {
          85, 117, 117, 154, 154, 154, 184, 184, 216
        };
        bombs = new AnimatedSprite[bombX11.length];
        for (int i = 0; i < bombs.length; i++) {
          bombs[i] = new AnimatedSprite(bombX11[i], bombY11[i],
              0, 0, -1, bombImages[0], bombImages[1],
              null, null);
        }
        int stX11[] = {
          174, 205, 149, 231, 177, 121, 207, 150, 178
        };
        int stY11[] = {
          85, 117, 117, 154, 154, 154, 184, 184, 216
        };
        rocks = new AnimatedSprite[stX11.length];
        for (int i = 0; i < rocks.length; i++) {
          int randLast = randomInRange(0, 4);
          rocks[i] = new AnimatedSprite(
              worldWidth - stX11[i] - 50, stY11[i], 1,
              0, randLast, null, null, stoneImages[randLast],
              stoneImages[randLast + 4]);
        }
        initRound();
        break;
      case 11:
        worldWidth = 1920;
        worldHeight = 720;
        int bombX12[] = {
          263, 234, 194, 152, 107, 223, 183, 139, 94
        };
        int bombY12[] = {
          96, 128, 150, 171, 189, 94, 104, 112, 124
        };
        bombs = new AnimatedSprite[bombX12.length];
        for (int i = 0; i < bombs.length; i++) {
          bombs[i] = new AnimatedSprite(bombX12[i], bombY12[i],
              0, 0, -1, bombImages[0], bombImages[1],
              null, null);
        }
        int stX12[] = {
          263, 234, 194, 152, 107, 223, 183, 139, 94
        };
        int stY12[] = {
          96, 128, 150, 171, 189, 94, 104, 112, 124
        };
        rocks = new AnimatedSprite[stX12.length];
        for (int i = 0; i < rocks.length; i++) {
          int randLast = randomInRange(0, 4);
          rocks[i] = new AnimatedSprite(
              worldWidth - stX12[i] - 50, stY12[i], 1,
              0, randLast, null, null, stoneImages[randLast],
              stoneImages[randLast + 4]);
        }
        initRound();
        break;
      case 12:
        worldWidth = 1920;
        worldHeight = 720;
        int bombX13[] = {
          173, 170, 120, 181, 209, 221, 210, 184
        };
        int bombY13[] = {
          149, 149, 149, 225, 194, 149, 107, 72
        };
        bombs = new AnimatedSprite[bombX13.length];
        for (int i = 0; i < bombs.length; i++) {
          bombs[i] = new AnimatedSprite(bombX13[i], bombY13[i],
              0, 0, -1, bombImages[0], bombImages[1],
              null, null);
        }
        int stX13[] = {
          173, 170, 120, 181, 209, 221, 210, 184
        };
        int stY13[] = {
          149, 149, 149, 225, 194, 149, 107, 72
        };
        rocks = new AnimatedSprite[stX13.length];
        for (int i = 0; i < rocks.length; i++) {
          int randLast = randomInRange(0, 4);
          rocks[i] = new AnimatedSprite(
              worldWidth - stX13[i] - 50, stY13[i], 1,
              0, randLast, null, null, stoneImages[randLast],
              stoneImages[randLast + 4]);
        }
        initRound();
        break;
      case 13:
        worldWidth = 1920;
        worldHeight = 720;
        int bombX14[] = {
          134, 175, 216, 210, 175, 142, 109, 74
        };
        int bombY14[] = {
          80, 110, 145, 197, 170, 147, 122, 100
        };
        bombs = new AnimatedSprite[bombX14.length];
        for (int i = 0; i < bombs.length; i++) {
          bombs[i] = new AnimatedSprite(bombX14[i], bombY14[i],
              0, 0, -1, bombImages[0], bombImages[1],
              null, null);
        }
        int stX14[] = {
          134, 175, 216, 210, 175, 142, 109, 74
        };
        int stY14[] = {
          80, 110, 145, 197, 170, 147, 122, 100
        };
        rocks = new AnimatedSprite[stX14.length];
        for (int i = 0; i < rocks.length; i++) {
          int randLast = randomInRange(0, 4);
          rocks[i] = new AnimatedSprite(
              worldWidth - stX14[i] - 50, stY14[i], 1,
              0, randLast, null, null, stoneImages[randLast],
              stoneImages[randLast + 4]);
        }
        initRound();
        break;
      case 14:
        worldWidth = 1920;
        worldHeight = 720;
        int bombX15[] = {
          210, 227, 196, 165, 139, 113, 147, 177
        };
        int bombY15[] = {
          86, 159, 129, 101, 66, 118, 147, 178
        };
        bombs = new AnimatedSprite[bombX15.length];
        for (int i = 0; i < bombs.length; i++) {
          bombs[i] = new AnimatedSprite(bombX15[i], bombY15[i],
              0, 0, -1, bombImages[0], bombImages[1],
              null, null);
        }
        int stX15[] = {
          210, 227, 196, 165, 139, 113, 147, 177
        };
        int stY15[] = {
          86, 159, 129, 101, 66, 118, 147, 178
        };
        rocks = new AnimatedSprite[stX15.length];
        for (int i = 0; i < rocks.length; i++) {
          int randLast = randomInRange(0, 4);
          rocks[i] = new AnimatedSprite(
              worldWidth - stX15[i] - 50, stY15[i], 1,
              0, randLast, null, null, stoneImages[randLast],
              stoneImages[randLast + 4]);
        }
        initRound();
        break;
      case 15:
        worldWidth = 1920;
        worldHeight = 720;
        int bombX16[] = {
          84, 115, 143, 166, 135, 181
        };
        int bombY16[] = {
          91, 123, 160, 115, 81, 76
        };
        bombs = new AnimatedSprite[bombX16.length];
        for (int i = 0; i < bombs.length; i++) {
          bombs[i] = new AnimatedSprite(bombX16[i], bombY16[i],
              0, 0, -1, bombImages[0], bombImages[1],
              null, null);
        }
        int stX16[] = {
          84, 115, 143, 166, 135, 181
        };
        int stY16[] = {
          91, 123, 160, 115, 81, 76
        };
        rocks = new AnimatedSprite[stX16.length];
        for (int i = 0; i < rocks.length; i++) {
          int randLast = randomInRange(0, 4);
          rocks[i] = new AnimatedSprite(
              worldWidth - stX16[i] - 50, stY16[i], 1,
              0, randLast, null, null, stoneImages[randLast],
              stoneImages[randLast + 4]);
        }
        initRound();
        break;
      case 16:
        worldWidth = 1920;
        worldHeight = 720;
        int bombX17[] = {
          158, 158, 158, 207, 105
        };
        int bombY17[] = {
          86, 132, 179, 133, 133
        };
        bombs = new AnimatedSprite[bombX17.length];
        for (int i = 0; i < bombs.length; i++) {
          bombs[i] = new AnimatedSprite(bombX17[i], bombY17[i],
              0, 0, -1, bombImages[0], bombImages[1],
              null, null);
        }
        int stX17[] = {
          158, 158, 158, 207, 105
        };
        int stY17[] = {
          86, 132, 179, 133, 133
        };
        rocks = new AnimatedSprite[stX17.length];
        for (int i = 0; i < rocks.length; i++) {
          int randLast = randomInRange(0, 4);
          rocks[i] = new AnimatedSprite(
              worldWidth - stX17[i] - 50, stY17[i], 1,
              0, randLast, null, null, stoneImages[randLast],
              stoneImages[randLast + 4]);
        }
        initRound();
        break;
      case 17:
        worldWidth = 1920;
        worldHeight = 720;
        int bombX18[] = {
          117, 168, 116, 166
        };
        int bombY18[] = {
          97, 98, 152, 152
        };
        bombs = new AnimatedSprite[bombX18.length];
        for (int i = 0; i < bombs.length; i++) {
          bombs[i] = new AnimatedSprite(bombX18[i], bombY18[i],
              0, 0, -1, bombImages[0], bombImages[1],
              null, null);
        }
        int stX18[] = {
          117, 168, 116, 166
        };
        int stY18[] = {
          97, 98, 152, 152
        };
        rocks = new AnimatedSprite[stX18.length];
        for (int i = 0; i < rocks.length; i++) {
          int randLast = randomInRange(0, 4);
          rocks[i] = new AnimatedSprite(
              worldWidth - stX18[i] - 50, stY18[i], 1,
              0, randLast, null, null, stoneImages[randLast],
              stoneImages[randLast + 4]);
        }
        initRound();
        break;
      case 18:
        worldWidth = 1920;
        // Level 18 uses height 700 instead of 720; worldHeight only sizes the black clear in
        // paint.
        worldHeight = 700;
        int bombX19[] = {
          142, 116, 166
        };
        int bombY19[] = {
          114, 152, 154
        };
        bombs = new AnimatedSprite[bombX19.length];
        for (int i = 0; i < bombs.length; i++) {
          bombs[i] = new AnimatedSprite(bombX19[i], bombY19[i],
              0, 0, -1, bombImages[0], bombImages[1],
              null, null);
        }
        int stX19[] = {
          142, 116, 166
        };
        int stY19[] = {
          114, 152, 154
        };
        rocks = new AnimatedSprite[stX19.length];
        for (int i = 0; i < rocks.length; i++) {
          int randLast = randomInRange(0, 4);
          rocks[i] = new AnimatedSprite(
              worldWidth - stX19[i] - 50, stY19[i], 1,
              0, randLast, null, null, stoneImages[randLast],
              stoneImages[randLast + 4]);
        }
        initRound();
        break;
    }
  }

  /**
   * Ends the level once the opposing side has no pieces left. On A's turn it counts rocks marked
   * -1, and on B's turn bombs. The count can only reach the length on the last loop pass, where
   * the scores decide the result. For example, with all 12 rocks spent and scores A 700 and B 500,
   * playerAWon is set. Since enterState(3) leaves screen 1, run stops calling this afterwards.
   */
  private void checkScore() {
    int countBombs = 0;
    int countRocks = 0;
    if (turn == playerATurn) {
      for (int i = 0; i < rocks.length; i++) {
        if (rocks[i].frame == -1)
          countRocks++;
        if (countRocks == rocks.length) {
          if (playerAScore > playerBScore) {
            playerAWon = true;
            playerBWon = false;
            draw = false;
            enterState(3);
            break;
          } else if (playerAScore == playerBScore) {
            draw = true;
            playerAWon = false;
            playerBWon = false;
            enterState(3);
            break;
          } else {
            playerAWon = false;
            playerBWon = true;
            draw = false;
            enterState(3);
            break;
          }
        }

      }
    } else if (turn == playerBTurn) {
      for (int i = 0; i < bombs.length; i++) {
        if (bombs[i].frame == -1)
          countBombs++;
        if (countBombs == bombs.length) {
          if (playerBScore > playerAScore) {
            playerAWon = false;
            playerBWon = true;
            draw = false;
            enterState(3);
            break;
          } else if (playerAScore == playerBScore) {
            // Equal scores are a draw, whichever side's turn ends the level.
            draw = true;
            playerAWon = false;
            playerBWon = false;
            enterState(3);
            break;
          } else {
            playerAWon = true;
            playerBWon = false;
            draw = false;
            enterState(3);
            break;
          }

        }
      }
    }
  }

  /**
   * Clears the acting side's shot and the shared turn state. Side A starts at angle 0 with the
   * camera at x 0, and side B at angle 180 with the camera at viewWidth << 1 (1280); setTurn can
   * override cx afterwards. trailXs and trailYs must already exist.
   */
  private void initRound() {
    if (turn == playerATurn) {
      bombStartY = 0;
      bombStartX = 0;
      bombY = 0;
      bombX = 0;
      power = 0;
      bombAngle = 0;
      cx = 0;
    } else if (turn == playerBTurn) {
      rockStartY = 0;
      rockStartX = 0;
      rockY = 0;
      rockX = 0;
      rockPower = 0;
      rockAngle = 180;
      cx = viewWidth << 1;
    }
    tick = 0;
    bannerFrames = 0;
    panDelay = 0;
    bobUp = true;
    bob = 0;
    machineDelay = 0;
    isAIdelayLocked = false;
    arrow = false;
    dragBomb = false;
    explode = false;
    moveleft = false;
    moveright = false;
    cameraIdle = true;
    secondY = 0;
    secondX = 0;
    firstY = 0;
    firstX = 0;
    trailXs.removeAllElements();
    trailYs.removeAllElements();
  }

  // marks the selected projectile as moving and stores its launch point
  private void prepareShot() {
    if (turn == playerATurn) {
      bombs[lastBomb].frame = 1;
      // Bombs launch from 10 pixels up and left of the sprite position; setTurn(0) adds the 10
      // back later.
      bombStartX = bombX = bombs[lastBomb].x - 10;
      bombStartY = bombY = bombs[lastBomb].y - 10;
      return;
    }
    if (turn == playerBTurn) {
      rocks[lastStone].frame = 1;
      rockStartX = rockX = rocks[lastStone].x;
      rockStartY = rockY = rocks[lastStone].y;
    }
  }

  /**
   * Moves the turn machine to phase i and records it in turnState as the last step. 0 gives side A
   * the move, 1 side B, and 4 launches the selected piece. Phases 2 and 3 only set turnState,
   * which run uses to bring the camera back before handing over the turn. Every call drops the
   * touching flag.
   */
  private void setTurn(int i) {
    touching = false;
    switch (i) {
      case 0:
        turn = playerATurn;
        if (!cameraIdle) {
          // Undoes prepareShot's offset on the last bomb after a flight. At level start cameraIdle
          // is still true, so no bomb moves.
          bombs[lastBomb].setPosition(bombs[lastBomb].x + 10, bombs[lastBomb].y + 10);
        }
        initRound();
        // A's turn opens at the right end; turnState 0 then waits 30 frames and pans left to the
        // bombs.
        cx = worldWidth - viewWidth;
        break;

      case 1:
        turn = playerBTurn;
        initRound();
        // In modes 1 and 2, B's turn opens at the left end and pans right after the delay. In mode
        // 0 the camera stays where initRound put it, at the rocks.
        if (mode == 1 || mode == 2) {
          cx = 0;
        }
        break;
      // Launch: in modes 0 and 1, prepareShot sets the launch point of the acting side's piece.
      case 4:
        switch (mode) {
          case 0:
            if (turn == playerATurn) {
              prepareShot();
              break;
            }
            if (turn == playerBTurn)
              prepareShot();
            break;

          case 1:
            if (turn == playerATurn) {
              prepareShot();
              break;
            }
            if (turn == playerBTurn)
              prepareShot();
            break;
        }
        break;

    }
    turnState = i;
  }

  /**
   * Turns the drag into an angle and a power, measured from the current point back to the touch
   * start, so pulling away from the target aims like a slingshot. The pull length divided by 5 is
   * added to 5 plus a random 0 to 4, capped at 15. For example, a 30-pixel pull gives 11 to 15.
   */
  private void calcShoot() {
    if (turn == playerATurn) {
      bombAngle = findAngle(secondX, secondY, firstX, firstY);
      // Screen y points down, so 315 means up and to the right. Angles from 90 to 310 clamp to
      // 310, while 0 to 89 and anything from 359 up become 359.
      if (bombAngle < 359 && (bombAngle >= 90 || bombAngle < 0)) {
        if (bombAngle <= 310) {
          bombAngle = 310;
        }
      } else {
        bombAngle = 359;
      }
      power = findPower(secondX, secondY, firstX, firstY, bombAngle);
      power = 5 + Math.abs(random.nextInt() % 5) + (power / 5);
      if (power > 15) {
        power = 15;
      }
    } else if (turn == playerBTurn) {
      rockAngle = findAngle(secondX, secondY, firstX, firstY);
      // B aims up and to the left: 180 is flat left and 230 is 50 degrees up. Angles at or above
      // 230 become 230, and at or below 180 become 180.
      if (rockAngle >= 230) {
        rockAngle = 230;
      } else if (rockAngle <= 180) {
        rockAngle = 180;
      }
      rockPower = findPower(secondX, secondY, firstX, firstY, rockAngle);
      rockPower = 5 + Math.abs(random.nextInt() % 5) + (rockPower / 5);
      if (rockPower > 15)
        rockPower = 15;
    }
  }

  /**
   * Each pass with the canvas shown handles the pending key, advances the current screen, repaints
   * and sleeps out the rest of a 60 ms frame. Exceptions are printed and the loop goes on.
   * Assigning another value to gameThread ends the loop.
   */
  public final void run() {
    Thread thisThread = Thread.currentThread();

    while (thisThread == gameThread) {
      time = System.currentTimeMillis();
      try {
        if (EarthMidlet.canvas != null && EarthMidlet.canvas.isShown()) {
          frame++;
          // Counts in steps of 8 frames. After 71 steps with refresh set, startAds runs and the
          // counter restarts.
          if (refresh) {
            if ((frame & 7) == 0) {
              refreshFrame++;
              if (refreshFrame > 70) {
                refreshFrame = 0;
                System.out.println("========refreshing=========");
                startAds();
              }
            }
          }
          // Keys are applied before the state update, so a key handled here already shapes this
          // frame's phase.
          handleKeys();
          switch (screen) {
            case 0:
              // splash screen is shown for 60 frames
              if (menu.state == 0) {
                if (frame > 60) {
                  // Drops the splash art before switching to the main menu page.
                  menu.logo = null;
                  menu.background = null;
                  menu.setScreen(1);
                }
              }
              break;

            case 1:
              try {
                // Keeps the music running during play, recreating the player or restarting it if
                // it has stopped.
                if (bgmPlayer == null) {
                  playBgm();
                } else if (bgmPlayer.getState() != Player.STARTED && bgmPlayer != null) {
                  bgmPlayer.setLoopCount(-1);
                  bgmPlayer.start();
                }
              } catch (Exception ex) {
              }

              spriteDelay++;
              if (spriteDelay > 20) {
                spriteDelay = 0;
              }
              switch (turnState) {
                // A aims. After 30 idle frames at the right end, the camera pans left 25 pixels a
                // frame. From 1280 it takes 51 steps to reach 5, and the next frame snaps it to 0.
                case 0:
                  checkScore();
                  bannerFrames++;
                  bobAnimatedSprites();
                  if (cx == worldWidth - viewWidth && cameraIdle) {
                    panDelay++;
                    if (panDelay > 30) {
                      cameraIdle = false;
                      moveleft = true;
                    }
                  }
                  if (moveleft) {
                    if (cx > 25) {
                      cx -= 25;
                      break;
                    }
                    cx = 0;
                    moveleft = false;
                    break;
                  }
                  // A rightward pan, started by a drag, stops at viewWidth << 1.
                  if (moveright) {
                    if (cx < (viewWidth << 1) - 25) {
                      cx += 25;
                    } else {
                      cx = viewWidth << 1;
                      moveright = false;
                    }
                  }
                  break;
                // B aims. In mode 1, a 30-frame wait at the left end starts the pan to the rocks.
                case 1:
                  checkScore();
                  bobAnimatedSprites();
                  if (cx == 0 && cameraIdle) {
                    panDelay++;
                    if (panDelay > 30) {
                      cameraIdle = false;
                      moveright = true;
                    }
                  }
                  switch (mode) {
                    case 0:
                      // computer opponent picks a random rock and target
                      if (!isAIdelayLocked) {
                        // Picks a random bomb and rock each frame until both are unspent. It aims
                        // from 90 pixels below the rock toward a point above the target bomb. An
                        // even roll from 0 to 9 aims 250 to 279 pixels above with power 16 or 17.
                        // An odd roll aims 245 to 269 above, adds 18 to 20 degrees and uses power
                        // 13 or 14.
                        int randBomb = randomInRange(0, bombs.length);
                        int randStone = randomInRange(0, rocks.length);

                        if (bombs[randBomb].frame != -1 && rocks[randStone].frame != -1) {
                          int shootGrab = randomInRange(0, 10);
                          if (shootGrab % 2 == 0) {
                            isAIdelayLocked = true;
                            lastStone = randStone;
                            rocks[lastStone].frame = 1;
                            rockAngle = findAngle(
                                rocks[randStone].x,
                                rocks[randStone].y + 90,
                                bombs[randBomb].x,
                                bombs[randBomb].y
                                - randomInRange(250,
                                280));
                            System.out.println("rA:" +
                                rockAngle);
                            rockPower = randomInRange(
                                16, 18);
                          } else {
                            isAIdelayLocked = true;
                            lastStone = randStone;
                            rocks[lastStone].frame = 1;
                            rockAngle = findAngle(
                                rocks[randStone].x,
                                rocks[randStone].y + 90,
                                bombs[randBomb].x,
                                bombs[randBomb].y
                                - randomInRange(245,
                                270));
                            rockAngle += randomInRange(
                                18, 21);
                            rockPower = randomInRange(
                                13, 15);
                          }
                        } else {
                          isAIdelayLocked = false;
                        }
                      }
                      // machineDelay counts from the start of the turn, so the shot leaves after
                      // at least 31 frames, about 1.9 s at 60 ms a frame.
                      machineDelay++;
                      if (machineDelay > 30 && isAIdelayLocked) {
                        setTurn(4);
                      }
                      break;
                    // Mode 1 camera pans; the rightward pan snaps to worldWidth - viewWidth.
                    case 1:
                      bannerFrames++;
                      if (moveleft) {
                        if (cx > 25) {
                          cx -= 25;
                          break;
                        }
                        cx = 0;
                        moveleft = false;
                        break;
                      }
                      if (moveright) {
                        if (cx < (viewWidth << 1) - 25) {
                          cx += 25;
                        } else {
                          cx = worldWidth - viewWidth;
                          moveright = false;
                        }
                      }
                      break;
                  }
                  break;
                case 2: // screen centering
                  // Reached after B's rock leaves the world. The camera moves 20 pixels a frame
                  // back toward x 0 and cy 0, then A gets the move. Key 5 or a tap skips the wait.
                  checkScore();
                  if (cx > 20) {
                    cx -= 20;
                  } else {
                    cx = 0;
                  }
                  if (cy < 0) {
                    cy += 20;
                  } else {
                    cy = 0;
                  }
                  if (cx == 0 && cy == 0) {
                    setTurn(0);
                  }
                  break;
                case 3:
                  // Mirror of phase 2 after A's bomb leaves the world: the camera pans right to
                  // the rocks, then B gets the move.
                  checkScore();
                  if (cx < (viewWidth << 1) - 20) {
                    cx += 20;
                  } else {
                    cx = worldWidth - viewWidth;
                  }
                  if (cy < 0) {
                    cy += 20;
                  } else {
                    cy = 0;
                  }
                  if (cx == worldWidth - viewWidth && cy == 0) {
                    setTurn(1);
                  }
                  break;
                case 4:
                  // There are ten explosion images, 0 to 9. Once index 9 is reached the explosion
                  // ends and a new one can start.
                  if (explode) {
                    frameExplosion++;
                    if (frameExplosion == 9) // last explosion image
                    {
                      explode = false;
                      frameExplosion = -1;
                    }
                  }
                  checkScore();
                  if (turn == playerATurn) {
                    // The sprite is placed at the point computed on the previous frame.
                    // moveProjectile then computes the next point, and collision tests the placed
                    // sprite.
                    bombs[lastBomb].setPosition(bombX, bombY);
                    moveProjectile();
                    collision();
                  } else if (turn == playerBTurn) {
                    rocks[lastStone].setPosition(rockX, rockY);
                    moveProjectile();
                    collision();
                  }
                  break;

              }

              break;
          }
          repaint();
          time = System.currentTimeMillis() - time;
          // Sleeps the rest of the 60 ms frame, so a pass that took 15 ms sleeps for 45.
          if (time < 60) {
            Thread.sleep(60 - time);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  // idle bombs and rocks bob up and down
  private void bobAnimatedSprites() {
    // Moves each idle piece of the acting side 1 pixel every third frame, reversing direction
    // whenever bob reaches a multiple of 9 for A or 8 for B.
    bob++;
    if (turn == playerATurn) {
      if (bob % 9 == 0) {
        bobUp = !bobUp;
      }
      if (bobUp) {
        for (int i = 0; i < bombs.length; i++) {
          if (bombs[i].frame == 0) {
            if (frame % 3 == 0) {
              bombs[i].setPosition(bombs[i].x, bombs[i].y + 1);
            }
          }
        }
      } else if (!bobUp) {
        for (int i = 0; i < bombs.length; i++) {
          if (bombs[i].frame == 0) {
            if (frame % 3 == 0) {
              bombs[i].setPosition(bombs[i].x, bombs[i].y - 1);
            }
          }
        }
      }
    } else if (turn == playerBTurn) {
      if (bob % 8 == 0) {
        bobUp = !bobUp;
      }
      if (bobUp) {
        for (int i = 0; i < rocks.length; i++) {
          if (rocks[i].frame == 0) {
            if (frame % 3 == 0) {
              rocks[i].setPosition(rocks[i].x, rocks[i].y + 1);
            }
          }
        }
      } else if (!bobUp) {
        for (int i = 0; i < rocks.length; i++) {
          if (rocks[i].frame == 0) {
            if (frame % 3 == 0) {
              rocks[i].setPosition(rocks[i].x, rocks[i].y - 1);
            }
          }
        }
      }
    }
  }

  /**
   * Appends the acting side's current projectile position to the trail lists as strings.
   */
  private void addTrailPoint() {
    int px=0;
    int py=0;
    if(turn==playerATurn) {
      px=bombX;
      py=bombY;
    } else if(turn==playerBTurn) {
      px=rockX;
      py=rockY;
    }
    trailXs.addElement(Integer.toString(px));
    trailYs.addElement(Integer.toString(py));
  }

  /**
   * Tests the flying piece against every idle opposing piece with pixel-level collidesWith.
   * Scoring, removal of both pieces, sound and vibration happen only while no explosion is
   * running. explodeBomb then starts the animation at the hit piece's sprite.
   */
  private void collision() {
    if(turn==playerATurn) {
      for(int i=0;i<rocks.length;i++) {
        if(bombs[lastBomb].shadowSprite.collidesWith(rocks[i].frontSprite,true)&&rocks[i].frame==0&&bombs[lastBomb].frame==1) {
          System.out.println("explode BOMB");
          if(!explode) {
            playBombSound();
            playerAScore+=100;
            bombs[lastBomb].frame=-1;
            rocks[i].frame=-1;
            vibrate();
          }
          explodeBomb(rocks[i].frontSprite.getX(),rocks[i].frontSprite.getY(),true);
        }
      }
      return;
    }
    if(turn==playerBTurn) {
      for(int i=0;i<bombs.length;i++) {
        if(rocks[lastStone].backSprite.collidesWith(bombs[i].idleSprite,true)&&bombs[i].frame==0&&rocks[lastStone].frame==1) {
          System.out.println("explode ROCK");
          if(!explode) {
            playerBScore+=100;
            rocks[lastStone].frame=-1;
            bombs[i].frame=-1;
            playBombSound();
            vibrate();
          }
          explodeBomb(bombs[i].idleSprite.getX(),bombs[i].idleSprite.getY(),true);
        }
      }
    }
  }

  // advances the projectile along its ballistic path
  private void moveProjectile() {
    // Each frame x = start + 2·power·cos(angle)·tick / 16384, with sinFixed(90 - angle) as the
    // cosine. y adds 2·power·sin(angle)·tick / 16384 plus tick² / 5 of gravity. For example, with
    // power 10 and angle 315, at tick 10 the bomb is 141 pixels right of its start and 122 above
    // it.
    if (turn == playerATurn) {
      if (power > 0) {
        tick++;
        bombX = bombStartX + ((power << 1) * (sinFixed(90 - bombAngle) * tick) >> 14);
        bombY = bombStartY + ((power << 1) * (sinFixed(bombAngle) * tick) >> 14) + (10 * tick * tick / 25 >> 1);
        addTrailPoint();
        // A's bomb is spent once it drops below y 640 or passes the right edge of the world, and
        // phase 3 starts. This exit is not taken while an explosion is running.
        if ((bombY > 640 || bombX > worldWidth) && !explode) {
          bombs[lastBomb].frame = -1;
          setTurn(3);
        }
        followProjectile();
        return;
      }
      // Power 0 means the piece was released without aiming. It goes back to idle, and the same
      // side moves again.
      bombs[lastBomb].frame = 0;
      setTurn(0);
      return;
    }
    if (turn == playerBTurn) {
      if (rockPower > 0) {
        tick++;
        rockX = rockStartX + ((rockPower << 1) * (sinFixed(90 - rockAngle) * tick) >> 14);
        rockY = rockStartY + ((rockPower << 1) * (sinFixed(rockAngle) * tick) >> 14) + (10 * tick * tick / 25 >> 1);
        addTrailPoint();
        // B's rock is spent once it drops below y 640 or passes x 0, and phase 2 starts.
        if ((rockY > 640 || rockX < 0) && !explode) {
          rocks[lastStone].frame = -1;
          setTurn(2);
        }
        followProjectile();
        return;
      }
      rocks[lastStone].frame = 0;
      setTurn(1);
    }
  }

  // keeps the camera on the flying projectile
  private void followProjectile() {
    // Centers cx on the projectile, clamped to 0 through worldWidth - viewWidth; a bomb at x 900
    // gives cx 580. Above y 100 the camera rises with the shot (cy = y - 100) until cy reaches a
    // size of 380 for A or 420 for B, after which cy holds.
    if (turn == playerATurn) {
      if (bombX < viewWidth >> 1) {
        cx = 0;
      } else if (bombX > worldWidth - (viewWidth >> 1)) {
        cx = worldWidth - viewWidth;
      } else {
        cx = bombX - (viewWidth >> 1);
      }
      if (bombY > 100) {
        cy = 0;
        return;
      }
      if (Math.abs(cy) < 380) {
        cy = bombY - 100;
        return;
      }
    } else if (turn == playerBTurn) {
      if (rockX > worldWidth - (viewWidth >> 1)) {
        cx = worldWidth - viewWidth;
      } else if (rockX < viewWidth >> 1) {
        cx = 0;
      } else {
        cx = rockX - (viewWidth >> 1);
      }
      if (rockY > 100) {
        cy = 0;
        return;
      }
      if (Math.abs(cy) < 420) {
        cy = rockY - 100;
      }
    }
  }

  /**
   * Starts the explosion at x,y unless one is already running. Frame -1 means the next play frame
   * shows image 0.
   */
  private void explodeBomb(int x,int y,
      boolean state) {
    if(!explode) {
      explodeX=x;
      explodeY=y;
      frameExplosion=-1;
      explode=true;
    }
  }

  /**
   * Places the arrow above the selected piece: 15 left and 99 up for a bomb, and 113 left and 99
   * up for a rock, whose arrow is drawn mirrored.
   */
  private void positionArrow() {
    if(turn==playerATurn) {
      arrowX=bombs[lastBomb].x-15;
      arrowY=bombs[lastBomb].y-99;
    } else if(turn==playerBTurn) {
      arrowX=rocks[lastStone].x-113;
      arrowY=rocks[lastStone].y-99;
    }
  }

  /**
   * Maps the angle to an arrow frame in 5-degree steps. A uses (360 - angle) / 5, so 310 gives 10
   * and 359 gives 0. B uses (angle - 180) / 5, so 230 gives 10. An angle outside its range keeps
   * the previous frame, and the result is clamped to 0 through 19.
   */
  private void reviewArrow() {
    if(turn==playerATurn) {
      if(bombAngle>=310&&bombAngle<=360) {
        arrowFrame=Math.abs(360-bombAngle)/5;
      }
      if(arrowFrame>=19) {
        arrowFrame=19;
      } else if(arrowFrame<=0) {
        arrowFrame=0;
      }
    } else if(turn==playerBTurn) {
      if(rockAngle>=180&&rockAngle<=230) {
        arrowFrame=Math.abs(180-rockAngle)/5;
      }
      if(arrowFrame>=19) {
        arrowFrame=19;
      } else if(arrowFrame<=0) {
        arrowFrame=0;
      }
    }
  }

  /**
   * Applies and clears the pending key for the current screen. It runs once per loop pass and
   * again for keys replayed from the peer.
   */
  private void handleKeys() {
    switch(screen) {
      case 0:
        menu.onKey(key);
        key=0;
        break;

      case 1:
        switch(mode) {
          case 0:
            // The right soft key leaves play for the menu with continue offered. Key 5 skips a
            // camera-return phase.
            if(key==rightSoftKey) {
              menu.canContinue=true;
              enterState(0);
            }
            if(key==KEY_NUM5) {
              switch(turnState) {
                case 2:
                  setTurn(0);
                  break;
                case 3:
                  setTurn(1);
                  break;
              }
            }
            break;
          case 1:
            if(key==rightSoftKey) {
              menu.canContinue=true;
              enterState(0);
            }
            if(key==KEY_NUM5) {
              switch(turnState) {
                case 2:
                  setTurn(0);
                  break;
                case 3:
                  setTurn(1);
                  break;
              }
            }
            break;
        }
        key=0;
        break;

      case 3:
        // Result screen. Key 5 with selection 0 resets the level and sends message 5 so the peer
        // does the same. Past level 18, a winner starts over from level 1 and anything else
        // replays the level. Back is acted on in pointerReleased.
        if(key==KEY_NUM5) {
          switch(mode) {
            case 0:
              if(level<=18) {
                if(selection==0) {
                  restartLevel();
                  sendMessage(5);
                }
              } else {
                if(playerAWon) {
                  if(selection==0) {
                    startNewGame();
                    sendMessage(5);
                  }
                } else {
                  if(selection==0) {
                    restartLevel();
                    sendMessage(5);
                  }
                }
              }
              break;
            case 1:
              if(level<=18) {
                if(selection==0) {
                  restartLevel();
                  sendMessage(5);
                }
              } else {
                if(playerAWon||playerBWon) {
                  if(selection==0) {
                    startNewGame();
                    sendMessage(5);
                  }
                } else {
                  if(selection==0)
                  {
                    restartLevel();
                    sendMessage(5);
                  }
                }

              }
              break;

          }
        }
        break;
      case 4:
        // Ignores key 5 for the first 50 frames. Selection 0 starts a new game, and any other
        // value returns to the menu without continue.
        if(frame>50) {
          if(key==KEY_NUM5) {
            if(selection==0) {
              startNewGame();
              sendMessage(5);
            } else {
              menu.canContinue=false;
              enterState(0);
            }
          }
        }
        key=0;
        break;
      case 5:
        // After 2 frames, key 5 dismisses the start prompt and play begins.
        if(frame>2) {
          if(key==KEY_NUM5) {
            frame=0;
            enterState(1);
          }
        }
        key=0;
        break;
      case 10:
        // Lobby. In stage 0, selection 1 starts a device search for the service id. Selection 0
        // makes this phone discoverable, opens an L2CAP server with authentication, authorization
        // and encryption off, and starts a game. In stage 1, key 5 passes the name at selection to
        // deviceFinder.selectDevice.
        if(key==KEY_NUM5) {
          switch(btStage) {
            case 0:
              if(selection>=0) {
                if(selection==0) {
                  isServer=false;
                } else if(selection==1) {
                  isServer=true;
                }
                if(isServer) {
                  System.out.println("server sideeeeeeeeeeeee newgame");
                  deviceNames=new Vector();
                  btStage=1;
                  deviceFinder=new DeviceFinder(this,
                      "4af244c22f8f46d6b8ba64595b0fd7e1",
                      10390323);

                } else {
                  System.out.println(
                      "client sideeeeeeeeeeee join game");

                  try {
                    LocalDevice d=LocalDevice.getLocalDevice();

                    // GIAC makes the device visible to general inquiry; a BluetoothStateException
                    // is ignored.
                    d.setDiscoverable(DiscoveryAgent.GIAC);

                  }

                  catch(BluetoothStateException ex) {
                  }
                  StringBuffer buf=new StringBuffer(
                      "btl2cap://localhost:4af244c22f8f46d6b8ba64595b0fd7e1");

                  buf.append(";authenticate=false");
                  buf.append(";authorize=false");
                  buf.append(";encrypt=false");
                  buf.append(";name=btl2capEcho");
                  // BlueCove's emulated stack can't send on an accepted link without a transmit MTU.
                  buf.append(";TransmitMTU=672");
                  l2capServer=new L2capServer(this,
                      buf.toString());
                  startNewGame();
                }
              }
              break;
            case 1:
              System.out.println(
                  "selectIndex:" + selection);
              if(selection>=0) {
                if(deviceNames.size()>0) {
                  deviceFinder.selectDevice((String) deviceNames.elementAt(
                      selection));
                }
              }
              break;
          }
        }
        key=0;
        break;

    }
  }

  /**
   * Draws the current screen after clearing the world-size area to black. Play and the start
   * prompt share one path. The world is drawn under translate(-cx, -cy), then translated back for
   * the banner, score, border and prompt.
   */
  public final void paint(Graphics g) {
    refresh=false;
    g.setColor(0);
    g.fillRect(0,0,worldWidth,worldHeight);
    g.setFont(font);
    switch(screen) {
      case 0:
        g.setFont(menu.font);
        switch(menu.state) {
          case 0:
            if(EarthMidlet.canvas.isShown()) {
              // Splash: a white background with the centered logo for frames 1 to 39, then the
              // menu background.
              if(frame<40) {
                if(frame>0) {
                  g.setColor(0xffffff);
                  g.fillRect(0,0,menu.width,menu.height);
                  g.drawImage(menu.logo,menu.width>>1,menu.height>>1,Graphics.VCENTER | Graphics.HCENTER);
                }
                break;
              }
              g.drawImage(menu.background,0,0,Graphics.TOP | Graphics.LEFT);
            }
            break;
          case 1:
            g.drawImage(menu.background,0,0,Graphics.TOP | Graphics.LEFT);
            g.drawImage(menu.gameLogo,70,80,Graphics.TOP | Graphics.LEFT);
            g.drawImage(frameImage,0,0,Graphics.TOP | Graphics.LEFT);
            if(menu.canContinue) {
              menu.continueButton.paint(g);
            }
            menu.playButton.paint(g);
            menu.optionButton.paint(g);
            menu.helpButton.paint(g);
            menu.aboutButton.paint(g);
            menu.exitButton.paint(g);
            break;
          case 2:
            g.drawImage(menu.background,0,0,Graphics.TOP | Graphics.LEFT);
            g.drawImage(frameImage,0,0,Graphics.TOP | Graphics.LEFT);
            g.drawImage(menu.optionTop,430-(menu.optionTop.getWidth()>>1),80,Graphics.TOP | Graphics.LEFT);
            if(menu.soundOn) {
              menu.soundOnButton.paint(g);
            } else {
              menu.soundOffButton.paint(g);
            }
            if(menu.vibrateOn) {
              menu.vibrateOnButton.paint(g);
            } else {
              menu.vibrateOffButton.paint(g);
            }
            menu.backButton.paint(g);
            break;
          case 3:
            g.drawImage(menu.background,0,0,Graphics.TOP | Graphics.LEFT);
            g.drawImage(frameImage,0,0,Graphics.TOP | Graphics.LEFT);
            g.drawImage(menu.helpTop,320-(menu.helpTop.getWidth()>>1),45,Graphics.TOP | Graphics.LEFT);
            g.setClip(menu.helpPanel.x,menu.helpPanel.y,menu.helpPanel.width,menu.helpPanel.height);
            g.drawImage(menu.helpText,menu.helpPanel.labelX,menu.helpPanel.labelY,Graphics.TOP | Graphics.LEFT);
            g.setClip(0,0,menu.width,menu.height);
            if(menu.helpPanel.labelY<menu.helpPanel.y) {
              g.drawImage(menu.upArrow,(menu.width>>1)-15,menu.height-menu.upArrow.getHeight()-1,Graphics.VCENTER | Graphics.HCENTER);
            }
            if(menu.helpPanel.labelY+(menu.helpText.getHeight()-menu.helpPanel.height)>menu.helpPanel.y) {
              g.drawImage(menu.downArrow,(menu.width>>1)-5,menu.height-menu.downArrow.getHeight()-1,Graphics.TOP | Graphics.LEFT);
            }
            menu.backButton.paint(g);
            break;
          case 4:
            g.drawImage(menu.background,0,0,Graphics.TOP | Graphics.LEFT);
            g.drawImage(frameImage,0,0,Graphics.TOP | Graphics.LEFT);
            if(menu.aboutLogo!=null) {
              g.drawImage(menu.aboutLogo,430-(menu.aboutLogo.getWidth()>>1),45,Graphics.TOP | Graphics.LEFT);
            }
            menu.backButton.paint(g);
            break;
          case 5:
            g.drawImage(menu.background,0,0,Graphics.TOP | Graphics.LEFT);
            g.drawImage(frameImage,0,0,Graphics.TOP | Graphics.LEFT);
            menu.singlePlayerButton.paint(g);
            menu.multiPlayerButton.paint(g);
            menu.backButton.paint(g);
            break;
          case 6:
            g.drawImage(menu.background,0,0,Graphics.TOP | Graphics.LEFT);
            g.drawImage(frameImage,0,0,Graphics.TOP | Graphics.LEFT);
            menu.samePhoneButton.paint(g);
            menu.bluetoothButton.paint(g);
            menu.backButton.paint(g);
            break;
        }
        if(adButton!=null) {
          adButton.paint(g);
        }
        break;
      case 1:
      case 5:
        // earth and sky
        g.translate(-cx,-cy);
        // Eight 264-pixel space tiles span 2112 pixels, covering the 1920-wide world.
        for(int i=0;i<8;i++)
          g.drawImage(spaceImage,0+(i*264),h-spaceImage.getHeight(),Graphics.TOP | Graphics.LEFT);
        g.drawImage(earthImage,0,h-earthImage.getHeight(),Graphics.TOP | Graphics.LEFT);

        // Idle and flying pieces are drawn, and spent ones (-1) are skipped.
        for(int i=0;i<bombs.length;i++) {
          if(bombs[i].frame==0||bombs[i].frame==1) {
            bombs[i].paint(g);
          }
        }

        for(int i=0;i<rocks.length;i++) {
          if(rocks[i].frame==0||rocks[i].frame==1) {
            rocks[i].paint(g);
          }
        }

        // trails
        if(turn==playerATurn) {
          // The trail lists are cut from the front once longer than 7 for A or 6 for B. Up to five
          // points are drawn, and only after 4 flight frames.
          for(int i=0;i<2&&trailXs.size()>7;i++)
            trailXs.removeElementAt(i);
          for(int i=0;i<2&&trailYs.size()>7;i++)
            trailYs.removeElementAt(i);
          for(int i=0;i<trailXs.size();i++) {
            if(i<5&&bombs[lastBomb].frame==1&&tick>4)
              g.drawImage(trailImages[4-i],Integer.parseInt(trailXs.elementAt(i).toString()),Integer.parseInt(trailYs.elementAt(i).toString())-2,Graphics.TOP | Graphics.LEFT);
          }
        } else if(turn==playerBTurn) {
          for(int i=0;i<5&&trailXs.size()>6;i++)
            trailXs.removeElementAt(i);
          for(int i=0;i<5&&trailYs.size()>6;i++)
            trailYs.removeElementAt(i);
          for(int i=0;i<trailXs.size();i++) {
            if(i<5&&rocks[lastStone].frame==1&&tick>4)
              g.drawImage(trail2Images[4-i],Integer.parseInt(trailXs.elementAt(i).toString()),Integer.parseInt(trailYs.elementAt(i).toString())-6,Graphics.TOP | Graphics.LEFT);
          }
        }

        if(explode&&frameExplosion>=0) {
          if(turn==playerATurn) {
            g.drawImage(explosionImages[frameExplosion],explodeX-60,explodeY-58,Graphics.TOP | Graphics.LEFT);
          } else if(turn==playerBTurn) {
            g.drawImage(explosionImages[frameExplosion],explodeX-57,explodeY-57,Graphics.TOP | Graphics.LEFT);
          }
        }

        // aiming arrow with angle and power
        if(arrow) {
          // The power icon climbs 5 pixels per arrow frame. The text shows the elevation 360 -
          // bombAngle (315 shows 45) and power times 10 / 1.5, so the cap of 15 shows 100.
          if(turn==playerATurn) {
            arrowSprites[arrowFrame].setTransform(Sprite.TRANS_NONE);
            arrowSprites[arrowFrame].setPosition(arrowX,arrowY);
            arrowSprites[arrowFrame].paint(g);
            g.drawImage(powerImage,arrowX+arrowSprites[0].getWidth()-25,arrowY+arrowSprites[0].getHeight()-15-arrowFrame*5,Graphics.TOP | Graphics.LEFT);
            double shownPower=(power/1.5)*10;
            textRenderer.drawText(""+(360-bombAngle),g,arrowX+arrowSprites[0].getWidth()-25+powerImage.getWidth()+1,arrowY+arrowSprites[0].getHeight()-15-arrowFrame*5,0,0);
            textRenderer.drawText(""+(int) shownPower,g,arrowX+arrowSprites[0].getWidth()-25+powerImage.getWidth()+1,arrowY+arrowSprites[0].getHeight()+7-arrowFrame*5,0,0);
          } else if(turn==playerBTurn) {
            // B's arrow is mirrored. Its elevation is rockAngle - 180, and anything above 229 is
            // printed as 50.
            arrowSprites[arrowFrame].setRefPixelPosition(0,0);
            arrowSprites[arrowFrame].setTransform(Sprite.TRANS_MIRROR);
            arrowSprites[arrowFrame].setPosition(arrowX,arrowY);
            arrowSprites[arrowFrame].paint(g);
            g.drawImage(powerImage,arrowX-32,arrowY+arrowSprites[0].getHeight()-15-arrowFrame*5,Graphics.TOP | Graphics.LEFT);
            double shownPower=(rockPower/1.5)*10;
            if(rockAngle>229)
              textRenderer.drawText("50",g,arrowX-32+powerImage.getWidth()+1,arrowY+arrowSprites[0].getHeight()-15-arrowFrame*5,0,0);
            else
              textRenderer.drawText(""+Math.abs(rockAngle-180),g,arrowX-32+powerImage.getWidth()+1,arrowY+arrowSprites[0].getHeight()-15-arrowFrame*5,0,0);
            textRenderer.drawText(""+(int) shownPower,g,arrowX-32+powerImage.getWidth()+1,arrowY+arrowSprites[0].getHeight()+7-arrowFrame*5,0,0);
          }
        }

        // The portrait and level badge are drawn in world coordinates, so they scroll with the
        // camera.
        if(turnState==0) {
          g.drawImage(playerAImage,19,h-playerAImage.getHeight()-20,Graphics.TOP | Graphics.LEFT);
          g.drawImage(levelImage,w-levelImage.getWidth()-20,h-levelImage.getHeight()-20,Graphics.TOP | Graphics.LEFT);
          textRenderer.drawText(""+level,g,w-levelImage.getWidth()-20+(levelImage.getWidth()>>1)+40-(Integer.toString(level).length()<<5>>1),h-levelImage.getHeight()-13,1,0);
        } else if(turnState==1) {
          g.drawImage(playerBImage,worldWidth-viewWidth+15,h-playerBImage.getHeight()-20,Graphics.TOP | Graphics.LEFT);
          g.drawImage(levelImage,worldWidth-levelImage.getWidth()-20,h-levelImage.getHeight()-20,Graphics.TOP | Graphics.LEFT);
          textRenderer.drawText(""+level,g,worldWidth-levelImage.getWidth()-20+(levelImage.getWidth()>>1)+40-(Integer.toString(level).length()<<5>>1),h-levelImage.getHeight()-13,1,0);
        }
        // Undoes the camera so the remaining items sit at fixed screen positions.
        g.translate(cx,cy);

        if(screen!=5) {
          if(turnState==0) {
            if(bannerFrames<15)
              g.drawImage(turnImageA,w>>1,h>>1,Graphics.VCENTER | Graphics.HCENTER);
            if(playerAScore>0) {
              // Scores are centered at x 320 assuming 32 pixels per glyph, so 700 starts at 320 -
              // 48 = 272.
              textRenderer.drawText(""+playerAScore,g,320-(Integer.toString(playerAScore).length()<<5>>1),303,1,0);
            }
          } else if(turnState==1) {
            if(bannerFrames<15&&mode==0)
              g.drawImage(turnImageMobile,w>>1,h>>1,Graphics.VCENTER | Graphics.HCENTER);
            else if(bannerFrames<15&&mode!=0)
              g.drawImage(turnImageB,w>>1,h>>1,Graphics.VCENTER | Graphics.HCENTER);
            if(playerBScore>0) {
              textRenderer.drawText(""+playerBScore,g,320-(Integer.toString(playerBScore).length()<<5>>1),303,1,0);
            }
          }

          // projectile in flight
          if(turnState==4) {
            if(turn==playerATurn) {
              g.drawImage(playerAImage,19,h-playerAImage.getHeight()-20,Graphics.TOP | Graphics.LEFT);
              if(playerAScore>0) {
                textRenderer.drawText(""+playerAScore,g,320-(Integer.toString(playerAScore).length()<<5>>1),303,1,0);
              }
            } else if(turn==playerBTurn) {
              g.drawImage(playerBImage,worldWidth-viewWidth+15,h-playerBImage.getHeight()-20,Graphics.TOP | Graphics.LEFT);
              if(playerBScore>0) {
                textRenderer.drawText(""+playerBScore,g,320-(Integer.toString(playerBScore).length()<<5>>1),303,1,0);
              }
            }
          }
        }
        // The border and the back button are drawn last, over the world.
        g.drawImage(frameImage,0,0,Graphics.TOP | Graphics.LEFT);
        back.paint(g);
        if(screen==5)
          g.drawImage(touchPrompt,w>>1,h>>1,Graphics.VCENTER | Graphics.HCENTER);
        break;

      case 3:
        // Result screen. Mode 0 shows side A's outcome and score, and past level 18 a win shows
        // the congratulations art. Other modes show both portraits at x 160 and 480 with each
        // side's result.
        g.drawImage(earthImage,0,h-earthImage.getHeight(),Graphics.TOP | Graphics.LEFT);
        if(level>18) {
          if(!playerAWon||!draw) {
            g.drawImage(scoreImage,w>>1,55,Graphics.VCENTER | Graphics.HCENTER);
          }
        } else {
          if(!draw) {
            g.drawImage(scoreImage,w>>1,55,Graphics.VCENTER | Graphics.HCENTER);
          }
        }
        if(mode==0) {
          if(level<=18) {
            if(playerAWon) {
              g.drawImage(winImage,320-(winImage.getWidth()>>1),145,Graphics.TOP | Graphics.LEFT);
              textRenderer.drawText(""+playerAScore,g,320-(Integer.toString(playerAScore).length()<<5>>1),200,1,0);
            } else if(draw) {
              g.drawImage(tieImage,320-(tieImage.getWidth()>>1),145,Graphics.TOP | Graphics.LEFT);
              textRenderer.drawText(""+playerAScore,g,320-(Integer.toString(playerAScore).length()<<5>>1),200,1,0);
            } else if(playerBWon) {
              g.drawImage(loseImage,320-(loseImage.getWidth()>>1),145,Graphics.TOP | Graphics.LEFT);
              textRenderer.drawText(""+playerAScore,g,320-(Integer.toString(playerAScore).length()<<5>>1),200,1,0);
            }
          } else {
            if(playerAWon)
              g.drawImage(congratulationsImage,320-(congratulationsImage.getWidth()>>1),145,Graphics.TOP | Graphics.LEFT);
            else if(draw) {
              g.drawImage(tieImage,320-(tieImage.getWidth()>>1),145,Graphics.TOP | Graphics.LEFT);
              textRenderer.drawText(""+playerAScore,g,320-(Integer.toString(playerAScore).length()<<5>>1),200,1,0);
            } else if(playerBWon) {
              g.drawImage(loseImage,320-(loseImage.getWidth()>>1),145,Graphics.TOP | Graphics.LEFT);
              textRenderer.drawText(""+playerAScore,g,320-(Integer.toString(playerAScore).length()<<5>>1),200,1,0);
            }
          }
        } else {
          g.drawImage(playerAImage,160-(playerAImage.getWidth()>>1),85,Graphics.TOP | Graphics.LEFT);
          g.drawImage(playerBImage,480-(playerBImage.getWidth()>>1),85,Graphics.TOP | Graphics.LEFT);

          if(playerAWon) {
            g.drawImage(winImage,160-(winImage.getWidth()>>1),160,Graphics.TOP | Graphics.LEFT);
            g.drawImage(loseImage,480-(loseImage.getWidth()>>1),160,Graphics.TOP | Graphics.LEFT);
            textRenderer.drawText(""+playerAScore,g,160-(Integer.toString(playerAScore).length()<<5>>1),200,1,0);
            textRenderer.drawText(""+playerBScore,g,480-(Integer.toString(playerBScore).length()<<5>>1),200,1,0);
          } else if(draw) {
            g.drawImage(tieImage,320-(tieImage.getWidth()>>1),160,Graphics.TOP | Graphics.LEFT);
            textRenderer.drawText(""+playerAScore,g,320-(Integer.toString(playerAScore).length()<<5>>1),200,1,0);
          } else if(playerBWon) {
            g.drawImage(loseImage,160-(loseImage.getWidth()>>1),160,Graphics.TOP | Graphics.LEFT);
            g.drawImage(winImage,480-(winImage.getWidth()>>1),160,Graphics.TOP | Graphics.LEFT);
            textRenderer.drawText(""+playerAScore,g,160-(Integer.toString(playerAScore).length()<<5>>1),200,1,0);
            textRenderer.drawText(""+playerBScore,g,480-(Integer.toString(playerBScore).length()<<5>>1),200,1,0);
          }
        }

        nextLevel.paint(g);
        g.drawImage(frameImage,0,0,Graphics.TOP | Graphics.LEFT);
        back.paint(g);
        break;
      case 4:
        g.drawImage(earthImage,0,h-earthImage.getHeight(),Graphics.TOP | Graphics.LEFT);
        nextLevel.paint(g);
        g.drawImage(frameImage,0,0,Graphics.TOP | Graphics.LEFT);
        back.paint(g);
        if(adButton!=null) {
          adButton.paint(g);
        }
        break;

      case 10:
        switch(btStage) {
          case 0:
            g.drawImage(menu.background,0,0,Graphics.TOP | Graphics.LEFT);
            g.drawImage(frameImage,0,0,Graphics.TOP | Graphics.LEFT);
            g.drawImage(bluetoothImage,440-(bluetoothImage.getWidth()>>1),45,Graphics.TOP | Graphics.LEFT);
            g.drawImage(phoneImage,300,100,Graphics.TOP | Graphics.LEFT);
            g.drawImage(phoneImage,160+300,100,Graphics.TOP | Graphics.LEFT);
            join.paint(g);
            new_.paint(g);
            home.paint(g);
            break;
          case 1:
            g.drawImage(menu.background,0,0,Graphics.TOP | Graphics.LEFT);
            g.drawImage(frameImage,0,0,Graphics.TOP | Graphics.LEFT);
            g.drawImage(bluetoothImage,440-(bluetoothImage.getWidth()>>1),45,Graphics.TOP | Graphics.LEFT);
            g.drawImage(phoneImage,300,100+15,Graphics.TOP | Graphics.LEFT);
            g.drawImage(phoneImage,160+300,100+15,Graphics.TOP | Graphics.LEFT);

            if(deviceNames!=null) {
              if(deviceNames.size()<=0) {
                g.setColor(0x0000ff);
                g.drawString("SEARCHING",(w-font.stringWidth("SEARCHING")>>1),315,Graphics.TOP | Graphics.LEFT);
                cancel.paint(g);
              } else {
                // Lobby rows start at viewHeight - 285 (75) and step by the row height plus 2. One
                // listItem button is reused for every row, with its label centered in the font.
                listItem.y=viewHeight-285;
                for(byte i=0;i<deviceNames.size();i++) {
                  listItem.label=deviceNames.elementAt(i).toString();
                  listItem.y=viewHeight-285+i*(listItem.height+2);
                  listItem.labelX=listItem.x
                      +((listItem.width-font
                          .stringWidth(listItem.label))>>1);
                  listItem.labelY=listItem.y
                      +((listItem.height-font
                          .getHeight())>>1);

                  if(selection==i)
                    listItem.state=1;
                  else
                    listItem.state=0;
                  listItem.paint(g);
                }
              }
            }
            break;
        }
        break;
      default:

        break;
    }

  }

  /**
   * Maps a pressed key to one of the number-key codes that handleKeys checks. Soft keys match by
   * absolute value, and the up, left, right, down and fire game actions become 2, 4, 6, 8 and 5.
   * Only the latest key is held.
   */
  protected final void keyPressed(int keyCode) {
    if(Math.abs(keyCode)==leftSoftKey) {
      key=leftSoftKey;
    } else if(Math.abs(keyCode)==rightSoftKey) {
      key=rightSoftKey;
    } else if(keyCode==KEY_NUM2) {
      key=KEY_NUM2;
    } else if(keyCode==KEY_NUM4) {
      key=KEY_NUM4;
    } else if(keyCode==KEY_NUM5) {
      key=KEY_NUM5;
    } else if(keyCode==KEY_NUM6) {
      key=KEY_NUM6;
    } else if(keyCode==KEY_NUM8) {
      key=KEY_NUM8;
    } else if(keyCode==KEY_STAR) {
      key=KEY_STAR;
    } else if(keyCode==KEY_POUND) {
      key=KEY_POUND;
    } else switch(getGameAction(keyCode)) {
        case UP:
          key=KEY_NUM2;
          break;
        case LEFT:
          key=KEY_NUM4;
          break;
        case RIGHT:
          key=KEY_NUM6;
          break;
        case DOWN:
          key=KEY_NUM8;
          break;
        case FIRE:
          key=KEY_NUM5;
          break;
      }
  }

  /**
   * Hidden during play or on the result screen: music stops and the game drops to the menu.
   * menu.canContinue set to true makes the menu show its continue button.
   */
  protected final void hideNotify() {
    if(screen==1||screen==3){
      stopBgm();
      menu.canContinue=true;
      enterState(0);
    }
  }

  protected final void showNotify() {
  }

  /**
   * Drops any key that has not yet been handled.
   */
  protected final void keyReleased(int keyCode) {
    key=0;
  }

  protected final void keyRepeated(int keyCode) {
  }

  /**
   * Records where a touch starts. On the menu it marks the touched button, and the action follows
   * on release in menu.onPress. In play it grabs a piece to aim, records the pan start, or arms a
   * skip of the camera return.
   */
  protected final void pointerPressed(int x,
      int y) {
    switch(screen) {
      case 0:
        {
          // Once a button takes the touch, consumed stops the later buttons from reacting to it.
          boolean consumed=false;
          switch(menu.state) {
            case 1:
              if(menu.canContinue&&(consumed=menu.continueButton.press(x,y))) {
                menu.selectedItem=0;
              }
              if(!consumed) {
                if(consumed=menu.playButton.press(x,y)) {
                  menu.selectedItem=1;
                } else if(consumed=menu.optionButton.press(x,y)) {
                  menu.selectedItem=2;
                } else if(consumed=menu.helpButton.press(x,y)) {
                  menu.selectedItem=3;
                } else if(consumed=menu.aboutButton.press(x,y)) {
                  menu.selectedItem=4;
                } else if(consumed=menu.exitButton.press(x,y)) {
                  menu.selectedItem=5;
                }
              }
              break;
            case 2:
              if(menu.soundOn) {
                if(menu.soundOnButton.press(x,y)) {
                  menu.optionsCursor=0;
                }
              } else {
                if(menu.soundOffButton.press(x,y)) {
                  menu.optionsCursor=0;
                }
              }
              if(menu.vibrateOn) {
                if(consumed=menu.vibrateOnButton.press(x,y)) {
                  menu.optionsCursor=1;
                }
              } else if(consumed=menu.vibrateOffButton.press(x,y)) {
                menu.optionsCursor=1;
              }
              if(!consumed) {
                consumed=menu.backButton.press(x,y);
              }
              break;
            case 3:
              // touching the right edge grabs the help scroll bar
              if(!(consumed=menu.helpPanel.press(x,y))&&x>menu.width-30&&y>menu.helpPanel.y&&y<menu.helpPanel.y+menu.helpPanel.height) {
                menu.helpPanel.pressY=y;
              }
              if(!consumed) {
                consumed=menu.backButton.press(x,y);
              }
              break;
            case 4:
              consumed=menu.backButton.press(x,y);
              break;
            case 5:
              if(!(consumed=menu.singlePlayerButton.press(x,y))&&!(consumed=menu.multiPlayerButton.press(x,y))) {
                consumed=menu.backButton.press(x,y);
              }
              break;
            case 6:
              if(!(consumed=menu.samePhoneButton.press(x,y))&&!(consumed=menu.bluetoothButton.press(x,y))) {
                consumed=menu.backButton.press(x,y);
              }
              break;
          }
          // onAdEvent returns false, so the tap falls through to the ad button.
          if(!consumed)consumed=onAdEvent(x,y);
          // The ad button is made with the main menu, so the splash has none.
          if(!consumed&&adButton!=null)adButton.press(x,y);
          break;
        }
      case 1:
        switch(mode) {
          case 0:
            back.press(x,y);
            switch(turnState) {
              case 0:
                touching=true;
                // Bombs can be grabbed only with the camera at the left end and the touch in the
                // left half, where screen and world x agree. The first idle bomb overlapping the
                // touch point is selected and marked as in flight at once.
                if(x<320&&cx==0) {
                  int i=0;
                  while(i<bombs.length) {
                    if(!overlaps(bombs[i].x,bombs[i].y,bombs[i].hitWidth,bombs[i].hitHeight,x,y,3,3)
                        ||bombs[i].frame!=0) {
                      dragBomb=false;
                      i++;
                      continue;
                    }
                    lastBomb=i;
                    System.out.println(
                        "currentBomb:" +
                        lastBomb);
                    bombs[lastBomb].frame=1;
                    dragBomb=true;
                    break;
                  }
                  if(dragBomb&&x<320) {
                    firstX=x;
                    firstY=y;
                    secondX=x;
                    secondY=y;
                  } else {
                    // A touch that hits no bomb stores -1 for both points.
                    secondY=-1;
                    secondX=-1;
                    firstY=-1;
                    firstX=-1;
                  }
                }
                // firstX anchors the pan drag. With the camera at the left end only touches in the
                // right half count; otherwise any touch does.
                if(cx==0) {
                  if(x>=320) {
                    firstX=x;
                  }
                } else
                  firstX=x;
                break;
              case 2:
                touching=true;
                break;
              case 3:
                touching=true;
                break;
            }
            break;
          case 1:
            back.press(x,y);
            switch(turnState) {
              case 0:
                touching=true;
                if(x<320&&cx==0) {
                  int i=0;
                  while(i<bombs.length) {
                    if(!overlaps(bombs[i].x,bombs[i].y,bombs[i].hitWidth,bombs[i].hitHeight,x,y,3,3)
                        ||bombs[i].frame!=0) {
                      dragBomb=false;
                      i++;
                      continue;
                    }
                    lastBomb=i;
                    System.out.println(
                        "currentBomb:" +
                        lastBomb);
                    bombs[lastBomb].frame=1;
                    dragBomb=true;
                    break;
                  }
                  if(dragBomb&&x<320) {
                    firstX=x;
                    firstY=y;
                    secondX=x;
                    secondY=y;
                  } else {
                    secondY=-1;
                    secondX=-1;
                    firstY=-1;
                    firstX=-1;
                  }
                }
                if(cx==0) {
                  if(x>=320) {
                    firstX=x;
                  }
                } else
                  firstX=x;
                break;
              case 1:
                touching=true;
                // B grabs rocks with the camera at the right end and the touch in the right half.
                // Rocks are in world coordinates, so cx + x is tested.
                if(cx==worldWidth-viewWidth&&x>320) {
                  int i=0;
                  while(i<rocks.length) {
                    if(!overlaps(rocks[i].x,rocks[i].y,rocks[i].hitWidth,rocks[i].hitHeight,cx+x,y,3,3)
                        ||rocks[i].frame!=0) {
                      dragBomb=false;
                      i++;
                      continue;
                    }
                    lastStone=i;
                    System.out.println(
                        "currentRock:" +
                        lastStone);
                    rocks[lastStone].frame=1;
                    dragBomb=true;
                    break;
                  }

                  // cx + x > worldWidth - 320 is the same right-half test expressed in world
                  // pixels.
                  if(dragBomb&&cx+x>worldWidth-320) {
                    firstX=x;
                    firstY=y;
                    secondX=x;
                    secondY=y;
                  } else {
                    secondY=-1;
                    secondX=-1;
                    firstY=-1;
                    firstX=-1;
                  }
                }

                if(cx==worldWidth-viewWidth) {
                  if(x<320) {
                    firstX=x;
                  }
                } else
                  firstX=x;
                break;
              case 2:
                touching=true;
                break;
              case 3:
                touching=true;
                break;
            }
            break;
        }
        break;
      case 3:
        // Pressing records which button was hit; key 5 on release then acts on it.
        if((nextLevel.press(x,y))) {
          selection=0;
        } else if((back.press(x,y))) {
          selection=1;
        }
        break;
      case 4:
        // Taps are ignored for the first 25 frames.
        if (frame > 25)
        {
          if ((nextLevel.press(x, y))) {
            selection = 0;
          } else if ((back.press(x, y))) {
            selection = 1;
          } else {
            adButton.press(x, y);
          }
        }
        break;
      case 5:
        // In mode 2 without a link, the start prompt only responds to cancel.
        if(mode==2) {
          if(!connected) {
            cancel.press(x,y);
          }
        }
        break;
      case 10:
        switch(btStage) {
          case 0:
            // The phone pictures also act as the join and new buttons. A touch on the left picture
            // selects join and shows it pressed, and a touch on the right picture does the same
            // for new.
            if((join.press(x,y))) {
              selection=0;
            } else if(y>104&&y<104+phoneImage.getHeight()&&x>310&&x<310+phoneImage.getWidth()) {
              selection=0;
              join.state=1;
            } else if((new_.press(x,y))) {
              selection=1;
            } else if(y>104&&y<104+phoneImage.getHeight()&&x>466&&x<466+phoneImage.getWidth()) {
              selection=1;
              new_.state=1;
            } else {
              home.press(x,y);
            }
            break;
          case 1:
            // Hit-tests each row by moving listItemSelected to that row's y. selection becomes the
            // row that was hit, or -1.
            if(deviceNames.size()>0) {
              selection=-1;
              listItemSelected.y=viewHeight-285;
              for(byte i=0;i<deviceNames.size();i++) {
                listItemSelected.y=viewHeight-285+i*(listItem.height
                    +2);
                if((listItemSelected.press(x,y))) {
                  selection=i;
                  break;
                }
              }
              System.out.println(
                  "pressed:" + selection);
            } else {
              cancel.press(x,y);
            }
            break;
        }
        break;
    }

  }

  /**
   * Completes a touch. It runs menu actions, launches or pans in play, and confirms buttons
   * through key 5 for handleKeys. touching is cleared at the end.
   */
  protected final void pointerReleased(int x,
      int y) {
    switch(screen) {
      case 0:
        menu.onPress(x,y);
        break;
      case 1:
        switch(mode) {
          case 0:
            if(back.release(x,y)) {
              menu.canContinue=true;
              enterState(0);
            }
            switch(turnState) {
              case 0:
                // A touch during the automatic pan stops it at the left end.
                if(touching&&moveleft) {
                  moveleft=false;
                  moveright=false;
                  cameraIdle=false;
                  dragDelta=0;
                  cx=0;
                }
                // Releasing a grabbed bomb launches it with the power and angle set while
                // dragging; with zero power, moveProjectile returns it to idle.
                if(dragBomb) {
                  arrow=false;
                  setTurn(4);
                } else {
                  dragBomb=false;
                  arrow=false;
                  // A drag of more than 5 pixels pans. dragDelta = firstX - x, so moving the
                  // finger right from 300 to 400 gives -100 and pans left toward the bombs.
                  if(Math.abs(dragDelta)>5) {
                    if(dragDelta<0) {
                      moveright=false;
                      moveleft=true;
                    } else if(dragDelta>0) {
                      moveright=true;
                      moveleft=false;
                    }
                  } else {
                    moveleft=false;
                    moveright=false;
                  }
                }
                break;
              // A tap during a camera return sends key 5, which skips it.
              case 2:
                if(touching) {
                  key=KEY_NUM5;
                }
                break;
              case 3:
                if(touching) {
                  key=KEY_NUM5;
                }
                break;
            }
            break;
          case 1:
            if(back.release(x,y)) {
              menu.canContinue=true;
              enterState(0);
            }
            switch(turnState) {
              case 0:
                if(touching&&moveleft) {
                  moveleft=false;
                  moveright=false;
                  cameraIdle=false;
                  dragDelta=0;
                  cx=0;
                }
                if(dragBomb) {
                  arrow=false;
                  setTurn(4);
                } else {
                  dragBomb=false;
                  arrow=false;
                  if(Math.abs(dragDelta)>5) {
                    if(dragDelta<0) {
                      moveright=false;
                      moveleft=true;
                    } else if(dragDelta>0) {
                      moveright=true;
                      moveleft=false;
                    }
                  } else {
                    moveleft=false;
                    moveright=false;
                  }
                }
                break;
              case 1:
                // B's mirror of this: a touch during the pan snaps the camera to the right end.
                if(touching&&moveright) {
                  moveleft=false;
                  moveright=false;
                  cameraIdle=false;
                  dragDelta=0;
                  cx=worldWidth-viewWidth;
                }
                if(dragBomb) {
                  arrow=false;
                  setTurn(4);
                } else {
                  dragBomb=false;
                  arrow=false;
                  if(Math.abs(dragDelta)>5) {
                    if(dragDelta<0) {
                      moveright=false;
                      moveleft=true;
                    } else if(dragDelta>0) {
                      moveright=true;
                      moveleft=false;
                    }
                  } else {
                    moveleft=false;
                    moveright=false;
                  }
                }
                break;
              case 2:
                if(touching) {
                  key=KEY_NUM5;
                }
                break;
              case 3:
                if(touching) {
                  key=KEY_NUM5;
                }
                break;
            }
            break;
        }

        break;
      case 3:
        // Next level confirms with key 5, registers this canvas on the midlet and creates an
        // AdManager with a zone id and showAt set to mid.
        if((nextLevel.release(x,y))) {
          key=KEY_NUM5;
          midlet.vservDisplayable=this;
          Hashtable props=new Hashtable();
          props.put("zoneId","YOUR_ZONE_ID");
          props.put("showAt","mid");
          new AdManager(midlet,props);
        } else if((back.release(x,y))) {
          // Back returns to the menu without continue.
          menu.canContinue=false;
          enterState(0);
        }
        break;
      case 4:
        if (frame > 25)
        {
          // Both buttons confirm with key 5, and handleKeys tells them apart by selection. A tap
          // on the ad button opens the store page.
          if ((nextLevel.release(x, y))) {
            key = KEY_NUM5;
          } else if ((back.release(x, y))) {
            key = KEY_NUM5;
          } else if ((adButton.release(x, y))){
            openStoreLink();
          }
        }
        // A release that triggered nothing clears the selection.
        if(key==0)
          selection=-1;

        break;

      case 5:
        // In mode 2 without a link, only cancel works, and it returns to the lobby.
        if(mode==2) {
          if(!connected) {
            if(cancel.release(x,y)) {
              enterBluetoothMode((byte) 10);
            }
            return;
          }
        }
        // Any other release starts play and sends the key to the peer as message type 1.
        key=KEY_NUM5;
        sendMessage(1);
        break;
      case 10:
        switch(btStage) {
          case 0:
            // Releasing on join or new confirms with key 5. Releasing on a picture confirms only
            // if the press selected the same choice, and it resets both buttons.
            if((join.release(x,y))) {
              key=KEY_NUM5;

            } else if(y>104&&y<104+phoneImage.getHeight()&&x>310&&x<310+phoneImage.getWidth()) {
              if(selection==0)
                key=KEY_NUM5;
              join.state=0;
              new_.state=0;
            } else if((new_.release(x,y))) {
              key=KEY_NUM5;
            } else if(y>104&&y<104+phoneImage.getHeight()&&x>466&&x<466+phoneImage.getWidth()) {
              if(selection==1)
                key=KEY_NUM5;
              join.state=0;
              new_.state=0;
            } else if(home.release(x,y)) {
              enterState(0);
            }
            break;
          case 1:
            // Confirms when the release lands on the row the press selected; releasing on another
            // row clears the selection.
            if(deviceNames.size()>0) {
              listItemSelected.y=viewHeight-285;
              for(byte i=0;i<deviceNames.size();i++) {
                listItemSelected.y=viewHeight-285+i*(listItem.height
                    +2);
                listItemSelected.state=0;
                if((listItemSelected.press(x,y))) {
                  if(selection==i) {
                    key=KEY_NUM5;
                  } else {
                    selection=-1;
                  }
                  break;
                }
              }
              listItemSelected.state=0;
            } else {
              if(cancel.release(x,y)) {
                enterBluetoothMode((byte) 10);
              }
            }
            break;
        }
        break;
    }
    touching=false;
  }

  /**
   * Follows a drag. On the menu it scrolls the help text. While aiming it moves the second point
   * and recomputes the angle, power and arrow frame on every move.
   */
  protected final void pointerDragged(int x,
      int y) {
    switch(screen) {
      case 0:
        // scrolling the help text
        if(menu.state==3) {
          if(menu.helpPanel.selected) {
            if(menu.helpPanel.state==1) {
              // labelY follows the finger. It is clamped between the panel top and the point where
              // the bottom of the text meets the bottom of the panel.
              menu.helpPanel.labelY+=(y-menu.helpPanel.pressY);
              menu.helpPanel.pressY=y;
              if(menu.helpPanel.labelY>menu.helpPanel.y) {
                menu.helpPanel.labelY=menu.helpPanel.y;
              } else if(menu.helpPanel.labelY<menu.helpPanel.y-(menu.helpText.getHeight()-menu.helpPanel.height)) {
                menu.helpPanel.labelY=menu.helpPanel.y-(menu.helpText.getHeight()-menu.helpPanel.height);
              }
            }
          }
        }
        break;
      case 1:
        switch(mode) {
          case 0:
            switch(turnState) {
              case 0:
                if(x<320) {
                  if(dragBomb) {
                    if(cx==0) {
                      secondX=x;
                      secondY=y;
                      // The arrow is positioned once at the start of the aim; after that only its
                      // frame changes.
                      if(!arrow) {
                        positionArrow();
                      }
                      calcShoot();
                      reviewArrow();
                      arrow=true;
                    }
                  }
                }
                // Every drag updates dragDelta, aiming or not. The release still launches, because
                // dragBomb is checked first.
                dragDelta=firstX-x;

                break;
            }
            break;
          case 1:
            switch(turnState) {
              case 0:
                if(x<320) {
                  if(dragBomb) {
                    if(cx==0) {
                      secondX=x;
                      secondY=y;
                      if(!arrow) {
                        positionArrow();
                      }
                      calcShoot();
                      reviewArrow();
                      arrow=true;
                    }
                  }
                }
                dragDelta=firstX-x;

                break;
              case 1:
                if(cx==worldWidth-viewWidth) {
                  if(x>320) {
                    if(dragBomb) {
                      secondX=x;
                      secondY=y;
                      if(!arrow) {
                        positionArrow();
                      }
                      calcShoot();
                      reviewArrow();
                      arrow=true;
                    }
                  }
                }

                // With the camera at the rocks, only drags in the left half count toward a pan.
                if(cx==worldWidth-viewWidth) {
                  if(x>=320) {} else dragDelta=firstX
                      -x;
                } else {
                  dragDelta=firstX-x;
                }
                break;
            }
            break;
        }
        break;
    }
  }

  /**
   * Decodes one peer message whose first byte is the type. 0 followed by 5 shows the continue
   * prompt, -1 leaves network play, and 1 carries an int key replayed through handleKeys. 5
   * followed by 5 starts a new game, and 3 closes all links. The call does nothing while a message
   * is being sent or decoded, and unknown types are ignored.
   */
  public final void receiveMessage(byte[] message) {
    if(!receiving) {
      if(!sending) {
        receiving=true;
        try {
          DataInputStream di=new DataInputStream(
              new ByteArrayInputStream(message,0,
                  message.length));

          switch(di.readByte()) {
            case 0:
              if(di.readByte()==5) {
                showContinuePrompt();
                screen=5;
              }
              break;
            case -1:
              connected=false;
              mode=0;
              isServer=false;
              break;
            case 1:
              // handleKeys runs inside this call instead of waiting for the next frame.
              key=di.readInt();
              handleKeys();
              key=0;
              break;
            case 5:
              if(di.readByte()==5) {
                startNewGame();
              }
              break;
            case 3:
              if(deviceFinder!=null) {
                deviceFinder.close();
              }
              if(l2capClient!=null) {
                l2capClient.close();
              }
              if(l2capServer!=null) {
                l2capServer.close();
              }
              connected=false;
              isServer=false;
              mode=0;
              break;
          }
          di.close();

        } catch(IOException ioe) {
          ioe.printStackTrace();
        }

        receiving=false;
      }
    }
  }

  /**
   * Stores the name, using NONAME for null, and appends it to deviceNames so the lobby lists it.
   * The same name can appear more than once.
   */
  public final void setPlayerName(String playerName) {
    try {
      this.playerName=playerName;
    }

    catch(Exception ex) {
    }
    if(this.playerName==null) this.playerName="NONAME";
    deviceNames.addElement(this.playerName);
  }

  public final void setConnected(boolean connected) {
    this.connected=connected;
  }

  /**
   * Decodes exactly as receiveMessage does, with the same types and the same send and receive
   * guard.
   */
  public final void handleMessage(byte[] message) {
    if(!receiving) {
      if(!sending) {
        receiving=true;
        try {
          DataInputStream di=new DataInputStream(
              new ByteArrayInputStream(message,0,
                  message.length));

          switch(di.readByte()) {
            case 0:
              if(di.readByte()==5) {
                showContinuePrompt();
                screen=5;
              }
              break;
            case -1:
              connected=false;
              mode=0;
              isServer=false;
              break;
            case 1:
              key=di.readInt();
              handleKeys();
              key=0;
              break;
            case 5:
              if(di.readByte()==5) {
                startNewGame();
              }
              break;
            case 3:
              if(deviceFinder!=null) {
                deviceFinder.close();
              }
              if(l2capClient!=null) {
                l2capClient.close();
              }
              if(l2capServer!=null) {
                l2capServer.close();
              }
              connected=false;
              isServer=false;
              mode=0;
              break;
          }
          di.close();

        } catch(IOException ioe) {
          ioe.printStackTrace();
        }

        receiving=false;
      }
    }
  }

  /**
   * Called with a found service: opens a client link to it and starts a new game.
   */
  public final void connectToService(
      ServiceRecord service) {
    l2capClient=new L2capClient(this);
    l2capClient.connect(service,0);
    startNewGame();
  }

  /**
   * Sends only in modes other than 0 and 1, and never while a message is being sent or received.
   * isServer picks l2capClient, otherwise l2capServer. Type -1 leaves network mode before the bytes
   * are sent.
   */
  public final void sendMessage(int type) {
    if(mode!=0&&mode!=1) {
      if(!sending) {
        if(!receiving) {
          sending=true;
          try {
            // The largest message written here is 5 bytes (type plus int), well under the initial
            // capacity of 60.
            ByteArrayOutputStream bo=new ByteArrayOutputStream(
                60);
            DataOutputStream od=new DataOutputStream(bo);

            // Wire format: one type byte, then the key as a 4-byte big-endian int for type 1, the
            // byte 5 for types 0 and 5, a true boolean for type 3, and nothing for -1.
            od.writeByte(type);
            switch(type) {
              case 1:
                od.writeInt(key);
                break;
              case 5:
                od.writeByte(5);
                break;
              case 0:
                od.writeByte(5);
                break;
              case 3:
                od.writeBoolean(true);
                break;
              case -1:
                connected=false;
                mode=0;
                break;
            }

            byte[] data=bo.toByteArray();
            if(isServer) {
              l2capClient.send(data);
            } else {
              l2capServer.send(data);
            }
            bo.close();
          } catch(IOException e) {
            System.out.println("Error on Sending data");
          }

          if(type==-1) {
            isServer=false;
          }
          sending=false;
        }
      }
    }
  }

  /**
   * Returns to the first lobby stage. It ends any open link, closes every Bluetooth helper, builds
   * the lobby art and buttons on first use and shows screen 10.
   */
  public final void enterBluetoothMode(byte mode) {

    // The peer of an open connection is told with type 3 unless this is already the lobby screen.
    // The device search, the links and an offered service are closed whether or not a phone
    // connected.
    if(connected) {
      connected=false;
      if(screen!=10) {
        sendMessage(3);
        try {
          Thread.sleep(50);
        } catch(Exception e) {
        }
      }
    }
    if(deviceFinder!=null) {
      deviceFinder.close();
    }
    if(l2capClient!=null) {
      l2capClient.close();
    }
    if(l2capServer!=null) {
      l2capServer.close();
    }
    isServer=false;

    // join serves as the first-use check for all of the lobby images and buttons.
    if(join==null) {

      try {
        phoneImage=Image.createImage(
            "/res/new_phone.png");
        bluetoothImage=Image.createImage(
            "/res/bluetooth.png");
        Image
            .createImage("/res/playWithFriend.png");

      }

      catch(Exception e) {
      }
      join=new Button(305,280,
          "/res/join0.png","/res/join1.png");
      new_=new Button(442,join.y,
          "/res/new0.png","/res/new1.png");
      cancel=new Button(381,join.y+5,
          "/res/cancel0.png","/res/cancel1.png");

      // Row template 200 by 40, centered on the canvas, with two colors. listItemSelected copies
      // its size and colors to hit-test the rows.
      listItem=new Button((w-200)>>1,join.y,200,40,
          0x445878,0x424142);
      listItem.textColor=0xffffff;
      listItemSelected=new Button(listItem.x,listItem.y,
          listItem.width,listItem.height,listItem.colors[0],
          listItem.colors[1]);
      listItemSelected.textColor=listItem.textColor;
    }

    if(home==null) {
      home=new Button(w-48,0,
          "/res/menu/homeIcon0.png",
          "/res/menu/homeIcon1.png");
    }
    // Clears the selection and shows stage 0 of the lobby.
    selection=-1;
    System.out.println("resetBlueToothMode");
    screen=10;
    btStage=0;
  }

  /**
   * True when the box at x1,y1 of size w1 by h1 overlaps a 3 by 3 box at x2,y2, which matches the
   * 3,3 every caller passes. Boxes that only touch at an edge do not count.
   */
  private static boolean overlaps(int x1,int y1,int w1,int h1,int x2,int y2,int w2,int h2) {
    if(x1+w1>x2&&x1<x2+3&&y1+h1>y2&&y1<y2+3) {
      return true;
    } else return false;
  }

  /**
   * Returns a value from start up to end - 1, so (13, 15) yields 13 or 14. end must exceed start;
   * equal values divide by zero.
   */
  private int randomInRange( int start, int end )
  {
  	return  start + Math.abs( rnd.nextInt() ) % (end - start);
  }

    // fixed-point sine, scaled by 16384
    private static int sinFixed(int angle)
    {
    	// Folds any angle into 0 through 360: -225 % 360 is -225, and adding 360 gives 135.
    	// Exactly 360 stays as it is and reads sin[0].
    	if(angle < 0)
    		angle = angle % 360 + 360;
    	else if(angle > 360)
    		angle %= 360;
    	int sin_value;
    	// Quarter-wave lookup: 135 reads sin[45], 200 gives -sin[20], and 300 gives -sin[60].
    	if(angle < 91)
    		sin_value = sin[angle];
    	else
    	if(angle < 181)
    		sin_value = sin[180 - angle];
    	else
    	if(angle < 271)
    		sin_value = -sin[angle - 180];
    	else
    		sin_value = -sin[360 - angle];  
    	return sin_value;
    }
    /**
     * Returns the direction from a to b in whole degrees from 0 to 360, with y growing downward,
     * so upward directions land in 181 to 359. It divides the smaller delta by the larger one,
     * scaled by 1024, and finds the arctangent by scanning atanTable from a coarse start. The
     * signs of the deltas then map it to the right octant.
     */
    private static int findAngle(int a_x, int a_y, int b_x, int b_y) {
    	int deltaX = Math.abs(b_x - a_x);
    	int deltaY = Math.abs(b_y - a_y);
    	int ratio;
    	// Equal points and horizontal lines give ratio 0. A vertical line also gives 0, which
    	// becomes 90 straight down or 270 straight up. Equal deltas give 1024, which is 45
    	// degrees.
    	if(deltaX == 0 || deltaY == 0)
    		ratio = 0;
    	else
    	if(deltaX >= deltaY)
    		ratio = (deltaY << 10) / deltaX;
    	else
    		ratio = (deltaX << 10) / deltaY;
    	int base_angle;
    	switch(ratio) {
    	case 0:
    		base_angle = 0;
    		break;

    	case 1024: 
    		base_angle = 45;
    		break;

    	default:
	    	if(ratio < 181)
	    		base_angle = 1;
	    	else
	    	if(ratio < 353)
	    		base_angle = 10;
	    	else
	    	if(ratio < 544)
	    		base_angle = 19;
	    	else
	    	if(ratio < 772)
	    		base_angle = 28;
	    	else
	    		base_angle = 37;
	    	// The scan stops at the first entry not below ratio. For a(0,0) to b(100,-50), ratio
	    	// is 51200 / 100 = 512, the scan starts at 19 and stops at 27 (entry 522). Because b
	    	// is higher, the result is 360 - 27 = 333.
	    	for(; ratio > atanTable[base_angle]; base_angle++);
    		break;
    	}
    	int angle;
    	if(deltaX >= deltaY)
    		angle = base_angle;
    	else
    		angle = 90 - base_angle;
    	if(b_x < a_x)
    		angle = 180 - angle;
    	if(b_y < a_y)
    		angle = 360 - angle;
    	return angle;
    }
    /**
     * Returns the a-to-b distance along the given angle by dividing the larger axis delta by the
     * matching fixed-point sine or cosine; the << 14 cancels the 16384 scale. Angles from 45 to
     * 134 and from 225 to 314 use y and the sine, and the rest use x and the cosine. For example,
     * angle 333 with dx 100 uses sin[63] = 14598, and (100 << 14) / 14598 = 112, against a true
     * length near 111.8.
     */
    private static int findPower(int a_x, int a_y, int b_x, int b_y, int angle) {
    	int quadrant = (angle + 45) % 360 / 90;
    	if(quadrant != 0 && quadrant != 2) {
    		return Math.abs((b_y - a_y << 14) / (sinFixed(angle) == 0 ? 1 : sinFixed(angle)));
    	}
    	return Math.abs((b_x - a_x << 14) / (sinFixed(90 - angle) == 0 ? 1 : sinFixed(90 - angle)));
    }
}
