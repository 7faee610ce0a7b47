/*
 * Holds the label, the action code and the selectable flag of one menu row; Menu highlights only
 * selectable rows.
 */
package unnamed;

public final class MenuItem
{
	public String text;
	public int action;
	public boolean selectable = true;

	public MenuItem(String text, int action)
	{
		this.text = text;
		this.action = action;
	}
}
