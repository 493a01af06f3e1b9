/*
 * Shows and keeps an eight-row high-score table whose entries live both in static arrays and in a
 * record store, where slot i is record i+1. The first read opens the store, creates default
 * records if it is empty and loads every row into the arrays, after which the arrays are the
 * source for drawing. A new record first shows a name form; confirming it inserts the score,
 * writes the changed rows back and shows the table with the new row highlighted. Pressing FIRE
 * returns to the menu, and a typed key sequence resets every row.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class HighScore extends Canvas implements CommandListener
{
	private GameMidlet midlet;
	
	private boolean newRecord = false;
	private int newScore;
	private Image barImage;
	/**
	 * Row drawn in red, or -1 for none; set to the slot returned by insertScore.
	 */
	private int highlight = -1;
	
	private Command okCommand = new Command("OK", Command.OK, 1);
	private TextField nameField;
	private Form nameForm;
	
	private String cheatCode = "25327";
	/**
	 * Index of the next expected character in cheatCode.
	 */
	private int cheatPos = 0;
	
	private static short scores[] = new short[8];
	private static String names[] = new String [8];
	private static RecordStore store;
	private static boolean loaded = false;

	public HighScore( GameMidlet midlet, boolean newRecord, int newScore )
	{
		this.midlet = midlet;
		
		// Called only for its side effect: it loads the table on first use so paint has data.
		scoreAt( 1 );

		try
		{
			barImage = Image.createImage("/res/hsbar.png");
		} catch (IOException e)
		{}
		
		addCommand (midlet.menuCommand);
		setCommandListener (midlet);
		
		if( newRecord )
		{
			this.newScore = newScore;
			nameForm = new Form("HIGH SCORE");
			nameField = new TextField( "", "", 6, TextField.ANY);
			nameForm.append( "Enter Your Name" );
			nameForm.append( nameField );
			
			nameForm.addCommand( okCommand );
			nameForm.setCommandListener(this);
		
        			
			midlet.show( nameForm );
		} else {
			midlet.show(this);
		}
		
	}
	
	public final void commandAction (Command c, Displayable d)
	{
		if( c == okCommand )
		{
			// Drops the listener and the form references so a second OK cannot insert the same
			// score again.
			nameForm.setCommandListener( null );
			String name = nameField.getString();
			nameField = null;
			nameForm = null;
			saveScore( name );
		}
		
	}
	
	private final void saveScore( String name )
	{
		// A blank or all-space name is stored as ANONYM; any other name is upper-cased.
		if( name == null || name.trim().equals("") )
		{
			name = "ANONYM";
		} else {
			name = name.toUpperCase();
		}
			
		highlight = insertScore( name, newScore );
		midlet.show( this );
	}
    
	protected final void keyPressed( int keyCode )
    {
		// Key codes are compared with the characters of cheatCode, so each key must report the
		// code of that digit.
		if( keyCode == cheatCode.charAt( cheatPos ) )
		{
			cheatPos++;
			if( cheatPos == cheatCode.length() )
			{
				// secret key sequence clears the table
				cheatPos = 0;
				for( int i = 0; i < 8; i++ )
					setEntry( i, 0, "EMPTY" );
				
				repaint();
			}		
		} else
		{
			// Any wrong key restarts the sequence; only a non-matching FIRE goes back to the menu.
			cheatPos = 0;
			if( getGameAction(keyCode) == FIRE )
				midlet.showMenu();
		}
    }	
	
	protected final void paint( Graphics g )
    {
		int screenWidth = getWidth();
		int screenHeight = getHeight();
		
		// Eight rows 12 pixels apart take 96 pixels, so this centers the table vertically.
		int startItem = (screenHeight-96)/2;
		int blockW = screenWidth/2;
		
		g.setColor( 0x5500 );
		g.fillRect(0, 0, screenWidth, screenHeight );
    	g.setColor( 0x000000 );
    
    	Font font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    	g.setFont( font );
    	
    	// Centers the text inside a 9-pixel bar; a baseline of 5 gives an offset of 2.
    	int txtMarg = (9-font.getBaselinePosition())/2;
    	
    	for( int i=0; i<8; i++ )
    	{
    		g.drawImage(barImage, blockW, startItem+i*12, Graphics.HCENTER | Graphics.TOP );
    		if( i==highlight )
    		{
    			g.setColor( 0xee0000 );
    			g.drawString((names[i]+" "+scores[i]), blockW, startItem+i*12+txtMarg, Graphics.HCENTER | Graphics.TOP );
    			g.setColor( 0x000000 );
    		} else {
    			g.drawString((names[i]+" "+scores[i]), blockW, startItem+i*12+txtMarg, Graphics.HCENTER | Graphics.TOP );    		
    		}
    	}
    	
    }	

	private static void createDefaultRecords()
	{
		ByteArrayOutputStream baos= new ByteArrayOutputStream();
		DataOutputStream dos=new DataOutputStream(baos);
		byte[] record;
	
		try
		{
			try
			{
				dos.writeShort( 0 );
				dos.writeUTF("EMPTY");
				record = baos.toByteArray();
				dos.close();
			}catch (IOException e)
			{
				throw new RecordStoreException();
			}
	
			// Each row gets record ids 1 to 8 in order, the ids that openStore and setEntry
			// expect.
			for ( int i = 0; i < 8; i++ )
			{
				store.addRecord(record, 0, record.length);
			}
		}catch (RecordStoreException e)
		{
			closeStore();
		}
		
    	// Default rows fall from 1000 down to 300, one per slot.
    	for( int i=0; i<8; i++ )
    	{
    		setEntry( i, (10-i)*100, "SYSTEM" );
    	}    	

	}  
	    
	private static final void openStore()
	{
		try
		{
			store = RecordStore.openRecordStore("HighScores", true);
			// The loaded flag makes the arrays read only once; later opens just reopen the store
			// for writing.
			if (!loaded)
			{
				if (store.getNumRecords() == 0)
				{
					createDefaultRecords();
				}
				// preload all scores
				for( int i = 0; i < 8; i++ )
				{
					byte[] rms= store.getRecord(i + 1);
					if (rms != null)
					{
						try
						{
							ByteArrayInputStream bais = new ByteArrayInputStream(rms);
							DataInputStream dis = new DataInputStream (bais);
							
							scores[i] = dis.readShort();
							names[i] = dis.readUTF();
							
							dis.close();
						} catch (IOException e) {}
					}
				}
				loaded = true;
			}
		}catch (RecordStoreException e) {}
	}
	
	private static final void closeStore()
	{
		if (store != null)
		{
			try
			{
				store.closeRecordStore();
			} catch (RecordStoreException e) {}
			store = null;
		}
	}
	
	private static final void setEntry(int rec, int score, String name)
	{
		try
		{
			byte[] record;       // Temp for RMS store
			
			try {
				ByteArrayOutputStream baos= new ByteArrayOutputStream();
				DataOutputStream dos=new DataOutputStream(baos);
			
				dos.writeShort( (short)score );
				dos.writeUTF( name );
				record = baos.toByteArray();
				dos.close();
			}catch (IOException e)
			{
				throw new RecordStoreException();
			}
		
			// With no open store it opens, writes and closes at once; the arrays are updated
			// either way.
			if (store == null)
			{
				openStore();
				store.setRecord(rec+1, record, 0, record.length);
				closeStore();
			} else
			{
				store.setRecord(rec+1, record, 0, record.length);
			}
		} catch (RecordStoreException e) {}
         catch (NullPointerException e)
         {
         }
		
		scores[rec] = (short)score;
		names[rec] = name;
	}    
	
	
	private static final short scoreAt(int rec)
	{
		if (!loaded)
		{
			openStore();
			closeStore();
		}
	
		return scores[rec];
	}
	
	static final int lowestScore()
	{
		return scoreAt(7);
	}
	
	private static final int insertScore( String name, int score)
   {
	   int k;
	   // The new score replaces the lowest row, then bubbles upward while it is strictly greater
	   // than the row above, so a tie ranks below existing entries.
	   names[7] = name;
	   scores[7] = (short)score;
	   
	   short tmp;
	   String tmps;
	   for( k = 7; k > 0; k-- )
	   {
		   if( scores[k] > scores[k-1] )
		   {
			   tmp = scores[k-1];
			   tmps = names[k-1];
			   
			   scores[k-1] = scores[k];
			   names[k-1] = names[k];
	
			   scores[k] = tmp;
			   names[k] = tmps;
			   
			   // Each displaced entry is written back to its new slot as it moves down.
			   setEntry( k, tmp, tmps );
			   
		   } else
		   {
			   break;
		   }
	   }
	   // Writes the new entry's final slot. With defaults 1000 to 300, inserting 850 stops at k=2
	   // and returns 2.
	   setEntry( k, scores[k], names[k] );
	   return k;
   }

}
