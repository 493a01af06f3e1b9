/*
 * Models the player's egg as it sits on one nest of a circular linked list, is launched toward the
 * next nest, and flies up on a slowing arc and then falls. GameCanvas calls update every tick.
 * update reports a landing on the top nest, which starts the scroll, and GameCanvas then calls
 * advanceNest each tick until the nests are restacked. Landing and failing share land(), which
 * snaps the egg to its nest and manages the special type and its charges. Special types 1 to 4
 * change the flight, the hit tolerance and the drawing.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Egg
{
	static Image eggImage;
	
	static int startLives = 6;
	/**
	 * Counts down from startLives. The first update spends one, so play starts with one fewer than
	 * startLives.
	 */
	int lives = startLives;
	
	private int eggX, eggY;
	private int frame = 0;
	
	Nest currentNest, top;
	boolean onNest = true;
	
	private boolean aboveTarget = false;
	private int phase = 0;
	
	boolean missed = false;
	
	private GameCanvas canvas;
	
	public Egg(GameCanvas canvas)
	{
		loadImage();
		this.canvas = canvas;
	}
	
	final void reset()
	{
		lives = startLives;
		frame = 0;
		onNest = true;
		aboveTarget = false;
		phase = 0;
		missed = false;
		alive = true;
		explodeFrame = -1;
		score = 0;
		currentNest = top.next;
		syncPosition();
	}
	
	private static boolean loaded = false;
	private static final void loadImage()
	{
		if (loaded)
			return;
		loaded = true;
		
		try
		{
			eggImage = Image.createImage("/res/eggs.png");
		}
		catch (IOException ex) { }
	}
	
	final boolean update()
	{
		// first update: spend a life and start the ring animation
		if (lives == startLives)
		{
			lives--;
			explodeFrame = 0;
		}
		else if (onNest)
		{
			syncPosition();
		}
		else
		{
			// Positive while the egg's bottom is more than a nest height above the target nest's
			// top, that is, while the egg is still above its landing line.
			int delta = currentNest.y + currentNest.sway - Nest.imageHeight() - eggY - 12;
			if (delta > 0)
			{
				aboveTarget = true;
				missed = false;
			}
			
			// A hit requires the egg to have been above the target and now be up to 20 px below
			// that line, so the egg only lands while coming down onto the nest.
			if (aboveTarget && delta < 0 && delta > -20)
			{
				// Distance from the egg's centered resting spot. Special 4 allows 16 px; all other
				// types allow 4 px.
				if (Math.abs(eggX - currentNest.x + (12 - Nest.imageWidth()) / 2) <=
						(special == 4 ? 16 : 4))// hit the target
				{
					if (!canvas.cheatUnlocked)
						if (jumped)
							score += (currentNest.spacing + currentNest.next.spacing) * 2;
						else
							score += currentNest.spacing + currentNest.prev.spacing;
					land();
					
					canJump = false;
					canvas.playHitSound();						
					return currentNest == top;
				}
				else
				{
					aboveTarget = false;
					missed = true;
				}
					
			}
			
			//different types of eggs move differently
			if (special == 1 && phase < 9)// teleporter
			{
				// Skips the climb. At phase 9 the rise (9 - phase) * 8 / 7 is zero, so the egg
				// hangs 48 px higher and then falls.
				phase = 9;
				eggY -= 48;
			}
			
			if (special == 2)// tracer
			{
				int delta2 = currentNest.x + (Nest.imageWidth() - 12) / 2 - eggX;
				if (Math.abs(delta2) > 3)
					eggX += (Math.abs(delta2) * 3) / delta2;
				else
					eggX += delta2;
				eggY -= (9 - phase) * 8 / 7;
				frame = phase % 8;
				phase++;				
			}
			else
			{
				// The rise shrinks each tick: phase 0 moves 72 / 7 = 10 px up, phase 9 moves 0 px,
				// and from phase 10 the value is negative, so the egg falls faster each tick.
				eggY -= (9 - phase) * 8 / 7;
				frame = phase % 8;
				phase++;
			}
			
			if (eggY > canvas.getHeight() + 30) // failed
			{
				// Steps back one nest per launch in this flight, so two after a mid-air jump.
				if (jumped)
					currentNest = currentNest.prev.prev;
				else
					currentNest = currentNest.prev;
				if (lives <= 0)// game over
				{
					alive = false;
					canvas.showGameOver();
				}				
				else
				{
					lives--;
					special = 0;
					explodeFrame = 0;
				}
				land();
								
				return false;				
			}
			
			// While missed is set, GameCanvas paints the egg over the nests. It is cleared again
			// whenever the egg is back above the target.
			if (phase == 2)
				missed = true;
		}
		
		return false;
	}
	boolean jumped = false;
	boolean canJump = true;
	
	final void cast()
	{
		if (explodeFrame >= 0)
			return;
				
		if (!onNest)
		{
			// A special-3 egg may launch once more in the air, toward the following nest. canJump
			// is cleared by a hit and restored by advanceNest.
			if (special == 3 && !jumped && canJump)
			{
				jumped = true;
				launch();
			}
		}
		else
		{
			launch();
			jumped = false;
		}
	}
	
	private void launch()
	{
		launchY = eggY;
		currentNest = currentNest.next;
		aboveTarget = false;
		phase = 0;
		frame = 1;
		onNest = false;
	}

	private int launchY;
	
	private final void land()
	{
		missed = false;
		frame = 0;
		syncPosition();
		
		if (currentNest.special != 0)// new upgrade
		{
			special = currentNest.special;
			charges = 3;				
			currentNest.special = 0;
		}
		else
		{
			// A pickup grants 3 charges. Later landings find 3, 2, 1 and then 0, and the landing
			// that finds 0 drops the special, so the special lasts three more landings.
			if ((charges--) == 0)
				special = 0;
		}
		
		if (canvas.cheatUnlocked && defaultSpecial != 0)
			special = defaultSpecial;
		
		onNest = true;
	}

	boolean alive = true;
	int special = 0;
	int defaultSpecial = 0;
	int charges;
	
	int explodeFrame = -1;
	int explodeOffset;
	
	int score = 0;
	final void draw(Graphics graphics)
	{
		if (explodeFrame >= 0)// ring animation
		{
			if (explodeFrame == 0)
				explodeOffset = -3;
			else
				explodeOffset -= (3 - explodeFrame);
			
			// The radius grows from 0 at frame 0 to 100 / 5 - 3 = 17 at frame 6. The two inner
			// rings are 3 and 6 px smaller.
			int r = (explodeFrame + 4) * (explodeFrame + 4) / 5 - 3;
			for (int i = 3; i >= 1; i--)// rings
			{
				graphics.setColor(0xFF0000 | 0x4400 * i);
				graphics.drawArc(eggX + 6 - r, eggY + explodeOffset + 6 - r, r * 2, r * 2, 0, 360);
				r -= 3;
			}
			
			drawFrame(graphics, frame, special, eggX, eggY + explodeOffset);
			explodeFrame++;
			if (explodeFrame == 7)
				explodeFrame = -1;			
			return;
		}
		
		if (alive)
		{
			if (special == 4 && !onNest)
			{
				drawFrame(graphics, frame, special, eggX, eggY);
				drawFrame(graphics, frame, special, eggX - 12, eggY);
				drawFrame(graphics, frame, special, eggX + 12, eggY);
			}
			else if (special == 1 && phase == 10)
			{
				for (int i = 0; i < 4; i++)
					drawFrame(graphics, frame, special, eggX, eggY + i * 12);
			}
			else
			{
				drawFrame(graphics, frame, special, eggX, eggY);
			}
		}
	}
	
	final void drawOnNest(Graphics graphics, Nest nest)
	{
		drawFrame(graphics, 0, nest.special, nest.x + (Nest.imageWidth() - 12) / 2, nest.y + nest.sway - 12 - 9);
	}

	final void drawLivesIcon(Graphics graphics)
	{
		drawFrame(graphics, 0, 0, 1, 1);// lives icon
	}

	private void drawFrame(Graphics graphics, int f, int type, int x, int y)
	{
		// eggs.png is a grid of 12 by 12 cells. The column is the animation frame mod 8 and the
		// row is the egg type.
		int offsetX = (f % 8) * 12;
		int offsetY = type * 12;
		graphics.setClip(1, 1, 12, 12);
		graphics.drawImage(eggImage, 1, 1, Graphics.LEFT | Graphics.TOP);
		graphics.setClip(x, y, 12, 12);
		graphics.drawImage(eggImage, x - offsetX, y - offsetY,
				Graphics.LEFT | Graphics.TOP);
		graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
	}
	
	private final void syncPosition()
	{
		eggX = currentNest.x + (Nest.imageWidth() - 12) / 2;
		eggY = currentNest.y + currentNest.sway - 12 - 2;
	}

	final boolean advanceNest()// true once the top nest has reached the bottom; restacks the others above it
	{
		syncPosition();
		// Until the top nest sits exactly on the bottom row, the scroll is not finished.
		if (top.y != canvas.getHeight() - 2)
			return false;
		
		top.y = canvas.getHeight() - 2;
		Nest nest = top.next;
		while (nest != top)
		{
			nest.y = nest.prev.y - 40;
			nest = nest.next;
		}
		// top.prev was placed last and so is the highest nest.
		top = top.prev;
		canJump = true;
		
		return true;
	}
}
