import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** A class of its own, so the table it changes is loaded afresh in its own JVM. */
public class HighScoreEntryTest extends Phone
{
	/** Ends the game through its menu with the score given, and saves the name. */
	HighScore enterHighScore(int score, String name) throws Exception
	{
		egg.score = score;
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertTrue(canvas.gameOver && canvas.highScore);
		canvas.keyPressed(Canvas.KEY_NUM5);
		Form form = waitFor(Form.class);
		((TextField) form.get(1)).setString(name);
		HighScore table = (HighScore) field(form, "listener");
		command((Command) field(table, "okCommand"), form);
		return waitFor(HighScore.class);
	}

	@Test
	public void aHighScoreIsNamedAndTakesItsPlace() throws Exception
	{
		newGame(mainMenu());
		HighScore table = enterHighScore(950, "bob");
		assertEquals(1, field(table, "highlight"));
		HighScoreTest.assertRow(0, 1000, "SYSTEM");
		HighScoreTest.assertRow(1, 950, "BOB");
		HighScoreTest.assertRow(7, 400, "SYSTEM");

		command(midlet.menuCommand, table);
		newGame(waitFor(List.class));
		table = enterHighScore(2000, " ");
		assertEquals(0, field(table, "highlight"));
		HighScoreTest.assertRow(0, 2000, "ANONYM");
		HighScoreTest.assertRow(2, 950, "BOB");
	}
}
