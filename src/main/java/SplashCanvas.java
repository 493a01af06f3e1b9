/*
 * Shows a splash screen whose background thread slides the title to the center, then blinks START
 * every half second. Any key press sets started, which ends the thread's loops and opens the menu
 * once.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas implements Runnable 
{
	private GameMidlet midlet;
	private Image logo;
	private int textX = 0;
	private boolean blink = false; 
	private boolean started = false;
	
	public SplashCanvas( GameMidlet midlet )
	{
		this.midlet = midlet;
		try
		{
			logo = Image.createImage("/res/splash.png");
		} catch( IOException e )
		{}
		
		(new Thread( this )).start();
	}
	
    protected final void paint( Graphics g )
    {
    	int screenWidth = getWidth();
    	int screenHeight = getHeight();
    	
    	g.setColor( 0xffffff );
    	g.fillRect(0, 0, screenWidth, screenHeight );
    	
    	g.drawImage( logo, screenWidth/2, screenHeight/2, Graphics.VCENTER | Graphics.HCENTER );
    	g.setColor( 0x90 ); 
    	
    	g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM) );
    	g.setColor( 0x7000 );
    	g.drawString( "CRAZY CAST", textX, screenHeight/2-logo.getHeight()/2, Graphics.HCENTER | Graphics.BOTTOM ); 
    	
    	g.setColor( 0xaa );
    	if( blink ) g.drawString( "START", screenWidth/2, screenHeight/2+logo.getHeight()/2, Graphics.HCENTER | Graphics.TOP );
    		
    	
    }
    
    protected final void keyPressed( int keyCode )
    {
    	start();
    	
    }
    
    private void start()
    {
		// The started flag ensures showMenu runs only once, however many keys are pressed.
		if( !started )
		{
			started = true;
			midlet.showMenu();
		}
    	
    }
    
    public final void run()
    {
    	int screenWidth = getWidth();
    	int x = screenWidth/2;
    	int step = 1;
    	
    	textX = 0; 
    	
    	while( textX < x && !started )
    	{
    		repaint();
    		try
    		{
    			Thread.sleep( 30 );
    		}catch( InterruptedException e ) {}
    		// The step grows each frame, so textX goes 1, 3, 6, 10 and the title speeds up.
    		textX = textX+step++;
    	}
    	
    	// Snaps the title exactly to the center, since the last step may overshoot.
    	textX = x;
		repaint();

		while( !started )
    	{
    		blink = !blink;
        	repaint();
    		try
    		{
    			Thread.sleep( 500 );
    		}catch( InterruptedException e ) {}
    	}
    	
    }
}
