/*
 * Plays the game by sending keys to the canvas, and checks the results by reading private fields
 * of the canvas and the egg. JUnit runs Phone's setup first, so the midlet is running before
 * newGame opens a game and keeps the nests array. In each test, still freezes the nests at chosen
 * x positions, cast fires Up and waits for the egg to come to rest, and running tells whether the
 * game loop is active.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

public class GameTest extends Phone
{
	/**
	 * This is the canvas's own array, so the nest fields written below change the live game.
	 */
	Nest[] nests;

	@Before
	public void newGame() throws Exception
	{
		newGame(mainMenu());
		nests = (Nest[]) field(canvas, "nests");
		// The fastest speed the game allows keeps the tests short.
		canvas.frameDelay = 25;
		// Waits until the egg has its full five lives and is not exploding, so no test starts
		// during an explosion.
		until(() -> egg.lives == 5 && egg.explodeFrame < 0);
	}

	/** Pauses the loop and holds each nest still at the x given for it, carrying no egg. */
	void still(int... x) throws Exception
	{
		// The quarter-second wait lets a frame that is already running finish before the nests are
		// overwritten.
		canvas.pause();
		Thread.sleep(250);
		for (int i = 0; i < nests.length; i++)
		{
			// With speed, turning and sway at zero, each nest stays at its x. Special 0 means it
			// carries no egg. x needs an entry for every nest, which is three.
			nests[i].speed = nests[i].turnTimer = nests[i].swayStep = nests[i].sway = nests[i].special = 0;
			nests[i].x = x[i];
		}
		canvas.startGame();
		// The egg takes its nest's place on the next frame.
		Thread.sleep(100);
	}

	/** Casts with Up and waits until the egg is on a nest again. */
	Nest cast() throws Exception
	{
		// Up is pressed only while the egg sits on a nest and is not exploding, so the key press
		// counts as a cast.
		until(() -> egg.onNest && egg.explodeFrame < 0);
		press(Canvas.UP);
		assertFalse(egg.onNest);
		return settle();
	}

	/** Waits until the egg is on a nest and any scrolling is over. */
	Nest settle() throws Exception
	{
		until(() -> egg.onNest);
		// The pause gives the canvas time to start scrolling before falling is polled, so until
		// cannot pass before a scroll begins.
		Thread.sleep(100);
		until(() -> !(Boolean) field(canvas, "falling"));
		return egg.currentNest;
	}

	/** Tells whether the loop moves the clouds. */
	boolean running() throws Exception
	{
		Thread.sleep(100);
		// The array is cloned because the live one changes in place, and comparing it with itself
		// would always be equal.
		int[] before = ((int[]) field(field(canvas, "clouds"), "cloudX")).clone();
		Thread.sleep(150);
		return !Arrays.equals(before, (int[]) field(field(canvas, "clouds"), "cloudX"));
	}

	@Test
	public void aNewGameStacksTheNestsAndSpendsALife() throws Exception
	{
		assertEquals(3, nests.length);
		for (int i = 0; i < nests.length; i++)
			assertEquals(canvas.getHeight() - 2 - 40 * i, nests[i].y);
		assertEquals(4, ((Image[]) field(field(canvas, "clouds"), "cloudImages")).length);
		assertSame(nests[0], egg.currentNest);
		assertEquals(5, egg.lives);
		assertTrue(running());
	}

	@Test
	public void aLandingWithinFourPixelsScoresBothSpacings() throws Exception
	{
		// Nest 1 is 4 pixels off nest 0, and the cast still lands.
		still(76, 80, 76);
		int spacing = nests[0].spacing + nests[1].spacing;
		assertSame(nests[1], cast());
		assertEquals(spacing, egg.score);
		assertEquals(5, egg.lives);
	}

	@Test
	public void eachMissCostsALifeAndTheSpecialEggUntilTheGameIsOver() throws Exception
	{
		// The top nest is 5 pixels off, so each cast from nest 1 misses and the egg comes back to
		// nest 1.
		still(76, 76, 76 + 5);
		nests[1].special = 3;
		cast();
		assertEquals(3, egg.special);
		// Five misses take lives from 4 down to 0, and every miss clears the special egg.
		for (int lives = 4; lives >= 0; lives--)
		{
			assertSame(nests[1], cast());
			assertEquals(lives, egg.lives);
			assertEquals(0, egg.special);
		}
		// With no lives left, a sixth miss ends the game. Key 5 then leads back to the main menu
		// list.
		cast();
		until(() -> canvas.gameOver);
		assertFalse(canvas.highScore);
		canvas.keyPressed(Canvas.KEY_NUM5);
		waitFor(List.class);
	}

	@Test
	public void landingOnTheTopNestScrollsItToTheBottom() throws Exception
	{
		still(76, 76, 76);
		cast();
		// The spacings are zeroed so that positive values afterwards prove both nests were
		// configured again.
		nests[0].spacing = nests[1].spacing = 0;
		assertSame(nests[2], cast());
		int h = canvas.getHeight();
		// After landing on the top nest, nest 2 moves to the bottom, 2 pixels up, and the other
		// two follow 40 pixels apart.
		assertEquals(h - 2, nests[2].y);
		assertEquals(h - 42, nests[0].y);
		assertEquals(h - 82, nests[1].y);
		assertSame(nests[1], egg.top);
		// Both nests left the screen and were configured anew.
		assertTrue(nests[0].spacing > 0 && nests[1].spacing > 0);
	}

	@Test
	public void aNestsEggLastsThreeFurtherLandings() throws Exception
	{
		// The egg takes the special from nest 1, and nest 1 loses it.
		still(76, 76, 76);
		nests[1].special = 4;
		cast();
		assertEquals(4, egg.special);
		assertEquals(0, nests[1].special);
		// A mirror egg hits 16 pixels off.
		still(76, 76, 76 + 16);
		assertSame(nests[2], cast());
		// The egg is now on nest 2. Landing on nest 2, then nest 0, then nest 1 makes three
		// landings, and the next cast clears the special.
		still(76, 76, 76);
		cast();
		assertSame(nests[1], cast());
		assertEquals(4, egg.special);
		still(76, 76, 76);
		cast();
		assertEquals(0, egg.special);
	}

	@Test
	public void aTracerFollowsTheNest() throws Exception
	{
		// Nest 2 is 12 pixels off, and a type-2 egg still reaches it.
		still(76, 76, 76 + 12);
		nests[1].special = 2;
		cast();
		assertSame(nests[2], cast());
	}

	@Test
	public void aJumperCastsAgainInTheAirForDoubleScore() throws Exception
	{
		still(76, 76, 76);
		nests[1].special = 3;
		cast();
		cast();
		still(76, 76, 76);
		// The expected score is read before the casts: the current score plus twice the two
		// spacings.
		int score = egg.score + (nests[1].spacing + nests[2].spacing) * 2;
		// The second cast, near the top of the first, carries the egg past the next nest.
		canvas.frameDelay = 100;
		until(() -> egg.explodeFrame < 0);
		press(Canvas.UP);
		until(() -> (Integer) field(egg, "phase") >= 8);
		press(Canvas.UP);
		assertTrue(egg.jumped);
		assertSame(nests[1], settle());
		assertEquals(score, egg.score);
	}

	@Test
	public void leftRightAndDownSetTheSpeed() throws Exception
	{
		// Down resets the delay to 100. Five Lefts bring it to 200, and eight Rights bring it down
		// to 25, the fastest speed.
		press(Canvas.DOWN);
		assertEquals(100, canvas.frameDelay);
		for (int i = 0; i < 5; i++)
			press(Canvas.LEFT);
		assertEquals(200, canvas.frameDelay);
		for (int i = 0; i < 8; i++)
			press(Canvas.RIGHT);
		assertEquals(25, canvas.frameDelay);
		press(Canvas.DOWN);
		assertEquals(100, canvas.frameDelay);
	}

	@Test
	public void theGameMenuResumesHelpsAndQuits() throws Exception
	{
		// Fire opens the game menu and stops the loop. Up from entry 0 wraps to 3, and Down wraps
		// back to 0, so the menu has four entries. Fire on entry 0 resumes the game.
		press(Canvas.FIRE);
		assertFalse(running());
		press(Canvas.UP);
		assertEquals(3, field(canvas, "menuSelection"));
		press(Canvas.DOWN);
		assertEquals(0, field(canvas, "menuSelection"));
		press(Canvas.FIRE);
		assertTrue(running());

		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		Form help = waitFor(Form.class);
		command(midlet.gameCommand, help);
		waitFor(GameCanvas.class);
		assertTrue(running());

		// The menu opens on the last selection, Help.
		press(Canvas.FIRE);
		// Two Ups from Help reach entry 3, and Fire there ends the midlet.
		press(Canvas.UP);
		press(Canvas.UP);
		press(Canvas.FIRE);
		assertTrue(ended());
	}

	@Test
	public void endGameWithALowScoreReturnsToTheMainMenu() throws Exception
	{
		press(Canvas.FIRE);
		// Entry 2 ends the game. Just after the start the score is too low for the table, so
		// gameOver stays false.
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertFalse(canvas.gameOver);
		waitFor(List.class);
	}

	@Test
	public void theCheatGivesLivesAndEggTypesButNoScore() throws Exception
	{
		// Nests 0 and 1 are aligned, so the first cast scores. Nest 2 at x 0 makes the cast after
		// the cheat a miss.
		still(76, 76, 0);
		cast();
		assertNotEquals(0, egg.score);
		// Typing 1, 0, 0 unlocks the cheat: 100 lives and the score reset to 0.
		for (char key : "100".toCharArray())
			canvas.keyPressed(key);
		assertTrue(canvas.cheatUnlocked);
		assertEquals(100, egg.lives);
		assertEquals(0, egg.score);
		cast();
		assertEquals(99, egg.lives);
		// Key 1 restores a life, and key 0 sets the special egg to type 1. Landings after that
		// still add no score.
		canvas.keyPressed(Canvas.KEY_NUM1);
		assertEquals(100, egg.lives);
		canvas.keyPressed(Canvas.KEY_NUM0);
		assertEquals(1, egg.special);
		still(76, 76, 76);
		assertSame(nests[2], cast());
		assertEquals(0, egg.score);
		assertEquals(1, egg.special);
	}

	@Test
	public void pausingOrHidingStopsTheLoopUntilItComesBack() throws Exception
	{
		midlet.pauseApp();
		assertFalse(running());
		midlet.startApp();
		assertTrue(running());
		// Showing any other screen stops the loop, the same as pauseApp.
		midlet.show(new Form("Call"));
		assertFalse(running());
		midlet.show(canvas);
		assertTrue(running());
		// With the game menu open, a pause and a resume keep the menu. Fire on entry 0 then
		// restarts the loop.
		press(Canvas.FIRE);
		midlet.pauseApp();
		Thread.sleep(250);
		midlet.startApp();
		Thread.sleep(250);
		press(Canvas.FIRE);
		assertTrue(running());
	}
}
