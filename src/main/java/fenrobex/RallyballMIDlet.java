/*
 * Starts the game, switches between the title screen and the game canvas, and holds the settings
 * vaikeustaso, sound and vibra. The constructor reads these from the "options" record store as
 * three text records, and tallennaoptiot writes them back. startApp picks the screen from alkoi:
 * true builds a TitleCanvas and false builds a RallyballCanvas with the current settings. When a
 * game ends, paaseekolistalle checks the result against ProgressStore and saves it if better. It
 * then sets REC and alkoi so that the next startApp shows the title screen with the record.
 */
package fenrobex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class RallyballMIDlet extends MIDlet {
// vaikeustaso - vaikeustaso, valitetaan RallyballCanvas-luokalle
// sound, vibra - onko aani/varina paalla, valitetaan RallyballCanvas-luokalle
// alkoi - jos true, startApp() nayttaa alkuruudun (TitleCanvas), muuten pelin
// REC - uusi ennatys tallennettu ProgressStoreen, TitleCanvas nayttaa sen

	private Display display;
    public RallyballCanvas rallyball;
	public TitleCanvas alkukuva;
	private RecordStore optionsStore=null;
	private static final String optionsStoreName="options";
	private ProgressStore progress;
	public boolean alkoi=false;

	public boolean REC=false;
	public byte vaikeustaso;
	public boolean sound,vibra;	
	public boolean apu=true;
	private int counter=0;

	public void pauseApp()
	 {
	 	
	  }

	public void destroyApp(boolean unconditional)
	  {
		
	  }

	 public void quit()
	 {
		 destroyApp(false);
		 notifyDestroyed();
	 }

	/**
	 * Any value other than 2 is incremented, so 1 becomes 2 and 2 wraps back to 1.
	 */
	public void level()
	{
		if (vaikeustaso==2)
		{
			vaikeustaso=1;	
		}
		
		else vaikeustaso++;
	}

	public void sound()
	{
		if (sound==true)
		{
			sound=false;
		}
		else sound=true;
	}

	public void vibra()
	{
		if (vibra==true) vibra=false;
		else vibra=true;
	}

	public void enkat()
	{
		if (progress==null)
		 {
			 // ProgressStore's constructor appends records to its store, so it runs at most once
			 // per MIDlet here and the instance is reused.
			 progress=new ProgressStore(this,2);
		 }

		progress.loadRecords();
		System.gc();

	}

	public void paaseekolistalle(short aika,byte paastiinkentalle)
	{
		if(rallyball!=null) 
		{
			// Drops the game canvas and its timer reference so both can be collected.
			rallyball.timer=null;	
			rallyball=null;
		}
		
		// The stage that is compared and stored is one less than the value passed in; for example,
		// 4 is saved as 3.
		paastiinkentalle--;   //kentan numero

		if (progress==null)
		{
			progress=new ProgressStore(this,2);
		}
		
		alkukuva=null;
	
		if (progress.isBetterResult(paastiinkentalle,aika)==true)
		{
			progress.saveProgress(aika,paastiinkentalle);
			progress.loaded=false;
			// REC makes the next TitleCanvas drawScreen open the results view. enkat refreshes the
			// static result fields it shows.
			REC=true;
			enkat();
			 
		 }
	
		// With alkoi true, the next startApp builds a title screen instead of resuming the game
		// canvas.
		alkoi=true;

	}



    public RallyballMIDlet() 
	{
		display=Display.getDisplay(this);
               
		alkoi=	true;
        	
			//############ AVAA RECORSTORE OPTIOT #############
			try 
			{
				optionsStore=RecordStore.openRecordStore(optionsStoreName,true);
				String str=null;                                             
                byte [] by=null;

				// Any count other than three, including a new empty store, appends the defaults
				// "1", "false" and "false"; in a new store they become records 1, 2 and 3.
				if (optionsStore.getNumRecords()!=3)
				{
					str="1";
                    by=str.getBytes();
                    optionsStore.addRecord(by,0,str.length());
                    str="false";
                    by=str.getBytes();
                    optionsStore.addRecord(by,0,str.length());
                    optionsStore.addRecord(by,0,str.length());
				}

                by=optionsStore.getRecord(1);
                str=new String(by);
                vaikeustaso=(Integer.valueOf(str)).byteValue(); 

				by=optionsStore.getRecord(2);
				// Only the exact text "false" turns the option off; any other content reads as on.
				if (new String(by).equals("false"))
				{
					sound=false;	
				}
				else sound=true;

				by=optionsStore.getRecord(3);
				if (new String(by).equals("false"))
				{
					vibra=false;	
				}
				else vibra=true;

                optionsStore.closeRecordStore();
			}
			catch(Exception e)
			{
				// Any failure ends the MIDlet, including a record 1 that does not parse as a
				// number.
				notifyDestroyed();
			}  //catch
			//############ OPTIOT LADATTU RECORDSTOREISTA ##########
			
	}




    public void tallennaoptiot()
	{
		try 
		{
			optionsStore=RecordStore.openRecordStore(optionsStoreName,true);
			String str=String.valueOf(vaikeustaso);  
        	byte[] b=str.getBytes();
        	// setRecord needs records 1 to 3 to exist; the constructor's defaults create them in a
        	// new store, and a missing ID throws into the catch below.
        	optionsStore.setRecord(1,b,0,str.length());

            if (sound==true)
            {
                str="true";
            }
            else str="false";
            b=str.getBytes();
  			optionsStore.setRecord(2,b,0,str.length());

            if (vibra==true)
            {
                str="true";
            }
            else str="false";
            b=str.getBytes();
  			optionsStore.setRecord(3,b,0,str.length());
            optionsStore.closeRecordStore();
       }

		catch(Exception e)
		{
			notifyDestroyed();
		}  //catch
	System.gc();
	}  //tallennaoptiot

	/**
	 * TitleCanvas also calls this directly to start a game after clearing alkoi. A resume after a
	 * pause shows the running game again; otherwise both canvas fields are nulled first so the old
	 * screen can be collected.
	 */
	public void startApp() 
	{
	  // On a resume with alkoi false and an existing game canvas, only that canvas is shown again,
	  // so the game keeps its state.
	  if (!alkoi && rallyball!=null)
	  {
         Display.getDisplay(this).setCurrent(rallyball);
         return;
	  }
      System.gc();
	  alkukuva=null;
	  rallyball=null;

	  if (alkoi) 
	  {
		 alkukuva=new TitleCanvas(this);
         Display.getDisplay(this).setCurrent(alkukuva);
      } 
	  else
	  {
		rallyball=new RallyballCanvas(this,vaikeustaso, sound,vibra);
        Display.getDisplay(this).setCurrent(rallyball);
	  }
	}

} //midlet
