/*
 * update copies the player's health and the current slot's weapon name and ammo, and draw shows
 * them as one boxed line at the top left. draw always shows what the last update copied.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HudOverlay
{
	public int health = 0;
	public String weapon = null;
	public int ammo = 0;

	public final void update()
	{
		Player player = UnnamedGame.player;
		this.health = player.health;
		this.weapon = player.ammoSlots[player.currentWeapon].name;
		this.ammo = player.ammoSlots[player.currentWeapon].count;
	}

	public final void draw(Graphics g)
	{
		Menu.drawText(g, "Health " + this.health + "  " + this.weapon + " " + this.ammo, 4, 2, true, Graphics.LEFT, false);
	}
}
