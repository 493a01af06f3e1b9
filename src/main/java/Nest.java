import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Nest
{
	static Random random = new Random();
	static Image nestImage;
	
	int x;
	int y;
	int sway;
	int swayStep = 0;
	int speed = 0;
	int turnTimer = 0;
	private GameCanvas canvas;
	Nest prev;
	Nest next;
	
	int special;
	int specialTimer;
	boolean keepSpecial = false;
	
	Egg egg;
	int spacing;
	
	private static boolean imageLoaded = false;
	
	public Nest( GameCanvas canvas, int x, int y)
	{
		loadImage();
		
		this.canvas = canvas;
		this.x = x;
		this.y = y;
	}

	final void reset()
	{
		configureRandom();
		swayStep = 0;
		turnTimer = 0;
	}
	
	static final int randomInt( int limit )
	{
		return Math.abs( random.nextInt() ) % limit;
	}
	
	private final void configureRandom()
	{
		configure( randomInt( 14 ) );
	}
	
	private final void configure( int kind )
	{
		/* Kind:
		 * 
		 * 0-1	standing
		 * 	02-07 step
		 * 	08-09 turn
		 * 10-11 sway
		 * 12-13 drop behind previous
		 */
		
		if( randomInt(5) == 0 )
		{ // 1 in 5 have egg
			// A set keepSpecial keeps the current special egg for one reconfiguration.
			if( keepSpecial )
			{
				keepSpecial = false;
			} else {
				special = randomInt(4)+1;
				specialTimer = 0;
			}
		} else {
			special = 0;
		}
		
		// Requires the canvas to be wider than the image, since randomInt needs a positive limit.
		x = randomInt( canvas.getWidth()-imageWidth() );
		turnTimer = 0;
		swayStep = 0;
		sway = 0;
		
		// prev must be linked before reset, configure or scroll run.
		if( kind < 2 )
		{
			// standing nest (well, maybe a little moving)
			speed = 0;
			if( prev.speed == 0 )
				x = prev.x;					// one on top of other
		} else if( kind < 8 )
		{
			// moving nest
			speed = (kind)-4;
			if( speed == 0 ) speed = -3;		// no standing nests here
		} else if( kind < 10 )
		{
			// turning nest
			speed = (kind-8)*4-2;				// at least speed of 2 otherwise always stays
			turnTimer = -5;						// time to next accel change
		} else if( kind < 12 )
		{
			// swaying nest
			speed = randomInt(6)-3;				// random speed
			if( speed == 0 ) speed = 3;			// no likes zero speed
			if( prev.swayStep == 0 && prev.speed != 0 )
			{
				// Kind 10 gives -1 and kind 11 gives 1, but only when the previous nest moves
				// without swaying.
				swayStep = (kind-10)*2-1;
			}
		} else if( kind < 14 )
		{
			// drop behind nest
			x = prev.x;
			speed = prev.speed;
			turnTimer = prev.turnTimer;
		}
		
		// Speed 3 gives 20, a turning nest gives 25, and swaying adds 15.
		spacing = Math.abs(speed)*5+5;
		if( turnTimer != 0 ) spacing = 25;
		if( swayStep != 0 ) spacing += 15; 
	}
	
	static final void loadImage()
	{
		if( imageLoaded ) return;
		// Set before loading, so a failed load is not retried.
		imageLoaded = true;
		
		try
		{
			nestImage = Image.createImage("/res/nest.png");
		} catch (IOException e)
		{}
	}
	
	protected final void link( Nest prev, Nest next )
	{
		this.prev = prev;
		this.next = next;
	}
	
	static final int imageWidth()
	{
		return nestImage.getWidth();
	}
	
	static final int imageHeight()
	{
		return nestImage.getHeight();
	}
	
	final void update()
	{
		if( special != 0 )
		{
			specialTimer++;
			// Each special egg type lasts 97 updates, cycling 1 to 4.
			if( specialTimer == 13*7+6 )
			{
				specialTimer = 0;
				special++;
				if( special > 4 ) special = 1;
			}
		}
		
		// Speed magnitude alternates between 1 and 3 in steps every 5 updates, so a turning nest
		// never stops and keeps its direction except at wall bounces.
		if( turnTimer > 0 )
		{
			turnTimer--;
			if( turnTimer == 0 )
			{
				if( speed > 0 )
				{
					speed++;
				} else {
					speed--;
				}
				turnTimer = 5;
				if( Math.abs(speed) == 3 )
				{
					// has turned back
					turnTimer = -turnTimer;
				}
			}
		} else if( turnTimer < 0 )
		{
			turnTimer++;
			if( turnTimer == 0 )
			{
				if( speed > 0 )
				{
					speed--;
				} else {
					speed++;
				}
				turnTimer = -5;
				if( Math.abs(speed) == 1 )
				{
					// has turned back
					turnTimer = -turnTimer;
				}
				
			}
		}
		
		x += speed;
		if( (speed > 0) && (x > canvas.getWidth()-imageWidth() ) )
		{
			speed = -speed;
			x = canvas.getWidth()-imageWidth();
		} else if( (speed < 0) && (x < 0) )
		{
			speed = -speed;
			x = 0;
		}
		
		sway += swayStep;
		// With step 1, sway stays within -11 to 11.
		if( swayStep > 0 && sway > 10 )
		{
			swayStep = -swayStep;
		} else if( swayStep < 0 && sway < -10 )
		{
			swayStep = -swayStep;
		}
		
	}
	
	final void draw(Graphics g)
	{
		g.drawImage( nestImage, x, y+sway, Graphics.LEFT | Graphics.BOTTOM );
		
		if( special != 0 )
		{
			egg.drawOnNest( g, this );
		}
		
	}
	
	final void scroll()
	{
		y += 5;
		// y is the bottom edge, so the nest is recycled once fully below the screen, 40 px above
		// prev.
		if( y-imageHeight() > canvas.getHeight() )
		{
			configureRandom();
			y = prev.y-40;
		}
	}
}
