/*
 * Holds one level as a grid of tile bytes parsed from the stored download, with enemy health kept
 * per cell, and draws it through the shared Scroller. load turns Progress.data into a name, rows
 * and a start point. tileAt answers the collision queries from Player and Effects. The two draw
 * passes split the tiles, with walls in one pass and everything else in the other.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Level
{
	/**
	 * Pixels per tile side; level coordinates are divided by this to find a cell.
	 */
	public static final int TILE = 16;
	public byte id = 0;
	public String name = null;
	public byte[][] tiles = null;
	/**
	 * Enemy hit points per cell, set to 30 for each 'E' at load and lowered by Effects.
	 */
	public int[][] health = null;
	public int startX = 0;
	public int startY = 0;

	//Parse the stored download: the name, then rows of tiles
	public final void load(byte levelID) throws Exception
	{
		// Set before the checks, so the phase reads loading even when load throws, which the tests
		// rely on.
		UnnamedGame.loadPhase = UnnamedGame.PHASE_LOADING;
		Progress progress = UnnamedGame.progress;
		// Only the one level held in Progress can be parsed; any other id, or an unfinished
		// download, fails here before data is read.
		if(progress.currentLevel != levelID || progress.isComplete() == false)
			throw new Exception("Level " + levelID + " is not stored");
		// Decoded with the platform's default encoding. Data with no newline makes indexOf return
		// -1, so substring throws and the load fails.
		String text = new String(progress.data);
		int end = text.indexOf('\n');
		this.name = text.substring(0, end);
		Vector rows = new Vector();
		// Each pass takes the text up to the next newline as a row, and a last row with no newline
		// runs to the end. A trailing newline adds no extra row, because start then equals the
		// length.
		for(int start = end + 1; start < text.length(); start = end + 1)
		{
			end = text.indexOf('\n', start);
			if(end < 0)
				end = text.length();
			rows.addElement(text.substring(start, end).getBytes());
		}
		this.tiles = new byte[rows.size()][];
		rows.copyInto(this.tiles);
		// Every health row takes the width of the first tile row.
		this.health = new int[this.tiles.length][this.tiles[0].length];
		for(int row = 0; row < this.tiles.length; ++row)
		{
			for(int col = 0; col < this.tiles[row].length; ++col)
			{
				if(this.tiles[row][col] == 'E')
					this.health[row][col] = 30;
				else if(this.tiles[row][col] == 'S')
				{
					// The start is the bottom centre of the 'S' cell: col 2, row 3 gives x = 40
					// and y = 64, which matches the player's y at its feet.
					this.startX = col * TILE + TILE / 2;
					this.startY = row * TILE + TILE;
				}
			}
		}
		// Written only once parsing has succeeded.
		this.id = levelID;
	}

	public final void release()
	{
		this.tiles = null;
		this.health = null;
	}

	//The tile at a level point, solid outside the level
	public final byte tileAt(int x, int y)
	{
		// Negative values are tested before dividing, because -1 / 16 is 0 in Java and would land
		// in the first cell. The width comes from row 0.
		if(x < 0 || y < 0 || y / TILE >= this.tiles.length || x / TILE >= this.tiles[0].length)
			return '#';
		return this.tiles[y / TILE][x / TILE];
	}

	public final Point cameraPoint(int x, int y)
	{
		return new Point(x - UnnamedGame.scroller.x, y - UnnamedGame.scroller.y);
	}

	public final void drawBackground(Graphics g)
	{
		g.setClip(0, 0, UnnamedGame.screenWidth, UnnamedGame.screenHeight);
		g.setColor(0x6699FF);
		g.fillRect(0, 0, UnnamedGame.screenWidth, UnnamedGame.screenHeight);
		this.drawTiles(g, false);
	}

	public final void drawForeground(Graphics g)
	{
		this.drawTiles(g, true);
		g.setColor(0xFFFFFF);
		Vector shots = UnnamedGame.effects.shots;
		for(int i = 0; i < shots.size(); ++i)
		{
			int[] shot = (int[])shots.elementAt(i);
			g.fillRect(shot[0] - UnnamedGame.scroller.x - 2, shot[1] - UnnamedGame.scroller.y - 1, 4, 2);
		}
	}

	//Solid tiles in the background, the rest in the foreground
	private void drawTiles(Graphics g, boolean foreground)
	{
		Scroller view = UnnamedGame.scroller;
		// Rows and columns start at the first cell the view touches and stop past the screen edge,
		// so only visible tiles are drawn; view.x = 40 starts at column 2.
		for(int row = Math.max(0, view.y / TILE); row < this.tiles.length && row * TILE < view.y + UnnamedGame.screenHeight; ++row)
		{
			for(int col = Math.max(0, view.x / TILE); col < this.tiles[row].length && col * TILE < view.x + UnnamedGame.screenWidth; ++col)
			{
				byte tile = this.tiles[row][col];
				// Empty cells and start cells are never drawn. Walls pass only when foreground is
				// false, and all other tiles only when it is true.
				if(tile == ' ' || tile == 'S' || foreground == (tile == '#'))
					continue;
				// Walls, exits and enemies fill the cell. Other tiles are 8-pixel squares, moved 4
				// across and 8 down so they sit centred on the cell's bottom.
				int size = (tile == '#' || tile == 'X' || tile == 'E') ? TILE : 8;
				g.setColor(tile == '#' ? 0x885522 : tile == 'X' ? 0x00CC00 : tile == 'E' ? 0xCC00CC : tile == '+' ? 0xFF0000 : 0xFFCC00);
				g.fillRect(col * TILE - view.x + (TILE - size) / 2, row * TILE - view.y + TILE - size, size, size);
			}
		}
	}
}
