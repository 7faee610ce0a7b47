/*
 * Holds the game's shared state in statics: screen metrics, the single instance of each subsystem,
 * settings, the load phase and the current state byte. It keeps a game clock that advances only
 * while unpaused and sets the soft commands for a state. resetSession ends a session by releasing
 * the level and resetting the player.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import mwnw.duke2.Duke2;

public final class UnnamedGame
{
	/**
	 * loadPhase goes from download to parse to play; resetSession sets it to 0.
	 */
	public static final byte PHASE_DOWNLOADING = 1;
	public static final byte PHASE_LOADING = 2;
	public static final byte PHASE_STARTED = 3;

	public static short screenWidth, screenHeight, centerX, centerY;
	public static Duke2 midlet = null;
	public static GameCanvas canvas = null;
	public static HudOverlay hud = null;
	public static LevelLoader levelLoader = null;
	public static Effects effects = null;
	public static Player player = null;
	public static Scroller scroller = null;
	public static Intro intro = null;
	public static Level level = null;
	public static Progress progress = null;
	public static final Command okCommand = new Command("OK", Command.OK, 1);
	public static final Command backCommand = new Command("Back", Command.BACK, 1);
	public static final Command exitCommand = new Command("Pause", Command.EXIT, 1);
	public static byte difficulty = 0;
	/**
	 * Highest finished level id, raised by LevelLoader.update and saved by Progress.
	 */
	public static int unlockedLevels = 0;
	public static boolean soundOn = true;
	public static boolean vibrationOn = true;
	/**
	 * Set by LevelLoader.update when health reaches 0.
	 */
	public static boolean checkLoad = false;
	public static String loadingText = null;
	public static String errorText = null;
	public static byte loadPhase = 0;
	private static byte state = 19;
	private static boolean paused = false;
	private static long time = 0;
	/**
	 * Wall-clock time of the last clock update, while time holds the game clock in milliseconds.
	 */
	private static long lastUpdate = System.currentTimeMillis();

	public static final GameCanvas getCanvas()
	{
		return canvas;
	}

	public static final byte getState()
	{
		return state;
	}

	public static final void setState(byte newState)
	{
		state = newState;
	}

	public static final void setPaused(boolean pause)
	{
		// Brings the clock up to now under the old flag first, so time before pausing counts and
		// paused time does not.
		update();
		paused = pause;
	}

	//Move the game clock on unless paused
	public static final synchronized void update()
	{
		long now = System.currentTimeMillis();
		// While paused only lastUpdate moves, so the gap is dropped.
		if(paused == false)
			time += now - lastUpdate;
		lastUpdate = now;
	}

	public static final long currentTime()
	{
		return time;
	}

	public static final void setDisplay(Displayable displayable)
	{
		Display.getDisplay(midlet).setCurrent(displayable);
	}

	public static final void setCommands(int newState, Displayable displayable, CommandListener listener)
	{
		// All three are removed first, so no state keeps another state's commands.
		displayable.removeCommand(okCommand);
		displayable.removeCommand(backCommand);
		displayable.removeCommand(exitCommand);
		// State 0 gets OK and Pause, state 8 gets Pause only, the listed states get Back, and any
		// other state gets none.
		if(newState == 0)
		{
			displayable.addCommand(okCommand);
			displayable.addCommand(exitCommand);
		}
		else if(newState == 8)
			displayable.addCommand(exitCommand);
		else if(newState == 3 || newState == 4 || newState == 6 || newState == 7
			|| newState == 13 || newState == 14 || newState == 28)
			displayable.addCommand(backCommand);
		displayable.setCommandListener(listener);
	}

	//End the game in progress
	public static final void resetSession()
	{
		SoundPlayer.stopSound();
		// The shared field is cleared before the old grid is released.
		Level oldLevel = level;
		level = null;
		if(oldLevel != null)
			oldLevel.release();
		// Also resets weapons and ammo, since init rebuilds them.
		player.init();
		effects.shots.removeAllElements();
		loadPhase = 0;
	}

	public static final void saveProgress()
	{
		progress.save();
	}

	public static final void showError(String text)
	{
		errorText = text;
		// The text is stored before menu 24 is shown.
		canvas.showMenu(24);
	}
}
