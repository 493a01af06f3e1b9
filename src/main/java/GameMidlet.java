/*
 * Application entry point. It shows a splash screen, then a main menu list, and routes list
 * selections and form commands to the game canvas, high score, help and about screens. A
 * GameCanvas is created lazily on New Game and discarded whenever the menu is shown, so each new
 * game starts from a fresh canvas. Lifecycle calls forward pause and resume to the canvas only
 * while one exists.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements CommandListener
{
	static Random random = new Random();

	/**
	 * menuCommand and gameCommand share the same label. commandAction tells them apart by
	 * identity: menuCommand returns to the menu and gameCommand returns to the running game.
	 */
	Command menuCommand = new Command("Back", Command.BACK, 1);
	Command gameCommand = new Command("Back", Command.BACK, 1);
	Command okCommand = new Command("OK", Command.OK, 1);
	Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);

	private Display display;
	private GameCanvas canvas;
	
	boolean soundOn = true;
	List menu;

	static Image[] helpImages = new Image[5];

	/**
	 * The last entry is only the alternate label for entry 2. showMenu deletes it from the list
	 * right after building the list.
	 */
	static final String[] MENU_ITEMS = {
			"New Game", "High Score", "Sound is on", "Help", "About", "Quit",
			"Sound is off"};
	static Image[] menuImages = new Image[MENU_ITEMS.length];

	public GameMidlet()
	{
		super();
		display = Display.getDisplay(this);
		display.setCurrent(new SplashCanvas(this));
	}

	public final void startApp()
	{
		if (canvas != null)
			canvas.startGame();
	}

	public final void pauseApp()
	{
		if (canvas != null)
			canvas.pause();
	}

	public final void destroyApp(boolean unconditional)
	{
		if (canvas != null)
			canvas.stopGame();
		notifyDestroyed();
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == List.SELECT_COMMAND)
		{
			selectMenuItem();
		}
		else if (command == menuCommand)
		{
			showMenu();
		}
		else if (command == okCommand)
		{
		}
		else if (command == cancelCommand)
		{
			showMenu();
		}
		else if (command == gameCommand)
		{
			show(canvas);
			canvas.startGame();
		}
	}
	
  final void showHelp(boolean fromGame)
  {
    Form form = new Form("Help");
    form.append("--- Objective ---\nSend the eggs as high as possible.\n" +
    		"---- Control ----\nFire/5 - Menu\nUp/2 - Cast\nLeft/4 - Slower\nRight/6 - Faster\n" +
    		"Down/8 - Default Speed\n-- Special Eggs --\n" +
    		"Special capability will disappear after 3 successful jumps or once you fail.\n");
    
    String[] text = {
    		"Normal - normal egg without special capability",
    		"Teleporter - teleports itself above the target nest",
    		"Tracer - follows the target nest within a range",
    		"Jumper - can jump again once in the air (double bonus)",
    		"Mirror - calls two mirror images"
    };
    
    // The help images load once. Each of the five images is paired with text[i].
    if (helpImages[0] == null)
    {
	    try
	    {
	    	for (int i = 0; i < helpImages.length; i++)
	    		helpImages[i] = Image.createImage("/res/help" + i + ".png");
	    }
	    catch (IOException e) { }
    }
    
    for (int i = 0; i < helpImages.length; i++)
    {
    	form.append(helpImages[i]);
    	form.append(" " + text[i] + "\n");
    }
    
    
    if (fromGame)
    	form.addCommand(gameCommand);    	
    else
    	form.addCommand(menuCommand);
    form.setCommandListener(this);
    display.setCurrent(form);
  }

  private final void showAbout()
  {
	  Form form = new Form("About");
	  form.append("Crazy Cast\nVersion 1.3.3\n© 2003 Sample Games\nsamplegames.example");
	  form.addCommand(menuCommand);
	  form.setCommandListener(this);
	  display.setCurrent(form);
  }

  final void showMenu()
  {
  	if (canvas != null)
  	{
  		// Stops and drops the canvas so the next New Game builds a fresh GameCanvas, whose
  		// constructor sets up and starts a new game.
  		canvas.stopGame();
  		canvas = null;
  	}
  	
    if (menuImages[0] == null)
    {
	    try
	    {
	      // Slot 0 reuses the first help image. Slots 1 to 6 come from menu1.png to menu6.png, and
	      // slot 6 is the sound-off icon.
	      menuImages[0] = Image.createImage("/res/help0.png");
	      for (int i = 1; i < menuImages.length; i++)
	      	menuImages[i] = Image.createImage("/res/menu" + i + ".png");
	    }
	    catch (IOException e) { }
    }

    menu = new List("Main Menu", List.IMPLICIT, MENU_ITEMS, menuImages);
    menu.delete(MENU_ITEMS.length - 1);
    if (!soundOn)
    	menu.set(2, MENU_ITEMS[menuImages.length - 1], menuImages[menuImages.length - 1]);
    
    menu.setCommandListener(this);
    display.setCurrent(menu);
  }
  
  private final void selectMenuItem()
  {
  	boolean deleteMenu = true;
		// Detaches the list while acting on it. Only the sound toggle keeps this list on screen,
		// so only that case reattaches the listener.
		menu.setCommandListener(null);
  	
  	switch (menu.getSelectedIndex())
  	{
  		// New Game
  		case 0 : startGame(); break;
  		// High Score
  		case 1 : showHighScore(); break;
  		// Toggle Sound
  		case 2:
  			deleteMenu = false;
  			soundOn = !soundOn;
  			if (soundOn)
  				menu.set(2, MENU_ITEMS[2], menuImages[2]);
  			else
  				menu.set(2, MENU_ITEMS[menuImages.length - 1], menuImages[menuImages.length - 1]);
  			menu.setCommandListener(this);
  			break;
  		// Help
  		case 3 : showHelp(false); break;
  		// About
  		case 4 : showAbout(); break;
  		// Quit
  		case 5 : destroyApp(false); break;
  	}
  	
  	// Every other choice replaces the screen, and showMenu builds a new list the next time it is
  	// called.
  	if (deleteMenu)
  		menu = null;
  }

  private final void startGame()
  {
  	if (canvas == null)
  		canvas = new GameCanvas(display, this);
  	display.setCurrent(canvas);
	}
  
  private final void showHighScore()
  {
  	new HighScore(this, false, 0);
  }
  
  final void show(Displayable displayable)
  {
  	display.setCurrent(displayable);
  }
}
