/*
 * Draws and drives a scrolling list of MenuItems under a wrapped title. It also holds static
 * helpers for text, boxes, progress bars and resources that the other screens use. handleKey moves
 * the selection and reports fire to the canvas through onMenuSelect. draw lays out the title, then
 * as many items as fit below it, scrolling to keep the selection visible.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Menu
{
	public static final int STYLE_DEFAULT = 0;
	public static final int ANCHOR_TOP = 0;
	public boolean active = false;
	public int mode = 0;
	public int style = STYLE_DEFAULT;
	public int selectedIndex = 0;
	private int x, y, width;
	/**
	 * Top of the title, set by the offset in setAnchor.
	 */
	private int titleY = 0;
	/**
	 * Index of the top visible item; draw adjusts it and setItems resets it to 0.
	 */
	private int firstShown = 0;
	public String[] title = null;
	public MenuItem[] items = null;
	private final GameCanvas canvas;

	public Menu(int x, int y, int width, int height, GameCanvas canvas)
	{
		this.canvas = canvas;
		this.setBounds(x, y, width, height);
	}

	//One layout: a centred column
	public final void setLayout(int layout)
	{
	}

	//The items run from y to the bottom of the screen
	public final void setBounds(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
	}

	public final void setAnchor(int anchor, int offset)
	{
		this.titleY = offset;
	}

	public final void clear()
	{
		this.active = false;
	}

	public final void show()
	{
		this.active = true;
	}

	public final void setItems(MenuItem[] items)
	{
		this.items = items;
		this.selectedIndex = 0;
		this.firstShown = 0;
	}

	public final void setTitle(String title)
	{
		// Wrapped to the screen width and at most 8 lines; a null title stays null, and draw then
		// skips it.
		this.title = wrapText(title, UnnamedGame.screenWidth, 8);
	}

	public final void selectItem(int index)
	{
		this.selectedIndex = index;
	}

	public final byte getSelectedAction()
	{
		// Cast to byte, so actions used here must lie in -128..127.
		return (byte)this.items[this.selectedIndex].action;
	}

	public final int actionOf(String label)
	{
		// Returns the action of the first item whose label matches exactly, or -1 when none
		// matches or there are no items.
		for(int i = 0; this.items != null && i < this.items.length; ++i)
		{
			if(this.items[i].text.equals(label))
				return this.items[i].action;
		}
		return -1;
	}

	public final void handleKey(int gameAction)
	{
		if(this.items == null)
			return;
		// Up and down stop at the ends rather than wrap.
		if(gameAction == Canvas.UP && this.selectedIndex > 0)
			--this.selectedIndex;
		else if(gameAction == Canvas.DOWN && this.selectedIndex < this.items.length - 1)
			++this.selectedIndex;
		else if(gameAction == Canvas.FIRE)
			this.canvas.onMenuSelect(this.items[this.selectedIndex]);
	}

	public final void draw(Graphics g)
	{
		clearBackground(g);
		// Item rows get two pixels of spacing beyond the font height, which drawText does not add.
		int lineHeight = Font.getDefaultFont().getHeight() + 2;
		drawText(g, this.title, UnnamedGame.centerX, this.titleY, this.width, false, Graphics.HCENTER, false);
		if(this.items == null)
			return;
		int top = this.y;
		// Items start below the title when the title reaches further than y. With titleY 10, 2
		// lines of 14 and y 20, top becomes 10 + 28 + 4 = 42.
		if(this.title != null)
			top = Math.max(top, this.titleY + this.title.length * lineHeight + 4);
		//Scroll to keep the selection in view
		int rows = Math.max(1, (UnnamedGame.screenHeight - top) / lineHeight);
		// With 5 rows and firstShown 0, selecting item 7 sets firstShown to 3, so items 3 to 7
		// show. At least one row always shows.
		if(this.selectedIndex < this.firstShown)
			this.firstShown = this.selectedIndex;
		else if(this.selectedIndex >= this.firstShown + rows)
			this.firstShown = this.selectedIndex - rows + 1;
		for(int i = this.firstShown; i < this.items.length && i < this.firstShown + rows; ++i)
		{
			int itemY = top + (i - this.firstShown) * lineHeight;
			// Only a selectable item gets the highlight bar.
			if(i == this.selectedIndex && this.items[i].selectable)
			{
				g.setColor(0x993300);
				g.fillRect(this.x, itemY, this.width, lineHeight);
			}
			g.setColor(0xFFFFFF);
			g.drawString(this.items[i].text, this.x + this.width / 2, itemY + 1, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public static final void clearBackground(Graphics g)
	{
		g.setClip(0, 0, UnnamedGame.screenWidth, UnnamedGame.screenHeight);
		g.setColor(0x000033);
		g.fillRect(0, 0, UnnamedGame.screenWidth, UnnamedGame.screenHeight);
	}

	public static final void drawText(Graphics g, String text, int x, int y, boolean box, int anchor, boolean center)
	{
		drawText(g, new String[] { text }, x, y, UnnamedGame.screenWidth, box, anchor, center);
	}

	//Box draws a frame behind the lines, center centres them on y
	public static final void drawText(Graphics g, String[] lines, int x, int y, int width, boolean box, int anchor, boolean center)
	{
		if(lines == null)
			return;
		Font font = Font.getDefaultFont();
		int lineHeight = font.getHeight();
		// Moves y up by half the block height, so 3 lines of 12 start 18 above y.
		if(center)
			y -= lines.length * lineHeight / 2;
		if(box)
		{
			int boxWidth = 0;
			for(int i = 0; i < lines.length; ++i)
				boxWidth = Math.max(boxWidth, font.stringWidth(lines[i]) + 8);
			// The box is centred on x for HCENTER anchors and otherwise starts 4 left of x, which
			// splits the 8 pixels of padding evenly.
			int boxX = (anchor & Graphics.HCENTER) != 0 ? x - boxWidth / 2 : x - 4;
			g.setColor(0x000000);
			g.fillRect(boxX, y - 2, boxWidth, lines.length * lineHeight + 4);
			g.setColor(0xFFFFFF);
			g.drawRect(boxX, y - 2, boxWidth, lines.length * lineHeight + 4);
		}
		g.setColor(0xFFFFFF);
		for(int i = 0; i < lines.length; ++i)
			g.drawString(lines[i], x, y + i * lineHeight, anchor | Graphics.TOP);
	}

	//A bar of the percent (none for -1) with the status above it
	public static final void drawProgress(long percent, String status, int y, Graphics g)
	{
		// The status sits 16 pixels plus one line above y.
		if(status != null)
			drawText(g, status, UnnamedGame.centerX, y - 16 - Font.getDefaultFont().getHeight(), false, Graphics.HCENTER, false);
		// Any negative percent draws the status only.
		if(percent < 0)
			return;
		g.setColor(0xFFFFFF);
		g.drawRect(20, y - 10, UnnamedGame.screenWidth - 40, 10);
		// The multiply comes before the divide so integer division keeps precision. On a 240-wide
		// screen, 50 fills 100 of the 200 pixels.
		g.fillRect(20, y - 10, (int)((UnnamedGame.screenWidth - 40) * percent / 100), 10);
	}

	public static final String readText(String resource)
	{
		try
		{
			// A missing resource gives null, so the read throws, and the catch handles it like any
			// other failure.
			InputStream in = Menu.class.getResourceAsStream(resource);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for(int b = in.read(); b != -1; b = in.read())
				out.write(b);
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		}
		catch(Exception ex)
		{
			return "";
		}
	}

	//Split at new lines, then at the last space that fits the width
	public static final String[] wrapText(String text, int width, int maxLines)
	{
		if(text == null)
			return null;
		Font font = Font.getDefaultFont();
		Vector lines = new Vector();
		int start = 0;
		// Stops at maxLines or once past the end. A trailing newline yields one more, blank line.
		while(start <= text.length() && lines.size() < maxLines)
		{
			int end = text.indexOf('\n', start);
			if(end < 0)
				end = text.length();
			int cut = end;
			// While the piece is too wide, the cut moves back to the last space after start, or by
			// one character if there is none. One character always stays, so progress is made even
			// at a tiny width.
			while(cut > start + 1 && font.substringWidth(text, start, cut - start) > width)
			{
				int space = text.lastIndexOf(' ', cut - 1);
				cut = (space > start) ? space : cut - 1;
			}
			lines.addElement(text.substring(start, cut));
			// A break at a space skips that space, while a break inside a word starts the next
			// line at the cut character.
			if(cut == end)
				start = end + 1;
			else
				start = (text.charAt(cut) == ' ') ? cut + 1 : cut;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
