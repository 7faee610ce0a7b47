/*
 * Moves the player's shots each frame. A shot that enters an enemy tile wounds it, and a shot is
 * dropped when it reaches a wall, an enemy or the edge of the level, since tileAt reports the edge
 * as wall.
 */
package unnamed;

import java.util.Vector;

public final class Effects
{
	//Each shot: x, y, direction, damage
	public final Vector shots = new Vector();

	public final void update()
	{
		Level level = UnnamedGame.level;
		// Counts down, so removing element i does not shift the shots still to be visited.
		for(int i = this.shots.size() - 1; i >= 0; --i)
		{
			int[] shot = (int[])this.shots.elementAt(i);
			shot[0] += shot[2] * 8;
			byte tile = level.tileAt(shot[0], shot[1]);
			if(tile == 'E')
			{
				int row = shot[1] / Level.TILE;
				int col = shot[0] / Level.TILE;
				level.health[row][col] -= shot[3];
				if(level.health[row][col] <= 0)
					level.tiles[row][col] = ' ';
			}
			if(tile == '#' || tile == 'E')
				this.shots.removeElementAt(i);
		}
	}
}
