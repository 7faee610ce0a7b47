/*
 * Runs the app through the platform lifecycle. The first start puts the midlet, the saved progress
 * and the canvas into UnnamedGame's statics, then builds the menu. Pause and destroy are passed on
 * to the canvas and the sound.
 */
package mwnw.duke2;

import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.Progress;
import unnamed.SoundPlayer;
import unnamed.UnnamedGame;

public final class Duke2 extends MIDlet
{
	public static boolean appPaused = false;
	private GameCanvas canvas = null;

	public final void startApp()
	{
		appPaused = false;
		//Create the game the first time
		if(this.canvas == null)
		{
			UnnamedGame.midlet = this;
			// Made before the canvas, because its constructor restores the saved settings into
			// UnnamedGame's statics.
			UnnamedGame.progress = new Progress();
			this.canvas = new GameCanvas();
			UnnamedGame.canvas = this.canvas;
			this.canvas.createMenu();
			this.canvas.showMenu(2);
		}
		this.canvas.setRunning(false);
	}

	public final void pauseApp()
	{
		appPaused = true;
		this.canvas.pauseGame(true);
	}

	public final void destroyApp(boolean unconditional)
	{
		SoundPlayer.stopSound();
		this.canvas.stopTimer();
		this.canvas.releaseResources();
	}

	public final void ExitMIDlet()
	{
		this.destroyApp(true);
		this.notifyDestroyed();
	}
}
