/*
 * Holds one weapon's ammo count, which changes, and its name, shot height above the feet and
 * damage; Player shares one array of these.
 */
package unnamed;

//An ammo slot and its weapon
public final class Weapon
{
	public String name;
	public int count;
	public int spawnOffset;
	public int damage;

	public Weapon(String name, int count, int spawnOffset, int damage)
	{
		this.name = name;
		this.count = count;
		this.spawnOffset = spawnOffset;
		this.damage = damage;
	}
}
