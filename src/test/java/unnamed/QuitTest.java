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
		for(int i = 0; i < 4; ++i)
			action(Canvas.DOWN);
		action(Canvas.FIRE);
		assertEquals("Quit?", canvas.menu.title[0]);
		action(Canvas.DOWN);
		action(Canvas.FIRE);
		assertEquals(2, UnnamedGame.getState());
		for(int i = 0; i < 4; ++i)
			action(Canvas.DOWN);
		action(Canvas.FIRE);
		action(Canvas.FIRE);
		assertNull(canvas.frameTimer);
		assertNull(UnnamedGame.player);
	}
}
