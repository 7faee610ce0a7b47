/*
 * Checks that Quit on menu 2 asks first, that its second item cancels, and that confirming clears
 * the frame timer and the player.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class QuitTest extends Phone
{
	@Test
	public void quitAsksThenEndsTheMidlet()
	{
		canvas.showMenu(2);
		choose(4);
		assertEquals("Quit?", canvas.menu.title[0]);
		choose(1);
		assertEquals(2, UnnamedGame.getState());
		choose(4);
		action(Canvas.FIRE);
		assertNull(canvas.frameTimer);
		assertNull(UnnamedGame.player);
	}
}
