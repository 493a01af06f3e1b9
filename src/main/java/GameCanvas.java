/*
 * Runs the game on a full-screen canvas. It builds a ring of nests, the egg and the clouds, and
 * steps them on a thread whose loop alternates between normal play and a scroll phase that starts
 * when the egg lands on the top nest. Frames are composed in an off-screen buffer. A paused game
 * shows a menu whose selection colour is animated by a second use of run. The stopped and inMenu
 * flags decide which loop a new thread runs and whether startGame may start one.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas
		implements Runnable
{
	/**
	 * Rows are drawn 16 px apart: row i sits at h/2 + (2i - 4) * 8, so Resume is at h/2 - 32 and
	 * Quit at h/2 + 16.
	 */
	private static final String[] MENU_ITEMS = {
			"Resume", "Help", "End Game", "Quit",
	};

	/**
	 * Milliseconds slept per tick. The keys keep it between 25 and 200 in steps of 25.
	 */
	int frameDelay = 100;
	private Display display;
	private GameMidlet midlet;

	boolean paused = false;
	boolean stopped = true, stoppedBeforeHide;
	boolean highScore;
	protected boolean gameOver;
	private boolean inMenu;
	private int menuFlash;
	private int menuSelection;

	private Nest[] nests;
	private Egg egg;

	private Clouds clouds;

	public GameCanvas(Display display, GameMidlet midlet)
	{
		super();
		this.midlet = midlet;
		this.display = display;
		buffer = Image.createImage(getWidth(), getHeight());
		initGame();
		reset();
	}
	
	private final void initGame()
	{
		egg = new Egg(this);
		Nest.loadImage();
		
		// Number of nests that fit 40 px apart above a nest and an egg. For example, height 128
		// with a 16 px nest image gives (128 - 16 - 12) / 40 + 1 = 3. The count is capped at
		// three, and fewer than two ends the app.
		int count = (getHeight() - Nest.imageHeight() - 12) / 40 + 1;
		if (count < 2)
		{
			midlet.destroyApp(false);
		}
		if (count > 3)
			count = 3;
		
		nests = new Nest[count];
		clouds = new Clouds(this, count + 1);

		for (int i = 0; i < count; i++)
		{
			// Stacks the nests upward from the bottom row h - 2, 40 px apart.
			nests[i] = new Nest(this, getWidth() / 2, getHeight() - 40 * i - 2);
		}
		
		for (int i = 0; i < nests.length; i++)
		{
			nests[i].egg = egg;
			// Links the nests into a ring, with neighbours wrapping at both ends.
			nests[i].link(nests[(i - 1 + nests.length) % nests.length], nests[(i + 1) % nests.length]);			
		}

		nests[0].keepSpecial = true;
		egg.currentNest = nests[0];
		// The egg starts on the bottom nest, and the last, highest nest is top.
		egg.top = nests[count - 1];
	}
	
	private final void reset()
	{
		if (falling)
			return;
		pause();
		falling = false;
		gameOver = false;
		highScore = false;
		inMenu = false;
		menuSelection = 0;
		menuFlash = 0;
		
		for (int i = 0; i < nests.length; i++)
			nests[i].reset();		
		clouds.reset();
		egg.reset();
		
		try
		{
			// frameDelay never exceeds 200, so this sleep lets a game thread that is still
			// sleeping see stopped and leave its loop before startGame starts a new one.
			Thread.sleep(200);
		}
		catch (InterruptedException e) { }		
		stopped = true;
		startGame();
	}
	
	
	private boolean falling = false;
	private Image buffer;
	
	protected final void paint(Graphics graphics)
	{
		int w = getWidth(), h = getHeight();		
		graphics.setColor(0x000000);
		
		if (inMenu)
		{
			for (int i = 0; i < MENU_ITEMS.length; i++)
			{
				if (i != menuSelection)
					graphics.drawString(MENU_ITEMS[i],
							w / 2, h / 2 + ((i * 2 - MENU_ITEMS.length) * 8),
							Graphics.TOP | Graphics.HCENTER);
				else
				{
					// menuFlash runs from 0 to 0x1FE, so c falls to 0 and rises back to 255. Green
					// is c and red is 255 - c: flash 0 gives pure green, and flash 250 gives c =
					// 5, almost pure red.
					int c = Math.abs(menuFlash - 0xFF);
					graphics.setColor((c << 8) | ((255 - c) << 16));
					graphics.drawString(MENU_ITEMS[i],
							w / 2, h / 2 + ((i * 2 - MENU_ITEMS.length) * 8),
							Graphics.TOP | Graphics.HCENTER);
					graphics.setColor(0x000000);
				}
			}
			
			return;
		}
				
		Graphics g = buffer.getGraphics();
		g.setColor(0x55CC);
		g.fillRect(0, 0, w, h);
		
		clouds.draw(g);

		// The egg is painted under the nests, or over them once missed is set.
		if (!egg.missed)
			egg.draw(g);

		for (int i = 0; i < nests.length; i++)
			nests[i].draw(g);

		if (egg.missed)
			egg.draw(g);
				
		g.setColor(0x000000);
		
		egg.drawLivesIcon(g);
		
		g.drawString("x" + egg.lives, 14, 1, Graphics.TOP | Graphics.LEFT);
		g.drawString("SCORE " + egg.score, w, 0, Graphics.TOP | Graphics.RIGHT);
		
		if (gameOver)
		{
			g.setColor(0x000000);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			g.drawString("GAME OVER", w / 2, h / 2, Graphics.BOTTOM | Graphics.HCENTER);
			if (highScore)
			{
				g.setColor(0xFF0000);
				g.drawString("HIGH SCORE " + egg.score, w / 2, h / 2 + 15,
						Graphics.BOTTOM | Graphics.HCENTER);				
			}
			else
				g.drawString("SCORE " + egg.score, w / 2, h / 2 + 15,
					Graphics.BOTTOM | Graphics.HCENTER);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		}
		
		graphics.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
	}
	
	protected final void stopGame()
	{
		stopped = true;
		inMenu = false;
	}
	
	final void pause()
	{
		if (!stopped)
			stopped = true;
		repaint();
	}
	
	final void startGame()
	{
		// Prevents a second game thread while one is running, and any start while the in-game
		// menu is open, whose Resume starts the game.
		if (!stopped || inMenu)
			return;
		stopped = false;
		
		(new Thread(this)).start();
		repaint();
	}
	
  protected final void pointerPressed(int x, int y)
  {
  	keyPressed(getKeyCode(UP));
  }

  private final String cheatCode = "100";
  private int cheatIndex = 0;
  boolean cheatUnlocked = false;
  public final void keyPressed(int keyCode)
	{
		if (falling)
			return;
		
		if (gameOver)
		{
			if (highScore)
				new HighScore(midlet, true, egg.score);
			else
			{
				stopGame();
				midlet.showMenu();
			}
			
			return;
		}
		
  	// MIDP digit key codes equal their characters, so pressing 1, 0, 0 matches cheatCode. Once
  	// unlocked, 0 cycles the default special through 0 to 4 and 1 sets lives to 100. A key that
  	// breaks the sequence leaves cheatIndex as it is and falls through to the game actions.
  	if (keyCode == KEY_NUM0 || keyCode == KEY_NUM1)
  	{
  		if (cheatUnlocked)
  		{
  			if (keyCode == KEY_NUM0)
  			{
					if (++egg.defaultSpecial > 4)
						egg.defaultSpecial = 0;
					egg.special = egg.defaultSpecial;
  			}
  			else
  			{
  				egg.lives = 100;
  			}
  		}
  		else if (keyCode == cheatCode.charAt(cheatIndex))
  		{
  			cheatIndex++;
  			if (cheatIndex == cheatCode.length())
  			{
  				cheatIndex = 0;
  				cheatUnlocked = true;
  				egg.lives = 100;
  				egg.score = 0;
  			}
  			
  			return;
  		}
  	}
  	
    switch (getGameAction(keyCode))
    {
      case UP:
      	if (inMenu)
      	{
      		menuSelection = (menuSelection - 1 + MENU_ITEMS.length) % MENU_ITEMS.length;
      	}
      	else
      	{
      		egg.cast();
      	}
      	break;
      	
      case DOWN:
      	if (inMenu)
      		menuSelection = (menuSelection + 1) % MENU_ITEMS.length;
      	else
      		frameDelay = 100;
      	break;
      	
      case LEFT:
      	if (frameDelay < 200)
      		frameDelay += 25;
      	break;
      	
      case RIGHT:
      	if (frameDelay > 25)
      		frameDelay -= 25;
      	break;
      	
      case FIRE:
  			if (inMenu)// select menu item
  			{
  				switch (menuSelection)
  				{
  				case 0://resume
  					// inMenu must be cleared first: clearing it ends the flash thread, and
  					// startGame refuses to start while it is set.
  					inMenu = false;
  					startGame();
  					break;
  				case 1:// help
  					midlet.showHelp(true);
  					inMenu = false;
  					break;
  				case 2:// end game
  					inMenu = false;
  					// Only a score above HighScore.lowestScore() goes through the game-over screen,
  					// and a key press there leads on to HighScore.
  					if (HighScore.lowestScore() >= egg.score)
  					{
  						stopGame();
  						midlet.showMenu();
  					}
  					else
  						showGameOver();
  					break;
  				case 3:// quit
  					midlet.destroyApp(false);
  					break;
  				}
  			}
  			else// pause and show the menu
  			{
  				// The game thread leaves its loop, and the new thread runs the menu-flash branch
  				// of run.
  				if (!stopped)
  					pause();
  				inMenu = true;
  				menuFlash = 0;
  				(new Thread(this)).start();
  			}
  			break;
    }
    
    repaint();    
	}

	public final void hideNotify()
	{
		super.hideNotify();
		// Remembers the state so that showNotify resumes only a game that was running when the
		// canvas was hidden.
		stoppedBeforeHide = stopped;
	  if (!stopped)
	  	pause();
	}

	public final void showNotify()
	{
	  super.showNotify();
	  if (!stoppedBeforeHide)
	  	startGame();
	}
	
	final void showGameOver()
	{
	  pause();
	  highScore = HighScore.lowestScore() < egg.score;
	  gameOver = true;
	  repaint();
	}
	
	final void playHitSound()
	{
		if (midlet.soundOn)
			AlertType.INFO.playSound(display);		
	}
	
	public final void run()
	{
		// run has two roles. Started while the menu is open, it animates the flash until inMenu
		// clears; otherwise it is the game loop and runs until stopped.
		if (inMenu)
		{
			while (inMenu)
			{
				try
				{
					Thread.sleep(200);
				}
				catch (InterruptedException e) { }				
				menuFlash = (menuFlash + 0x19) % 0x1FF;
				repaint();				
			}
			
			return;
		}
		
		while (!stopped)
		{
			// After a landing on the top nest, scrolls the clouds and nests each tick until
			// advanceNest reports the new bottom nest in place.
			if (falling)
			{
				clouds.moveVertical();
				for (int i = 0; i < nests.length; i++)
					nests[i].scroll();
				falling = !egg.advanceNest();
			}
			else
			{
				for (int i = 0; i < nests.length; i++)
					nests[i].update();
				clouds.moveHorizontal();
				if (egg.update())
					falling = true;
			}
			
			repaint();
			try
			{
				Thread.sleep(frameDelay);
			}
			catch (InterruptedException e) { }
		}
	}
}
