/*
 * Opens the high score table from the main menu and checks the stored defaults: eight SYSTEM rows,
 * from 1000 down to 300. Typing 2, 5, 3, 2, 7 sets every row to 0 and EMPTY, and Fire returns to
 * the main menu. assertRow checks each row twice: in the table's static arrays and in the
 * HighScores record store.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class HighScoreTest extends Phone
{
	@Test
	public void theStoredTableIsShownAndTheKeySequenceClearsIt() throws Exception
	{
		select(mainMenu(), 1);
		HighScore table = waitFor(HighScore.class);
		for (int i = 0; i < 8; i++)
			assertRow(i, 1000 - 100 * i, "SYSTEM");

		// 9 breaks the sequence, and 3 then does not count as its first digit.
		for (char key : "259327".toCharArray())
			table.keyPressed(key);
		assertRow(0, 1000, "SYSTEM");
		for (char key : "25327".toCharArray())
			table.keyPressed(key);
		for (int i = 0; i < 8; i++)
			assertRow(i, 0, "EMPTY");

		table.keyPressed(table.getKeyCode(Canvas.FIRE));
		waitFor(List.class);
	}

	/** Checks a row both on screen and in the record store. */
	static void assertRow(int row, int score, String name) throws Exception
	{
		// The static arrays are read through the class, with no instance.
		assertEquals(name, ((String[]) field(HighScore.class, "names"))[row]);
		assertEquals(score, ((short[]) field(HighScore.class, "scores"))[row]);
		RecordStore store = RecordStore.openRecordStore("HighScores", false);
		// Record ids start at 1, so row r is record r + 1. Each record holds a short score
		// followed by a UTF name.
		DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(row + 1)));
		store.closeRecordStore();
		assertEquals(score, record.readShort());
		assertEquals(name, record.readUTF());
	}
}
