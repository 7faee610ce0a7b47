/*
 * Drives the game's menus through key presses and commands on the shared emulated canvas, then
 * checks the state number, titles, item labels and saved settings that result. The @Before method
 * puts each test on menu 2. The labels and shown helpers read back the current menu's item texts
 * and the pixels of a freshly painted frame. Canvas and game state are static and shared between
 * tests, so several tests set soundOn, difficulty or unlockedLevels themselves before acting.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import mwnw.duke2.Duke2;
import org.junit.Before;
import org.junit.Test;

public class MenuTest extends Phone
{
	@Before
	public void mainMenu()
	{
		// The DOWN counts passed to choose in these tests count from the first item of this menu;
		// for example, choose(3) selects the fourth item, Help.
		canvas.showMenu(2);
	}

	static String labels()
	{
		StringBuffer text = new StringBuffer();
		// Puts a comma before every item except the first, so five items give
		// New,Load,Options,Help,Quit.
		for(int i = 0; i < canvas.menu.items.length; ++i)
			text.append(i == 0 ? "" : ",").append(canvas.menu.items[i].text);
		return text.toString();
	}

	static int[] shown()
	{
		Image image = frame();
		// Holds one int per screen pixel, filled row by row with a scanlength equal to the screen
		// width, so that Arrays.equals can compare two frames.
		int[] pixels = new int[UnnamedGame.screenWidth * UnnamedGame.screenHeight];
		image.getRGB(pixels, 0, UnnamedGame.screenWidth, 0, 0, UnnamedGame.screenWidth, UnnamedGame.screenHeight);
		return pixels;
	}

	@Test
	public void mainMenuOpensTheSelectedItem()
	{
		assertEquals(2, canvas.menu.title.length);
		assertEquals("New,Load,Options,Help,Quit", labels());
		// Down, down, up leaves the cursor on the second item, Load, so FIRE opens state 3, whose
		// title is Choose Level.
		action(Canvas.DOWN);
		action(Canvas.DOWN);
		action(Canvas.UP);
		action(Canvas.FIRE);
		assertEquals(3, UnnamedGame.getState());
		assertEquals("Choose Level", canvas.menu.title[0]);
	}

	@Test
	public void soundAndVibrationAreSavedAndBackReturns()
	{
		// Both flags start on, so the choices below can be seen turning them off.
		UnnamedGame.soundOn = UnnamedGame.vibrationOn = true;
		canvas.showMenu(4);
		action(Canvas.FIRE);
		choose(1);
		choose(1);
		choose(1);
		assertEquals(4, UnnamedGame.getState());
		// The flags are set back to true before new Progress(), so reading false afterwards shows
		// the values came from what was stored.
		UnnamedGame.soundOn = UnnamedGame.vibrationOn = true;
		new Progress();
		assertFalse(UnnamedGame.soundOn);
		assertFalse(UnnamedGame.vibrationOn);
		canvas.showMenu(14);
		// Menu 14 opens with index 1 selected; one DOWN and FIRE return to state 4, and from there
		// two DOWNs and FIRE return to state 2.
		assertEquals(1, canvas.menu.selectedIndex);
		choose(1);
		assertEquals(4, UnnamedGame.getState());
		choose(2);
		assertEquals(2, UnnamedGame.getState());
	}

	@Test
	public void helpShowsTheTextAndScrolls()
	{
		choose(3);
		assertEquals(13, UnnamedGame.getState());
		assertEquals("Version 1.0.0", canvas.menu.items[2].text);
		assertTrue(labels().indexOf("jump") > 0);
		int[] first = shown();
		// Thirty DOWN presses must scroll the help text far enough that the repainted frame
		// differs from the first one.
		for(int i = 0; i < 30; ++i)
			action(Canvas.DOWN);
		assertFalse(java.util.Arrays.equals(first, shown()));
		action(Canvas.FIRE);
		assertEquals(2, UnnamedGame.getState());
	}

	@Test
	public void loadListsOneMoreLevelThanCompletedAndAllAfterThreeOnes()
	{
		UnnamedGame.unlockedLevels = 0;
		choose(1);
		// With no levels unlocked, only Level: 1 and Back are listed; three KEY_NUM1 presses then
		// give 15 items, with Level: 14 at index 13.
		assertEquals("Level: 1,Back", labels());
		for(int i = 0; i < 3; ++i)
			key(Canvas.KEY_NUM1);
		assertEquals(15, canvas.menu.items.length);
		assertEquals("Level: 14", canvas.menu.items[13].text);
	}

	@Test
	public void anotherDifficultyAsksBeforeItClearsTheLevels() throws Exception
	{
		UnnamedGame.difficulty = 2;
		UnnamedGame.unlockedLevels = 3;
		// At difficulty 2, FIRE opens state 7 with the cursor on index 2, the current difficulty;
		// UP then FIRE picks another difficulty, which first asks in state 28.
		action(Canvas.FIRE);
		assertEquals(7, UnnamedGame.getState());
		assertEquals(2, canvas.menu.selectedIndex);
		action(Canvas.UP);
		action(Canvas.FIRE);
		assertEquals(28, UnnamedGame.getState());
		// The question's second item goes back to state 7 and leaves the levels untouched.
		choose(1);
		assertEquals(7, UnnamedGame.getState());
		// UP, FIRE and a confirming FIRE set difficulty to 1 and unlocked levels to 0, and a new
		// Progress reads difficulty 1 back.
		action(Canvas.UP);
		action(Canvas.FIRE);
		action(Canvas.FIRE);
		assertEquals(0, UnnamedGame.unlockedLevels);
		assertEquals(1, UnnamedGame.difficulty);
		new Progress();
		assertEquals(1, UnnamedGame.difficulty);
		// Waits for state 8 with nothing loading or connecting, so a load started here does not
		// spill into the next test.
		waitFor(8);
	}

	@Test
	public void hostPauseShowsPleaseWaitThenTheSameMenu()
	{
		canvas.showMenu(4);
		UnnamedGame.midlet.pauseApp();
		assertTrue(Duke2.appPaused);
		// While the MIDlet is paused, the painted frame must not be all zero pixels.
		assertFalse(java.util.Arrays.equals(shown(), new int[shown().length]));
		UnnamedGame.midlet.startApp();
		assertFalse(Duke2.appPaused);
		assertEquals(4, UnnamedGame.getState());
		assertTrue(canvas.menu.active);
	}

	@Test
	public void backCommandGoesWhereTheBackItemGoes()
	{
		// Each pair holds a menu state and the state its Back command must reach, for example 28
		// goes to 7 and 14 goes to 4.
		int[][] menus = { { 4, 2 }, { 14, 4 }, { 6, 4 }, { 3, 2 }, { 7, 2 }, { 28, 7 }, { 13, 2 } };
		for(int i = 0; i < menus.length; ++i)
		{
			canvas.showMenu(menus[i][0]);
			command(UnnamedGame.backCommand);
			assertEquals(menus[i][1], UnnamedGame.getState());
		}
	}
}
