/*
 * MIDlet entry point that keeps one shared ArtilleryCanvas in a static field and stores the high
 * score in a record store named "SCORE". The framework calls startApp, which only builds an AdView
 * with this midlet and a settings table. The GameCanvas callbacks constructorMainApp, startMainApp
 * and resumeMainApp each create the canvas if it is still null, and the first two also set
 * display. startMainApp then makes the canvas current and loads the score. Each score record holds
 * one int written with DataOutputStream, so it is four bytes.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.AdView;
import unnamed.GameCanvas;

public class EarthMidlet extends MIDlet 
implements GameCanvas {
    /**
     * Volatile and static, so every path that creates it, and the static helpers, see the same
     * canvas. Whichever main-app callback runs first builds it; the others reuse it.
     */
    public  static volatile ArtilleryCanvas canvas;
    Display display;
    private int highScore;
    /**
     * quitApp and staticPauseApp dereference this, so the constructor must have run before either
     * is called.
     */
    static      EarthMidlet instance;
    public Displayable vservDisplayable;
    public void startApp()
    {
        final Hashtable tab = new Hashtable();
        tab.put("zoneId","YOUR_APP_ID");
        tab.put("showAt","start");
        new AdView(this,tab);
    }
    // Shows a fullscreen ad: 0 at start, 1 mid, 2 at end
    public void showFullScreenVservAd(int adStart)
    {
    	// This table is the same as the one startApp builds, plus title, category and
    	// viewMandatory; only showAt changes with adStart.
    	final Hashtable tab = new Hashtable();
        tab.put("adTitle", "Advt");
        tab.put("appId", "YOUR_APP_ID");
        tab.put("categoryId", "30");
        tab.put("viewMandatory", "false");
       
        // Values other than 0, 1 and 2 match no case, so the table is passed on with no showAt
        // entry.
        switch(adStart)
        {
            case (0) :
                tab.put("showAt", "start");
                break;
            case (1) :
                tab.put("showAt", "mid");
                break;
            case (2) :
                tab.put("showAt", "end");
                break;
        }
        new AdView(this,tab);  
    }
 public void showInnerActiveFullScreenAd()
 {
  System.out.println("IADView.displayInterstitialAd()");
 }
   
 

 public EarthMidlet()
 {
  
  instance = this;
 }

 public void pauseApp() {}
 public void destroyApp(boolean unconditional) {}
 /**
  * destroyApp is empty here, so exit only builds the end-position ad view; notifyDestroyed is
  * called only by quitApp.
  */
 public void exit()
 {
	 final Hashtable tab = new Hashtable();
     tab.put("zoneId","YOUR_APP_ID");
     tab.put("showAt","end");
     new AdView(this,tab);
     destroyApp(true);
     }

 public static void quitApp()
 {
  try
  {
   instance.destroyApp(true);
   // Any exception from destroyApp or notifyDestroyed is caught and printed.
   instance.notifyDestroyed();
  } catch(Exception ex) {ex.printStackTrace();}
 }

 public static void staticPauseApp()
 {
  instance.pauseApp();
 }


	public void inneractiveOnReceiveAd() {
		System.out.println("inneractive sample application - inneractiveOnReceiveAd event occurs");
	}
	public void inneractiveOnFailedToReceiveAd() {
		System.out.println("inneractive sample application - inneractiveOnFailedToReceiveAd event occurs");
	}
	public void inneractiveOnClickAd() {
		System.out.println("inneractive sample application - inneractiveOnClickAd event occurs");
	}
	public void inneractiveOnSkipAd() {
		System.out.println("inneractive sample application - inneractiveOnSkipAd event occurs");
	}
	public void inneractiveOnReceiveDefaultAd() {
		System.out.println("inneractive sample application - inneractiveOnReceiveDefaultAd event occurs");
	}

	
	/**
	 * Builds the canvas and sets display but shows nothing; startMainApp is the callback that
	 * makes the canvas current.
	 */
	public void constructorMainApp()
	 {
	  if(canvas==null)
	  {
	   canvas = new ArtilleryCanvas(this);
	  }
	  display=Display.getDisplay(instance);
	 }
	  //--------------startMainApp()---------------------------------------
	  public void startMainApp()
	  {
		  if(canvas==null)
		  {
			  canvas = new ArtilleryCanvas(instance);	  
		  }
		  display=Display.getDisplay(instance);
		  display.setCurrent(canvas);	
		  // The score is read only after the canvas has been made current.
		  getHighScores();
	  }
	  //------------resumeMainApp()---------------------------------------------
	  public void resumeMainApp()
	  {
	   if(canvas==null)
	   {
	   canvas=new ArtilleryCanvas(this);
	   }
	   // This shows vservDisplayable, not the canvas, so that field has to be set before this is
	   // called. Setting the displayable that is already current would still hide and show it in
	   // MicroEmulator, and a hidden canvas pauses the round to the menu.
	   if (Display.getDisplay(this).getCurrent() != vservDisplayable)
	   Display.getDisplay(this).setCurrent(vservDisplayable);
	  }
	  //--------------vibrate()--------------------------------------------------
	  public void vibrate()
	  {
		  // Reads canvas.menu, so this needs the canvas and its menu to exist; the 300 ms pulse
		  // runs only while the menu's vibrate flag is on.
		  if (canvas.menu.vibrateOn)
		  {
		try
			{
				display.vibrate(300);
			}
			catch(Exception e)
			{
				display.vibrate(300);
			}
		  }
	  }
	  //-------------getHighScores()----------------------------------------------
	  public void getHighScores()
	  {
		try
		{
			// Passing true creates the store if it is missing.
			RecordStore rs = RecordStore.openRecordStore("SCORE",true);
			// A new store is given one record holding 0, so it has record id 1 for later setRecord
			// calls.
			if(rs.getNumRecords() == 0)
			{
				ByteArrayOutputStream bStore = new ByteArrayOutputStream(60);
				DataOutputStream store = new DataOutputStream(bStore);
				store.writeInt(0);
				store.flush();
				store.close();
				byte[] info = bStore.toByteArray();
				bStore.close();
				rs.addRecord(info,0,info.length);
			}
			else
			{
				int recStoreSize = rs.getNextRecordID() - 1; // id of the last record
				// Reads ids from last to first, so highScore ends up holding record 1. Example:
				// records 1 to 3 give a next id of 4, so i runs 3, 2, 1. Any exception is
				// swallowed and highScore keeps whatever was last read.
				for(int i = recStoreSize; i >0; i--)
				{
					byte[] b = rs.getRecord(i);
					ByteArrayInputStream bais = new ByteArrayInputStream(b,0,b.length);
					DataInputStream inStream = new DataInputStream(bais);
					highScore = inStream.readInt();
					inStream.close();
				}
			}
			rs.closeRecordStore();
		}
		catch(Exception e)
		{}
	  }
	//-----------resetHighScore()---------------------------------------------------------------
	  public void resetHighScore()
	  {
		try
		{
			RecordStore rs = RecordStore.openRecordStore("SCORE",true);
			ByteArrayOutputStream bStore = new ByteArrayOutputStream(60);
			DataOutputStream store = new DataOutputStream(bStore);
			// The in-memory score is zeroed before the write, so it reads 0 even if setRecord on
			// id 1 fails and the exception is swallowed.
			highScore = 0;
			store.writeInt(0);
			store.flush();
			store.close();
			byte[] info = bStore.toByteArray();
			bStore.close();
			rs.setRecord(1,info,0,info.length);
			rs.closeRecordStore();
		}
		catch(Exception e)
		{}
	  }
	//---------setHighScore()---------------------------------------------------------
	  public void setHighScore(int score)

	  {
		try
		{
			// The new score is stored in memory and on disk without being compared to the old one.
			highScore = score;
			RecordStore rs = RecordStore.openRecordStore("SCORE",true);
			// The score goes into those of ids 1 to 5 that the store holds.
			for(int i = 1; i < 6 && i < rs.getNextRecordID(); i++)
			{
				// Example: a store whose only record has id 1 has a next id of 2, so only id 1 is
				// rewritten. A store with no records has a next id of 1, so nothing is written.
				ByteArrayOutputStream bStore = new ByteArrayOutputStream(60);
				DataOutputStream store = new DataOutputStream(bStore);
				store.writeInt(highScore);
				store.flush();
				store.close();
				byte[] info = bStore.toByteArray();
				bStore.close();
				rs.setRecord(i,info,0,info.length);
			}
			rs.closeRecordStore();
		}
		catch(Exception e)
		{}
	  }
	 
}
