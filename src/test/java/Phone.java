import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet in MicroEmulator's Headless host before each test, as the phone starts it, and
 * ends it after.
 */
public abstract class Phone
{
	static
	{
		System.setProperty("java.awt.headless", "true");
	}

	GameMidlet midlet;
	GameCanvas canvas;
	Egg egg;

	@Before
	public void startMidlet() throws Exception
	{
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMidlet"});
		until(() -> MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
		midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
	}

	@After
	public void endMidlet()
	{
		if (!ended())
			midlet.destroyApp(true);
	}

	boolean ended()
	{
		return MIDletBridge.getMIDletContext(midlet) == null;
	}

	Displayable current()
	{
		return Display.getDisplay(midlet).getCurrent();
	}

	<T> T waitFor(Class<T> type) throws InterruptedException
	{
		until(() -> type.isInstance(current()));
		return type.cast(current());
	}

	static void until(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
			Thread.sleep(20);
		assertTrue(done.getAsBoolean());
	}

	/** Leaves the splash with a key and returns the main menu. */
	List mainMenu() throws InterruptedException
	{
		waitFor(SplashCanvas.class).keyPressed(Canvas.KEY_NUM5);
		return waitFor(List.class);
	}

	/** Fires a command on a screen as the phone does, through the listener the screen has. */
	void command(Command command, Displayable screen)
	{
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(command, screen);
	}

	/** Selects a main menu entry as the phone's select key does. */
	void select(List menu, int index)
	{
		menu.setSelectedIndex(index, true);
		command(List.SELECT_COMMAND, menu);
	}

	/** Starts a new game from the main menu. */
	void newGame(List menu) throws InterruptedException
	{
		select(menu, 0);
		canvas = waitFor(GameCanvas.class);
		egg = (Egg) field(canvas, "egg");
	}

	void press(int gameAction)
	{
		canvas.keyPressed(canvas.getKeyCode(gameAction));
	}

	/** Reads a private field of an object, or a static one when given its class. */
	static Object field(Object owner, String name)
	{
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		while (true)
		{
			try
			{
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			}
			catch (NoSuchFieldException e)
			{
				type = type.getSuperclass();
				if (type == null)
					throw new AssertionError(e);
			}
			catch (IllegalAccessException e)
			{
				throw new AssertionError(e);
			}
		}
	}
}
