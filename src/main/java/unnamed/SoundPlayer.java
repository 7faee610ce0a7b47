/*
 * Provides static helpers for tones, a looping MIDI track from the resources and vibration, each
 * gated by the user's sound or vibration setting.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer
{
	public static final int CLICK = 84;
	private static Player music = null;

	//A short tone
	public static final void play(int note)
	{
		if(UnnamedGame.soundOn == false)
			return;
		try
		{
			// Plays for 60 ms at volume 80; device errors are ignored.
			Manager.playTone(note, 60, 80);
		}
		catch(Exception ex)
		{
		}
	}

	//Loop the music
	public static final void startMusic()
	{
		// Any earlier player is closed first, so only one music loop exists.
		stopSound();
		if(UnnamedGame.soundOn == false)
			return;
		try
		{
			music = Manager.createPlayer(SoundPlayer.class.getResourceAsStream("/music/music.mid"), "audio/midi");
			// -1 loops the track without end.
			music.setLoopCount(-1);
			music.start();
		}
		catch(Exception ex)
		{
			// On failure no player is left for stopSound to close.
			music = null;
		}
	}

	public static final void stopSound()
	{
		if(music != null)
			music.close();
		music = null;
	}

	public static final void vibrate(int time)
	{
		if(UnnamedGame.vibrationOn)
			Display.getDisplay(UnnamedGame.midlet).vibrate(time);
	}
}
