/*
 * Shows a title card that names the level before play. setLevel stamps it with the game clock, and
 * a key or the timeout in update calls end, which moves to state 0, starts the music and sets the
 * OK and Pause commands.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Intro
{
	public Level level = null;
	private long start = 0;

	public final void setLevel(Level level)
	{
		this.level = level;
		this.start = UnnamedGame.currentTime();
	}

	public final void draw(Graphics g)
	{
		Menu.clearBackground(g);
		Menu.drawText(g, new String[] { "Level " + this.level.id, this.level.name }, UnnamedGame.centerX, UnnamedGame.centerY, UnnamedGame.screenWidth, false, Graphics.HCENTER, true);
	}

	public final void press(int key)
	{
		this.end();
	}

	//About 3 s of game time end the intro
	public final void update()
	{
		if(UnnamedGame.currentTime() - this.start >= 3000)
			this.end();
	}

	private void end()
	{
		// Cleared so that LevelLoader.startLevel goes straight to play unless setLevel is called
		// again.
		this.level = null;
		UnnamedGame.setState((byte)0);
		SoundPlayer.startMusic();
		UnnamedGame.setCommands(0, UnnamedGame.getCanvas(), UnnamedGame.getCanvas());
	}
}
