/*
 * Keeps the player's position, health, input and weapons, and applies the movement, pickup and
 * damage rules each frame. press and release set the walk flags and trigger jumps, exits, shots
 * and weapon changes. updatePlayer moves in one-pixel steps against walls, collects the item at
 * the body's centre and takes enemy damage behind a one-second grace time. Positions are level
 * pixels, with y just below the feet.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Player
{
	/**
	 * x is the horizontal centre. For collisions the body spans x-5..x+5 and y-13..y-1.
	 */
	public int x, y, health;
	/**
	 * init points both fields at one array, so ammo and weapon stats come from the same Weapon
	 * objects.
	 */
	public Weapon[] ammoSlots = null;
	public Weapon[] weaponTable = null;
	/**
	 * selectWeapon keeps both equal; fire reads stats by weaponIndex and ammo by currentWeapon.
	 */
	public int currentWeapon, weaponIndex;
	public boolean exited = false;
	private boolean left, right, standing;
	private int speedY, facing;
	/**
	 * Game-clock time until which enemy contact does no harm; drawPlayer tints the player while it
	 * lasts.
	 */
	private long graceUntil;

	//A new game
	public final void init()
	{
		// Only the pistol starts with ammo, 20 rounds.
		this.ammoSlots = this.weaponTable = new Weapon[] {
			new Weapon("Pistol", 20, 8, 10),
			new Weapon("Shotgun", 0, 6, 30),
			new Weapon("Machine Gun", 0, 9, 15),
			new Weapon("Rockets", 0, 10, 30),
			new Weapon("Laser", 0, 7, 20)
		};
		this.selectWeapon(0);
		this.x = this.y = 0;
		this.health = 100;
		this.facing = 1;
		this.exited = false;
		this.graceUntil = 0;
		this.pause();
	}

	public final void resetInput()
	{
		this.left = false;
		this.right = false;
	}

	/**
	 * Drops held directions and vertical speed, so a resumed game carries no old input or fall.
	 */
	public final void pause()
	{
		this.resetInput();
		this.speedY = 0;
	}

	public final void selectWeapon(int slot)
	{
		this.currentWeapon = slot;
		this.weaponIndex = slot;
	}

	public final void press(int key)
	{
		// Each key triggers at most one action. Up jumps only when standing from the last update:
		// -13 rises 11+9+7+5+3+1 = 36 pixels if unblocked. Down counts only on an exit tile at
		// mid-body height. Keys 3 and 9 step forward and back through the slots, since 4 is -1
		// modulo 5.
		if(key == Canvas.LEFT)
		{
			this.left = true;
			this.facing = -1;
		}
		else if(key == Canvas.RIGHT)
		{
			this.right = true;
			this.facing = 1;
		}
		else if(key == Canvas.UP && this.standing)
			this.speedY = -13;
		else if(key == Canvas.DOWN && UnnamedGame.level.tileAt(this.x, this.y - 8) == 'X')
			this.exited = true;
		else if(key == Canvas.FIRE)
			this.fire();
		else if(key == Canvas.KEY_NUM3)
			this.nextWeapon(1);
		else if(key == Canvas.KEY_NUM9)
			this.nextWeapon(4);
	}

	public final void release(int key)
	{
		if(key == Canvas.LEFT)
			this.left = false;
		else if(key == Canvas.RIGHT)
			this.right = false;
	}

	//The next slot with ammo, a step of 4 goes back
	private void nextWeapon(int step)
	{
		// Tries the four other slots in order and keeps the current one if none has ammo. From
		// slot 1 with step 4 it checks 0, 4, 3, 2.
		for(int i = 1; i < 5; ++i)
		{
			int slot = (this.currentWeapon + step * i) % 5;
			if(this.ammoSlots[slot].count > 0)
			{
				this.selectWeapon(slot);
				return;
			}
		}
	}

	private void fire()
	{
		Weapon weapon = this.weaponTable[this.weaponIndex];
		if(this.ammoSlots[this.currentWeapon].count <= 0)
		{
			UnnamedGame.getCanvas().showMessage("No ammo for the " + weapon.name, 0);
			return;
		}
		--this.ammoSlots[this.currentWeapon].count;
		// In the layout Effects reads, a shot starts at the centre x, spawnOffset above the feet,
		// moving in the facing direction with the weapon's damage.
		UnnamedGame.effects.shots.addElement(new int[] { this.x, this.y - weapon.spawnOffset, this.facing, weapon.damage });
		SoundPlayer.play(SoundPlayer.CLICK);
	}

	//The player's box against the solid tiles
	private boolean blocked(int px, int py)
	{
		Level level = UnnamedGame.level;
		// Tests the four corners of the 11 by 13 body against walls; no other tile blocks.
		return level.tileAt(px - 5, py - 13) == '#' || level.tileAt(px + 5, py - 13) == '#'
			|| level.tileAt(px - 5, py - 1) == '#' || level.tileAt(px + 5, py - 1) == '#';
	}

	public final void updatePlayer()
	{
		Level level = UnnamedGame.level;
		//Walk, then jump or fall
		int speedX = (this.right ? 3 : 0) - (this.left ? 3 : 0);
		// Holding left and right together gives a speed of 0, so the loop below does nothing.
		int step = speedX > 0 ? 1 : -1;
		// Moves one pixel at a time and stops before the first blocked step, so a wall is never
		// entered even at full speed.
		for(int i = Math.abs(speedX); i > 0 && !this.blocked(this.x + step, this.y); --i)
			this.x += step;
		// Gravity adds 2 per frame, up to a fall of 12 pixels.
		this.speedY = Math.min(this.speedY + 2, 12);
		step = this.speedY > 0 ? 1 : -1;
		int i = Math.abs(this.speedY);
		for(; i > 0 && !this.blocked(this.x, this.y + step); --i)
			this.y += step;
		// Steps left over mean a floor or ceiling was hit, which cancels the vertical speed.
		if(i > 0)
			this.speedY = 0;
		// True when one more pixel down is blocked.
		this.standing = this.blocked(this.x, this.y + 1);
		//Take the item at the player's centre
		int row = (this.y - 7) / Level.TILE;
		// Uses the cell at the body's centre, 7 pixels above the feet.
		int col = this.x / Level.TILE;
		byte tile = level.tiles[row][col];
		if(tile == '+')
		{
			this.health = Math.min(100, this.health + 25);
			UnnamedGame.getCanvas().showPopup("Health +25", 0);
			level.tiles[row][col] = ' ';
		}
		else if(tile >= 'a' && tile <= 'e')
		{
			// Letters a to e map to slots 0 to 4, so 'c' adds 10 to the machine gun.
			Weapon slot = this.ammoSlots[tile - 'a'];
			slot.count += 10;
			UnnamedGame.getCanvas().showPopup(slot.name + " +10", 0);
			level.tiles[row][col] = ' ';
		}
		//An enemy hurts, more at a higher difficulty
		if((level.tileAt(this.x - 5, this.y - 7) == 'E' || level.tileAt(this.x + 5, this.y - 7) == 'E')
			&& UnnamedGame.currentTime() >= this.graceUntil)
		{
			// Difficulty 0 costs 10 health per hit and difficulty 2 costs 30. The next hit waits
			// one second of game time.
			this.health -= 10 * (UnnamedGame.difficulty + 1);
			this.graceUntil = UnnamedGame.currentTime() + 1000;
			SoundPlayer.vibrate(100);
		}
	}

	public final void drawPlayer(Graphics g)
	{
		Point point = UnnamedGame.level.cameraPoint(this.x, this.y);
		g.setColor(UnnamedGame.currentTime() < this.graceUntil ? 0xFF8888 : 0xFFFF00);
		g.fillRect(point.x - 5, point.y - 14, 11, 14);
		g.setColor(0x333333);
		// The gun sits to the right of the body when facing right and to the left otherwise, at
		// the weapon's shot height.
		g.fillRect(point.x + (this.facing > 0 ? 5 : -9), point.y - this.weaponTable[this.weaponIndex].spawnOffset - 1, 4, 2);
	}
}
