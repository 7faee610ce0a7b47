/*
 * Runs the level pipeline end to end on the Phone base and its local server: downloads, stored
 * levels, restarts, failures, load phases and pausing during the intro. Each test starts from a
 * reset session at the main menu with level 1 unlocked. start loads a level through the canvas
 * from the main menu and then calls waitFor(8), the state startLevel sets when an intro is
 * pending.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class LevelTest extends Phone
{
	/**
	 * Resets before each test so that no level, shots or player state carry over.
	 */
	@Before
	public void mainMenu()
	{
		UnnamedGame.resetSession();
		UnnamedGame.unlockedLevels = 1;
		canvas.showMenu(2);
	}

	static void start(int level) throws Exception
	{
		canvas.showMenu(2);
		canvas.menu.clear();
		canvas.loadLevel((byte)level, true);
		waitFor(8);
	}

	@Test
	public void newGameDownloadsLoadsAndIntroducesTheFirstLevel() throws Exception
	{
		UnnamedGame.unlockedLevels = 0;
		// Stores level 2 first, so the new game must fetch level 1, as the loading text and byte
		// count then show.
		assertTrue(UnnamedGame.progress.download(2));
		// Cleared so the assertion sees only text written by the new load.
		UnnamedGame.loadingText = null;
		action(Canvas.FIRE);
		action(Canvas.FIRE);
		waitFor(8);
		assertEquals("Storing level 1", UnnamedGame.loadingText);
		// The count must match both the stub file for level 1 and the announced length.
		assertEquals(new java.io.File("stubs/levels/1").length(), UnnamedGame.progress.received);
		assertEquals(UnnamedGame.progress.total, UnnamedGame.progress.received);
		assertEquals(3, UnnamedGame.progress.stage);
		assertEquals("Beach Landing", UnnamedGame.intro.level.name);
		frame();
		// A key during the intro ends it through Intro.press, which sets state 0.
		key(Canvas.KEY_NUM0);
		assertEquals(0, UnnamedGame.getState());
		frame();
		// After one frame the player stands at the level's start x.
		assertEquals(UnnamedGame.level.startX, UnnamedGame.player.x);
	}

	@Test
	public void storedLevelLoadsWithoutADownloadAndAnotherDownloads() throws Exception
	{
		start(1);
		// requests counts server hits, so an unchanged count proves that no download took place.
		int before = requests;
		canvas.showMenu(3);
		// Replaying the stored level must not reach the server, while choosing the next level
		// must.
		action(Canvas.FIRE);
		waitFor(8);
		assertEquals(before, requests);
		canvas.showMenu(3);
		choose(1);
		waitFor(8);
		assertEquals(before + 1, requests);
		assertEquals(2, UnnamedGame.level.id);
	}

	@Test
	public void storedLevelOutlivesARestart() throws Exception
	{
		start(3);
		int before = requests;
		// A new Progress reads the record store back, as it would after a restart.
		UnnamedGame.progress = new Progress();
		assertEquals(3, UnnamedGame.progress.currentLevel);
		assertTrue(UnnamedGame.progress.isComplete());
		start(3);
		assertEquals(before, requests);
	}

	@Test
	public void failedDownloadOrLoadShowsTheErrorAndReturnsToTheMenu() throws Exception
	{
		// Level 15 fails to download, which leaves the stored level as it was.
		assertFalse(UnnamedGame.progress.download(15));
		int port = server.getAddress().getPort();
		// Stopping the server makes the next download fail; finally restarts it on the same port
		// so later tests still reach it.
		server.stop(0);
		try
		{
			canvas.loadLevel((byte)5, true);
			waitFor(24);
		}
		finally
		{
			serve(port);
		}
		assertEquals("Error!!!", canvas.menu.title[0]);
		assertEquals("Download Failed. Please try again", MenuTest.labels().replace(',', ' '));
		action(Canvas.FIRE);
		assertEquals(2, UnnamedGame.getState());
		//A stored level that does not parse
		assertTrue(UnnamedGame.progress.download(4));
		// Level 4 stays marked as stored but can no longer parse, which gives a loading failure
		// rather than a download failure.
		UnnamedGame.progress.data = new byte[0];
		canvas.menu.clear();
		canvas.loadLevel((byte)4, true);
		waitFor(24);
		assertEquals("Loading Failed", MenuTest.labels());
		// A normal load afterwards shows the failures left the game usable.
		start(5);
	}

	@Test
	public void phasesFollowTheLoadAndALoadedLevelRestartsInPlace() throws Exception
	{
		assertTrue(UnnamedGame.progress.download(2));
		// download alone sets the downloading phase, and loading a level that is not held stops in
		// the loading phase.
		assertEquals(UnnamedGame.PHASE_DOWNLOADING, UnnamedGame.loadPhase);
		try
		{
			new Level().load((byte)1);
			fail();
		}
		catch(Exception expected)
		{
			assertEquals(UnnamedGame.PHASE_LOADING, UnnamedGame.loadPhase);
		}
		start(2);
		assertEquals(UnnamedGame.PHASE_STARTED, UnnamedGame.loadPhase);
		key(Canvas.KEY_NUM0);
		Level level = UnnamedGame.level;
		int before = requests;
		// Once level 2 is held, canLoad is true for it and false for level 1, and loading it again
		// keeps the same Level without a request.
		assertTrue(UnnamedGame.levelLoader.canLoad((byte)2));
		assertFalse(UnnamedGame.levelLoader.canLoad((byte)1));
		canvas.loadLevel((byte)2, false);
		assertEquals(0, UnnamedGame.getState());
		assertSame(level, UnnamedGame.level);
		assertEquals(before, requests);
	}

	@Test
	public void pauseInTheIntroContinuesTheIntro() throws Exception
	{
		start(1);
		// The Pause command during the intro opens the paused menu, and fire returns to the intro
		// rather than to play.
		command(UnnamedGame.exitCommand);
		assertEquals(22, UnnamedGame.getState());
		assertEquals("Paused", canvas.menu.title[0]);
		action(Canvas.FIRE);
		assertEquals(8, UnnamedGame.getState());
		assertFalse(canvas.menu.active);
	}
}
