/*
 * Plays level 1 from a fresh session at difficulty 0 and checks walking, jumping, scrolling,
 * shooting, pickups, damage, the exit and the pause menus. Before each test, level 1 is started
 * through LevelTest.start, key 0 is pressed and the canvas timer is stopped, so frames come only
 * from the tests' own paint calls. Positions are in pixels, while level.tiles and level.health are
 * indexed row first and column second. moveTo places the player eight pixels into a tile and
 * paints once so that contacts there take effect.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class PlayTest extends Phone
{
	Player player;

	@Before
	public void playLevelOne() throws Exception
	{
		UnnamedGame.resetSession();
		UnnamedGame.difficulty = 0;
		LevelTest.start(1);
		key(Canvas.KEY_NUM0);
		canvas.stopTimer();
		Thread.sleep(100);
		player = UnnamedGame.player;
	}

	static void frames(int count)
	{
		for(int i = 0; i < count; ++i)
			frame();
	}

	static void hold(int keyCode, int count)
	{
		canvas.keyPressed(keyCode);
		frames(count);
		canvas.keyReleased(keyCode);
	}

	void moveTo(int tileX)
	{
		// For example, tile 20 becomes x = 20 * Level.TILE + 8.
		player.x = tileX * Level.TILE + 8;
		frame();
	}

	@Test
	public void walksWhileHeldJumpsFallsAndTheViewFollows()
	{
		// Holding key 4 for five frames leaves x at 21; three frames held right plus two more
		// leave x at 30.
		hold(Canvas.KEY_NUM4, 5);
		assertEquals(21, player.x);
		hold(canvas.getKeyCode(Canvas.RIGHT), 3);
		frames(2);
		assertEquals(30, player.x);
		// Key 2 lifts the player above y 208 for a frame, and 20 frames later the player is back
		// on 208.
		key(Canvas.KEY_NUM2);
		frame();
		assertTrue(player.y < 208);
		frames(20);
		assertEquals(208, player.y);
		assertEquals(0, UnnamedGame.scroller.x);
		// At tile 20 the scroller x reaches 384 minus the screen width.
		moveTo(20);
		assertEquals(384 - UnnamedGame.screenWidth, UnnamedGame.scroller.x);
	}

	@Test
	public void shotsTakeTheWeaponsDamageOffEnemiesAndStopAtWalls()
	{
		Level level = UnnamedGame.level;
		key(Canvas.KEY_NUM5);
		// Index 1 of the first shot's array is its y: the player's y of 208 less the current
		// weapon's spawnOffset.
		int[] shot = (int[])UnnamedGame.effects.shots.elementAt(0);
		assertEquals(208 - player.weaponTable[0].spawnOffset, shot[1]);
		assertEquals(19, player.ammoSlots[0].count);
		// Eleven frames carry the shot into the enemy at row 12, column 7, leaving it 20 health
		// and an empty shot list.
		frames(11);
		assertEquals(0, UnnamedGame.effects.shots.size());
		assertEquals(20, level.health[12][7]);
		// Slot 1 gets one round and key 3 switches weapon; that shot blanks the tile, and the next
		// key 5 only shows a message.
		player.ammoSlots[1].count = 1;
		key(Canvas.KEY_NUM3);
		key(Canvas.KEY_NUM5);
		frames(11);
		assertEquals(' ', level.tiles[12][7]);
		key(Canvas.KEY_NUM5);
		assertNotNull(canvas.messageLines);
		assertEquals(0, UnnamedGame.effects.shots.size());
		key(Canvas.KEY_NUM9);
		key(Canvas.KEY_NUM5);
		frames(20);
		assertEquals(0, UnnamedGame.effects.shots.size());
	}

	@Test
	public void itemsAreTakenWithAPopupAndShownOnTheHud()
	{
		// The pistol pickup adds 10 to the 20 starting rounds for 30; health set to 50 plus 25
		// from the tile-15 pickup gives 75.
		hold(Canvas.KEY_NUM6, 14);
		assertEquals("Pistol +10", canvas.popupLines[0]);
		player.health = 50;
		moveTo(15);
		frame();
		assertEquals("Health +25", canvas.popupLines[0]);
		assertEquals(75, UnnamedGame.hud.health);
		assertEquals(30, UnnamedGame.hud.ammo);
		assertEquals(' ', UnnamedGame.level.tiles[12][15]);
	}

	@Test
	public void enemiesHurtMoreAtHigherDifficultyAndNoHealthRestarts() throws Exception
	{
		// Touching the enemy costs 10 at difficulty 0, 100 to 90; after a second at difficulty 3,
		// one update takes 40 more.
		moveTo(7);
		frame();
		assertEquals(90, player.health);
		UnnamedGame.difficulty = 3;
		Thread.sleep(1000);
		UnnamedGame.update();
		frame();
		assertEquals(50, player.health);
		// At 1 health the next hit resets health to 100 and the player to startX, and the state
		// stays 0.
		player.health = 1;
		Thread.sleep(1000);
		UnnamedGame.update();
		frames(2);
		assertEquals(100, player.health);
		assertEquals(UnnamedGame.level.startX, player.x);
		assertEquals(0, UnnamedGame.getState());
	}

	@Test
	public void theExitSavesTheLevelAndGoesOnToTheNextThenTheMenu() throws Exception
	{
		// Key 8 at the tile-22 exit loads level 2 and saves one unlocked level, which a new
		// Progress reads back.
		UnnamedGame.unlockedLevels = 0;
		moveTo(22);
		key(Canvas.KEY_NUM8);
		frame();
		waitFor(8);
		assertEquals(2, UnnamedGame.level.id);
		new Progress();
		assertEquals(1, UnnamedGame.unlockedLevels);
		// The exit of level 14 returns to state 2 with 14 levels unlocked and no level loaded.
		LevelTest.start(14);
		key(Canvas.KEY_NUM0);
		moveTo(22);
		key(canvas.getKeyCode(Canvas.DOWN));
		frames(2);
		assertEquals(2, UnnamedGame.getState());
		assertEquals(14, UnnamedGame.unlockedLevels);
		assertNull(UnnamedGame.level);
	}

	@Test
	public void weaponMenuListsSlotsWithAmmoAndKeysSwitchThem()
	{
		// Only slots with ammo are listed; rockets in slot 3 make the second item, which sets
		// currentWeapon to 3.
		player.ammoSlots[3].count = 5;
		command(UnnamedGame.okCommand);
		assertEquals("Select Weapon", canvas.menu.title[0]);
		assertEquals("Pistol,Rockets", MenuTest.labels());
		assertEquals(0, canvas.menu.selectedIndex);
		choose(1);
		assertEquals(0, UnnamedGame.getState());
		assertEquals(3, player.currentWeapon);
		// Keys 3 and 9 step between slot 3 and slot 0 in opposite directions.
		key(Canvas.KEY_NUM3);
		assertEquals(0, player.currentWeapon);
		key(Canvas.KEY_NUM9);
		assertEquals(3, player.currentWeapon);
	}

	@Test
	public void pauseStopsTheClockAndEndGameAsks() throws Exception
	{
		// While paused, the clock reads the same after 200 ms and an update; FIRE resumes play in
		// state 0.
		command(UnnamedGame.exitCommand);
		assertEquals("Paused", canvas.menu.title[0]);
		long time = UnnamedGame.currentTime();
		Thread.sleep(200);
		UnnamedGame.update();
		assertEquals(time, UnnamedGame.currentTime());
		action(Canvas.FIRE);
		assertEquals(0, UnnamedGame.getState());
		// A host pause and resume during play lands in state 22, whose second item leads to End
		// Game?; its second item returns to play.
		UnnamedGame.midlet.pauseApp();
		UnnamedGame.midlet.startApp();
		assertEquals(22, UnnamedGame.getState());
		choose(1);
		assertEquals("End Game?", canvas.menu.title[0]);
		choose(1);
		assertEquals(0, UnnamedGame.getState());
		command(UnnamedGame.exitCommand);
		// Confirming End Game? gives state 2, no level and loadPhase 0.
		choose(1);
		action(Canvas.FIRE);
		assertEquals(2, UnnamedGame.getState());
		assertNull(UnnamedGame.level);
		assertEquals(0, UnnamedGame.loadPhase);
	}
}
