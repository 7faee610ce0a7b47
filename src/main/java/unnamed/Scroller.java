/*
 * Holds the camera offset in level pixels, centred on the player and clamped to the level; update
 * needs a loaded level.
 */
package unnamed;

public final class Scroller
{
	public int x = 0;
	public int y = 0;

	public final void init()
	{
		this.x = 0;
		this.y = 0;
	}

	//Keep the player in view within the level
	public final void update()
	{
		Level level = UnnamedGame.level;
		int maxX = level.tiles[0].length * Level.TILE - UnnamedGame.screenWidth;
		int maxY = level.tiles.length * Level.TILE - UnnamedGame.screenHeight;
		// max is applied last, so a level narrower than the screen pins x at 0.
		this.x = Math.max(0, Math.min(maxX, UnnamedGame.player.x - UnnamedGame.centerX));
		this.y = Math.max(0, Math.min(maxY, UnnamedGame.player.y - UnnamedGame.centerY));
	}
}
