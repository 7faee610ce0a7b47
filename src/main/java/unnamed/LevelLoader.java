/*
 * Links loading and play. tryLoad hands a level to the canvas, and canLoad tells whether the level
 * already held matches an id. startLevel places the player and enters the intro or play, and
 * update turns death into a reload flag and reaching the exit into the next level.
 */
package unnamed;

public final class LevelLoader
{
	public LevelLoader()
	{
		// Creates the shared Intro, which startLevel reads, so a LevelLoader must exist first.
		UnnamedGame.intro = new Intro();
	}

	public final boolean tryLoad(byte levelID)
	{
		UnnamedGame.getCanvas().startLoading(levelID, true);
		return true;
	}

	public final boolean canLoad(byte levelID)
	{
		return UnnamedGame.level != null && UnnamedGame.level.id == levelID;
	}

	//Put the player at the start, then show the intro or play
	public final boolean startLevel()
	{
		Level level = UnnamedGame.level;
		if(level == null)
			return false;
		Player player = UnnamedGame.player;
		player.pause();
		player.x = level.startX;
		player.y = level.startY;
		player.health = 100;
		player.exited = false;
		UnnamedGame.loadPhase = UnnamedGame.PHASE_STARTED;
		UnnamedGame.setPaused(false);
		if(UnnamedGame.intro.level != null)
			UnnamedGame.setState((byte)8);
		else
		{
			UnnamedGame.setState((byte)0);
			SoundPlayer.startMusic();
		}
		UnnamedGame.setCommands(UnnamedGame.getState(), UnnamedGame.getCanvas(), UnnamedGame.getCanvas());
		return true;
	}

	//Each frame of play: start again without health, go on at the exit
	public final void update()
	{
		Level level = UnnamedGame.level;
		Player player = UnnamedGame.player;
		if(level == null)
			return;
		if(player.health <= 0)
			UnnamedGame.checkLoad = true;
		else if(player.exited)
		{
			player.exited = false;
			// Records the finished id as unlocked and saves it with the settings. After level 14
			// the canvas is flagged for a reset instead of loading 15.
			UnnamedGame.unlockedLevels = Math.max(UnnamedGame.unlockedLevels, level.id);
			UnnamedGame.saveProgress();
			if(level.id < 14)
				UnnamedGame.getCanvas().loadLevel((byte)(level.id + 1), true);
			else
				UnnamedGame.getCanvas().needsReset = true;
		}
	}
}
