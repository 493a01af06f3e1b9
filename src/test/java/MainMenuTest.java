/*
 * Checks the main menu that follows the splash screen: its title and its six entries in order.
 * Sound toggles in place and changes the entry's label. Help and About open forms, and the menu
 * command leads back from each. Quit ends the midlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class MainMenuTest extends Phone
{
	@Test
	public void theSplashLeadsToTheMainMenu() throws Exception
	{
		List menu = mainMenu();
		assertEquals("Main Menu", menu.getTitle());
		String[] items = {"New Game", "High Score", "Sound is on", "Help", "About", "Quit"};
		assertEquals(items.length, menu.size());
		for (int i = 0; i < items.length; i++)
			assertEquals(items[i], menu.getString(i));
	}

	@Test
	public void soundSwitchesInPlace() throws Exception
	{
		List menu = mainMenu();
		// Selecting entry 2 flips soundOn and relabels the entry. The same list stays on screen.
		select(menu, 2);
		assertSame(menu, current());
		assertEquals("Sound is off", menu.getString(2));
		assertFalse(midlet.soundOn);
		select(menu, 2);
		assertEquals("Sound is on", menu.getString(2));
		assertTrue(midlet.soundOn);
	}

	@Test
	public void helpShowsTheEggTypesAndGoesBack() throws Exception
	{
		select(mainMenu(), 3);
		Form help = waitFor(Form.class);
		assertEquals("Help", help.getTitle());
		assertTrue(((StringItem) help.get(0)).getText().contains("Objective"));
		// Items 1, 3, 5, 7 and 9 hold the five egg-type images. The text items sit between them,
		// with the last one at index 10.
		for (int i = 0; i < 5; i++)
			assertNotNull(((ImageItem) help.get(1 + 2 * i)).getImage());
		assertTrue(((StringItem) help.get(10)).getText().contains("Mirror"));
		command(midlet.menuCommand, help);
		assertEquals("Main Menu", waitFor(List.class).getTitle());
	}

	@Test
	public void aboutShowsTheNameAndGoesBack() throws Exception
	{
		select(mainMenu(), 4);
		Form about = waitFor(Form.class);
		assertEquals("About", about.getTitle());
		assertTrue(((StringItem) about.get(0)).getText().startsWith("Crazy Cast\nVersion"));
		command(midlet.menuCommand, about);
		waitFor(List.class);
	}

	@Test
	public void quitEndsTheMidlet() throws Exception
	{
		// Entry 5 is Quit. Once the midlet has ended, it no longer has a context.
		select(mainMenu(), 5);
		assertTrue(ended());
	}
}
