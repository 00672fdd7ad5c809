/*
 * Keeps the player's best result in a record store as two decimal-text records: record 1 holds a
 * time in tenths of a second and record 2 holds a stage number. Each method opens the store, reads
 * or rewrites these records, and closes it again, so no handle stays open between calls.
 * isBetterResult compares a new result with the stored one, and saveProgress overwrites both
 * records. loadRecords splits the stored time into static fields that the title screen reads. A
 * RecordStoreException ends the MIDlet through notifyDestroyed.
 */
package fenrobex;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ProgressStore {
	private RallyballMIDlet midlet;
	public RecordStore store=null;
	public String storeName="Enkat"; 
	public boolean loaded=false;
	private int mode;

	/**
	 * These are static so other classes can read the last loaded result without holding this
	 * object; only loadRecords sets them.
	 */
	public static short minutes=0;
	public static short seconds=0;
	public static short tenths=0;
    public static byte stage=0;
	
	public short[] times=new short[2]; 
	public byte[] stages=new byte[2];
	byte[] timeBytes=null;
	byte[] stageBytes=null;

	public ProgressStore(RallyballMIDlet midlet,int mode) {

	this.midlet=midlet;
	this.mode=mode;
	System.gc();

	try {
		// Each construction appends two more "0" records. In a new store these get IDs 1 and 2,
		// the only IDs the other methods read and write.
		store=RecordStore.openRecordStore(storeName,true);
		String str="0";
		byte[] b=str.getBytes();	
		store.addRecord(b,0,str.length());
		store.addRecord(b,0,str.length());

		store.closeRecordStore();
		}

	catch(RecordStoreException e)
    {
        midlet.notifyDestroyed();	
    }  //catch

	}  //ProgressStore

	public void deleteStore() 
	{
		try 
		{
			RecordStore.deleteRecordStore(storeName);
		}
		catch (RecordStoreException e) 
		{
			midlet.notifyDestroyed();	
		}  //catch
		
	}  //deleteStore

	public void saveProgress(int selectedAika,int paastiinkentalle)
	{
		byte[] by=null;
		String str="";

		try
		{
			store=RecordStore.openRecordStore(storeName,true); //luo jos ei ole olemassa
		
			by=store.getRecord(2);
			str=new String(by);
			int stage=(Integer.valueOf(str)).intValue();
			loaded=true;

			str=String.valueOf(paastiinkentalle);
			by=str.getBytes();
			// The character count is passed as the byte length, which matches because decimal
			// digits and a minus sign encode as one byte each.
			store.setRecord(2,by,0,str.length());
			store.closeRecordStore();

			store=RecordStore.openRecordStore(storeName,true);
			 
			by=store.getRecord(1);                                                   
			str=new String(by);
			int aika=(Integer.valueOf(str)).intValue();
			loaded=true;

			str=String.valueOf(selectedAika);
			by=str.getBytes();
			store.setRecord(1,by,0,str.length());
			store.closeRecordStore();

		}  //try

		catch(RecordStoreException e)
		{
			midlet.notifyDestroyed();
		}
	}	//saveProgress
		

	public String loadRecords()
	{
		String str="";

		try
		{	
			store=RecordStore.openRecordStore(storeName,true);

            String tStr="";
	
			timeBytes=store.getRecord(1);      //aika
			tStr=new String(timeBytes,0,timeBytes.length);
			times[1]=(Integer.valueOf(tStr)).shortValue();
			// Example: a stored 1234 gives minutes 1234/600 = 2 and a remainder of 34, which
			// splits into seconds 3 and tenths 4.
			minutes = (short)(times[1] / 600); 
        	seconds = (short)((times[1] % 600) / 10);
        	tenths = (short)((times[1] % 600) % 10);

			stageBytes=store.getRecord(2); 	//levelin numero
			tStr=new String(stageBytes,0,stageBytes.length);
			stages[1]=(Integer.valueOf(tStr)).byteValue();
			stage=stages[1];
	
			store.closeRecordStore();
		} 

		catch(RecordStoreException e) 
        {
			midlet.notifyDestroyed();	
        }

		 System.gc();
		 // Always returns the empty string; the result reaches callers only through the fields set
		 // above.
		 return str;
		
	}	//loadRecords


	public boolean isBetterResult(byte paastiinkentalle,int selectedAika)
	{
		int intStage=0;
		int levelStage=paastiinkentalle;

		try 
		{ 
			store=RecordStore.openRecordStore(storeName,true);

			byte[] b=store.getRecord(2);                                                    
         	String tstr=new String(b);
         	intStage=Integer.valueOf(tstr).intValue();                                                 
			store.closeRecordStore();
		}

		catch (RecordStoreException e)
		{
			midlet.notifyDestroyed();
		}
		
		// A lower stage than the stored one never beats it and a higher one always does; only an
		// equal stage falls through to the time comparison.
		if (levelStage<intStage)
		{
			return false;	
		}

		
		if (levelStage>intStage) //uusi
		{
			return true;
		}

		
		if (levelStage==intStage)  //tulos
		{
			intStage=0;				//kentan aika

			
			try 
			{
				store=RecordStore.openRecordStore(storeName,true);
				byte[] b=store.getRecord(1);                                                 
         		String tstr=new String(b);
         		intStage=Integer.valueOf(tstr).intValue();
				store.closeRecordStore();
		    }

		    catch (RecordStoreException e)
		    {
		    	midlet.notifyDestroyed();
			} //catch



		// A tie does not count. With stage 3 stored at 900 tenths, a new time of 850 returns true
		// and 900 returns false. If the read failed, intStage stays 0 and no non-negative time
		// beats it.
		if (selectedAika<intStage)
			{
				return true;	
			} //sis if

		} //ulompi if

		return false;
		
	} //boolean-metodi


}  //ProgressStore-class
