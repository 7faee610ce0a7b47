/*
 * Stores a rectangle in short fields, so values outside -32768..32767 wrap.
 */
package unnamed;

public final class Rect
{
	public short x, y, width, height;

	public Rect(int x, int y, int width, int height)
	{
		this.x = (short)x;
		this.y = (short)y;
		this.width = (short)width;
		this.height = (short)height;
	}
}
