/*
 * Runs a full-screen game screen. It sizes the shared UnnamedGame globals, drives a timer that
 * calls UnnamedGame.update and repaint, sends each key to the active menu, the intro or the
 * player, and draws whichever screen the flags and game state select. Levels load on background
 * threads: loadLevel either starts a level whose data is already present or starts LoadLevelThread
 * to download it, and that thread then calls loadLevel again; startLoading runs
 * StartLoadingThread. showMenu builds each menu and sets the game state and commands to match, and
 * the choices return through onMenuSelect and commandAction. The connecting and loading flags are
 * written by those threads and read by paint and setRunning, and createMenu must run before any
 * key event or showMenu call, because both use menu.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import mwnw.duke2.Duke2;

public final class GameCanvas extends Canvas implements CommandListener
{
    /**
     * Zero-based level row: loadLevel sets it to levelID - 1, so level 1 gives 0, and showMenu(3)
     * preselects that row.
     */
    public int selectedIndex = 0;
    /**
     * Wrapped popup text, drawn near the player until popupUntil passes.
     */
    public String[] popupLines = null;
    public String[] messageLines = null;
    /**
     * Absolute times from UnnamedGame.currentTime, where 0 means nothing is shown; drawPopups sets
     * each one back to 0 once it has passed.
     */
    public long popupUntil = 0;
    public long messageUntil = 0;
    /**
     * The task and the timer are set and cleared together; setRunning checks frameTimer for null
     * to decide whether to build a new frame loop.
     */
    public TimerTask frameTask = null;
    public Timer frameTimer = null;
    /**
     * When true, the next paint draws a single black frame and then clears the flag.
     */
    public boolean needsClear = false;
    /**
     * State to return to on resume; it starts at 19, and setRunning restores it only when it is 0,
     * 8 or 9.
     */
    public byte previousState = 19;
    /**
     * Difficulty row picked in the difficulty menu, kept while the state 28 prompt asks for
     * confirmation.
     */
    public byte selectedDifficulty = 0;
    /**
     * Both flags are set while a worker thread runs; paint then draws only a loading or progress
     * screen, and setRunning skips setCommands.
     */
    public boolean loading = false;
    public boolean connecting = false;
    /**
     * Counts KEY_NUM1 presses while the level menu (state 3) is open; from the third press on, all
     * 14 levels are unlocked.
     */
    public byte cheatCount = 0;
    public Menu menu = null;
    /**
     * Lets another thread ask for a return to the main menu; the reset then runs inside the next
     * paint.
     */
    public boolean needsReset = false;
    /**
     * Help text wrapped once by createMenu and reused each time the Help menu opens.
     */
    private String[] helpLines = null;

    public GameCanvas()
    {
        // Full-screen mode is set before the size is read, so the sizes below are those of the
        // full-screen canvas; a 240x320 screen gives a center of 120,160.
        setFullScreenMode(true);
        
        UnnamedGame.screenWidth = (short)this.getWidth();
        UnnamedGame.screenHeight = (short)this.getHeight();
        UnnamedGame.centerX = (short)(UnnamedGame.screenWidth / 2);
        UnnamedGame.centerY = (short)(UnnamedGame.screenHeight / 2);
        
        //Initialize the game resources
        UnnamedGame.hud = new HudOverlay();
		UnnamedGame.levelLoader = new LevelLoader();
        UnnamedGame.effects = new Effects();
        UnnamedGame.player = new Player();
        UnnamedGame.player.init();
        UnnamedGame.scroller = new Scroller();
        UnnamedGame.scroller.init();
    }
	
    /**
     * Drops the shared game objects so the collector can reclaim them; paint in state 0 needs them
     * again, so they must be rebuilt before gameplay draws.
     */
    public final void releaseResources()
    {
        UnnamedGame.hud = null;
		
        UnnamedGame.levelLoader = null;
		
		UnnamedGame.effects = null;
		
		UnnamedGame.player = null;
		UnnamedGame.scroller = null;
        System.gc();
	}
	
    /**
     * appSuspended true stops sound; false, with the frame loop running, blanks the next frame
     * instead. The game stays paused until setRunning(true) restores an in-game state.
     */
    public final void pauseGame(boolean appSuspended)
    {
        UnnamedGame.setPaused(true);
		
		if(appSuspended == false && this.frameTimer != null)
			this.needsClear = true;
        
		if(appSuspended)
			SoundPlayer.stopSound();
        
        //Remember the state unless a pause, end game or weapon menu is shown
        if(UnnamedGame.getState() != 22
			&& UnnamedGame.getState() != 29
			&& UnnamedGame.getState() != 10)
            this.previousState = UnnamedGame.getState();
        
        UnnamedGame.setDisplay(this);
        // Only gameplay (0) and the intro (8) open the Paused menu; its Continue item takes the
        // current state as its action.
        if(UnnamedGame.getState() == 0 || UnnamedGame.getState() == 8)
			this.showMenu(22);
    }
	
    public final void setRunning(boolean appResumed)
    {
		// The 3000 ms sleep blocks the calling thread, and it happens only in PHASE_LOADING when not
		// resuming.
		if(UnnamedGame.loadPhase == UnnamedGame.PHASE_LOADING && appResumed == false)
		{
			try
			{
				Thread.sleep(3000);
			}
			catch(Exception ex)
			{
			}
		}
        
		//The application is resuming
        if(appResumed)
        {
            if(this.frameTimer == null)
			{
                // Runs on the Timer thread, not the UI thread, and skips both update and repaint
                // while the app is paused; a period of 80 ms gives about 12.5 frames a second.
                this.frameTask = new TimerTask()
				{
                    public final void run()
                    {
						if(Duke2.appPaused == false)
						{
							UnnamedGame.update();
							GameCanvas.this.repaint();
						}
                    }
                };
                this.frameTimer = new Timer();
                this.frameTimer.schedule(this.frameTask, 0, 80);
            }
			
			// Only states 0, 8 and 9 are resumed straight away; from any other state the menu on
			// screen stays.
			if(this.previousState == 0
				|| this.previousState == 8
				|| this.previousState == 9)
            {
                if(UnnamedGame.player != null)
                    UnnamedGame.player.pause();
                
				// Unpause, run one update, and only then restore the remembered state and restart
				// music.
				UnnamedGame.setPaused(false);
                UnnamedGame.update();
                UnnamedGame.setState(this.previousState);
                SoundPlayer.startMusic();
            }
        }
        else
        {
            //Stop and free the timer
            if((UnnamedGame.loadPhase == UnnamedGame.PHASE_STARTED || UnnamedGame.loadPhase == UnnamedGame.PHASE_LOADING || UnnamedGame.loadPhase == UnnamedGame.PHASE_DOWNLOADING) && this.frameTimer != null)
            {
                // Cancel and clear both fields, so the block below always builds a fresh timer in
                // these load phases.
                this.frameTimer.cancel();
                this.frameTimer = null;
				this.frameTask = null;
				System.gc();
            }
            
            if(this.frameTimer == null)
            {
                //Create a new timer
                this.frameTask = new TimerTask()
                {
                    public final void run()
                    {
						if(Duke2.appPaused == false)
						{
							UnnamedGame.update();
							GameCanvas.this.repaint();
						}
                    }
                };
                this.frameTimer = new Timer();
                this.frameTimer.schedule(this.frameTask, 0, 80);
            }
            
            // The click sounds only when not returning to 0, 8 or 9, so gameplay does not resume
            // with a menu click.
            if(this.previousState != 0
				&& this.previousState != 8
				&& this.previousState != 9)
                SoundPlayer.play(SoundPlayer.CLICK);
        }
        
        UnnamedGame.setDisplay(this);
		// Soft-key commands are left alone while a worker thread is loading or connecting.
		if(this.connecting == false && this.loading == false)
			UnnamedGame.setCommands(UnnamedGame.getState(), this, this);
    }
    
    /**
     * Saves the current state first, so pauseGame and setRunning can return to it.
     */
    public final void changeState(byte newState)
    {
        this.previousState = UnnamedGame.getState();
        UnnamedGame.setState(newState);
    }
    
    public final void stopTimer()
    {
        // Both fields are cleared so that a later setRunning builds a new timer.
        if(this.frameTimer != null)
        {
            this.frameTimer.cancel();
            this.frameTimer = null;
            this.frameTask = null;
        }
    }
    
    /**
     * Order: ignored while the app is paused, then every key goes to an open menu; outside a menu,
     * only states 0 and 9 move the player, and state 8 passes the raw key code to the intro.
     */
    public final void keyPressed(int keyCode)
    {
		if(Duke2.appPaused)
			return;
		
        if(this.menu.active)
		{
			// The menu is rebuilt with 14 levels before handleKey runs, so this key press then
			// acts on the new list.
			if(UnnamedGame.getState() == 3 && keyCode == Canvas.KEY_NUM1)
			{
				++this.cheatCount;
				if(this.cheatCount >= 3)
				{
					UnnamedGame.unlockedLevels = 14;
					this.showMenu(3);
				}
			}
			this.menu.handleKey(getGameAction(keyCode));
			return;
		}
		
		if(UnnamedGame.getState() != 0 && UnnamedGame.getState() != 9)
		{
			if(UnnamedGame.getState() == 8 && UnnamedGame.intro != null)
				UnnamedGame.intro.press(keyCode);
			return;
		}
		
		// Game actions are tried first. If a device reports key 5 as RIGHT, the check fails and
		// control falls into FIRE, which presses FIRE; if key 6 is reported as FIRE, it breaks to
		// the switch below, which presses RIGHT. Keys 5 and 6 thus always mean fire and right.
		switch(this.getGameAction(keyCode))
		{
			case Canvas.UP:
				UnnamedGame.player.press(Canvas.UP);
				return;
			case Canvas.LEFT:
				UnnamedGame.player.press(Canvas.LEFT);
				return;
			case Canvas.RIGHT:
				if(keyCode != Canvas.KEY_NUM5)
				{
					UnnamedGame.player.press(Canvas.RIGHT);
					return;
				}
			case Canvas.FIRE:
				if(keyCode != Canvas.KEY_NUM6)
				{
					UnnamedGame.player.press(Canvas.FIRE);
					return;
				}
				break;
			case Canvas.DOWN:
				UnnamedGame.player.press(Canvas.DOWN);
				return;
			default:
				break;
		}
		
        // Reached only when no game action matched, so a key is never pressed twice; keys 3 and 9
        // pass their raw codes to the player.
        switch(keyCode)
		{
			//UP
			case Canvas.KEY_NUM2: UnnamedGame.player.press(Canvas.UP); break;
			
			case Canvas.KEY_NUM3: UnnamedGame.player.press(Canvas.KEY_NUM3); break;
			
			//LEFT
			case Canvas.KEY_NUM4: UnnamedGame.player.press(Canvas.LEFT); break;
			
			//FIRE
			case Canvas.KEY_NUM5: UnnamedGame.player.press(Canvas.FIRE); break;
			
			//RIGHT
			case Canvas.KEY_NUM6: UnnamedGame.player.press(Canvas.RIGHT); break;
			
			//DOWN
			case Canvas.KEY_NUM8: UnnamedGame.player.press(Canvas.DOWN); break;
			
			case Canvas.KEY_NUM9: UnnamedGame.player.press(Canvas.KEY_NUM9); break;
			
			default: break;
		}
    }
    
    /**
     * Mirrors keyPressed but only in state 0, with no app-pause check, so releases in state 9
     * never reach the player.
     */
    public final void keyReleased(int keyCode)
    {
        if(this.menu.active)
			return;
		
		if(UnnamedGame.getState() == 0)
		{
			switch(this.getGameAction(keyCode))
			{
				case Canvas.UP:
					UnnamedGame.player.release(Canvas.UP);
					return;
				case Canvas.LEFT:
					UnnamedGame.player.release(Canvas.LEFT);
					return;
				case Canvas.RIGHT:
					if(keyCode != Canvas.KEY_NUM5)
					{
						UnnamedGame.player.release(Canvas.RIGHT);
						return;
					}
				case Canvas.FIRE:
					if(keyCode != Canvas.KEY_NUM6)
					{
						UnnamedGame.player.release(Canvas.FIRE);
						return;
					}
					break;
				case Canvas.DOWN:
					UnnamedGame.player.release(Canvas.DOWN);
					return;
				default:
					break;
			}
			
            switch(keyCode)
			{
				//UP
				case Canvas.KEY_NUM2: UnnamedGame.player.release(Canvas.UP); return;
				
				case Canvas.KEY_NUM3: UnnamedGame.player.release(Canvas.KEY_NUM3); return;
				
				//LEFT
				case Canvas.KEY_NUM4: UnnamedGame.player.release(Canvas.LEFT); return;
				
				//FIRE
				case Canvas.KEY_NUM5: UnnamedGame.player.release(Canvas.FIRE); return;
				
				//RIGHT
				case Canvas.KEY_NUM6: UnnamedGame.player.release(Canvas.RIGHT); return;
				
				//DOWN
				case Canvas.KEY_NUM8: UnnamedGame.player.release(Canvas.DOWN); return;
				
				case Canvas.KEY_NUM9: UnnamedGame.player.release(Canvas.KEY_NUM9); break;
				
				default: break;
			}
        }
    }
    
    /**
     * Branches in order of priority, each one returning: the paused-app wait screen, the one blank
     * frame, the pending reset, an open menu, download progress, loading, then gameplay or the
     * intro.
     */
    public final void paint(Graphics g)
    {
		if(Duke2.appPaused)
		{
			//Clear the screen
			g.setClip(0, 0, UnnamedGame.screenWidth, UnnamedGame.screenHeight);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, UnnamedGame.screenWidth, UnnamedGame.screenHeight);
			
			Menu.clearBackground(g);
			Menu.drawText(g, "Please wait...", UnnamedGame.centerX, UnnamedGame.centerY, true, Graphics.HCENTER, false);
			return;
		}
		else if(this.needsClear)
		{
			//Clear the screen
			g.setClip(0, 0, UnnamedGame.screenWidth, UnnamedGame.screenHeight);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, UnnamedGame.screenWidth, UnnamedGame.screenHeight);
			// needsClear gives exactly one black frame. pauseGame sets it when the app stays in
			// the foreground and a timer is running.
			this.needsClear = false;
			return;
		}
		else if(this.needsReset)
		{
			//Return to the main menu
			UnnamedGame.getCanvas().showMenu(2);
			
			// The main menu is set up before the session is reset, and both run on the paint call.
			UnnamedGame.resetSession();
			SoundPlayer.play(SoundPlayer.CLICK);
			this.needsReset = false;
			return;
		}
		else if(this.menu.active)
		{
			this.menu.draw(g);
			return;
		}
		else if(this.connecting)
		{
			//Clear the screen
			g.setClip(0, 0, UnnamedGame.screenWidth, UnnamedGame.screenHeight);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, UnnamedGame.screenWidth, UnnamedGame.screenHeight);
			
			// Stages 0 and 3 leave progress at -1 and show only text.
			long progress = -1;
			String status = null;
			if(UnnamedGame.progress.stage == 0)
				status = "Connecting to server";
			else if(UnnamedGame.progress.stage == 3)
				status = "Please Wait...";
			else if(UnnamedGame.progress.stage == 2)
			{
				//Set the progress
				if(UnnamedGame.progress.received < UnnamedGame.progress.total && UnnamedGame.progress.total != 0)
					progress = UnnamedGame.progress.received * 100L / UnnamedGame.progress.total;
				else
					progress = 0;
				status = UnnamedGame.loadingText;
			}
			else
			{
				progress = 100;
				// Starts at 100, which stays when loadedBytes has reached totalBytes; with nothing
				// loaded, or a zero total and zero loaded, it shows 0.
				if(UnnamedGame.progress.loadedBytes < UnnamedGame.progress.totalBytes && UnnamedGame.progress.totalBytes != 0)
					progress = UnnamedGame.progress.loadedBytes * 100L / UnnamedGame.progress.totalBytes;
				else if(UnnamedGame.progress.loadedBytes == 0)
					progress = 0;
				status = UnnamedGame.loadingText;
			}
			
			Menu.clearBackground(g);
			Menu.drawProgress(progress, status, UnnamedGame.screenHeight - 5, g);
			
			return;
		}
		else if(this.loading)
		{
			//Clear the screen
			g.setClip(0, 0, UnnamedGame.screenWidth, UnnamedGame.screenHeight);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, UnnamedGame.screenWidth, UnnamedGame.screenHeight);
			
			Menu.clearBackground(g);
			Menu.drawText(g, Menu.wrapText("Loading...", UnnamedGame.screenWidth, 32), UnnamedGame.centerX, UnnamedGame.centerY, UnnamedGame.screenWidth - 40, false, Graphics.HCENTER, true);
			
			return;
		}
		else if(UnnamedGame.getState() == 0)
        {
			// Game logic also advances here on each repaint, in addition to the timer's
			// UnnamedGame.update.
			UnnamedGame.hud.update();
			UnnamedGame.levelLoader.update();
			
            // State is read again because the updates above can move the game out of state 0; if
            // they do, nothing is drawn this frame.
            if(UnnamedGame.getState() == 0)
			{
				if(UnnamedGame.level != null)
                {
					UnnamedGame.player.updatePlayer();
                    UnnamedGame.effects.update();
                    UnnamedGame.scroller.update();

                    //Draw the sprites
                    UnnamedGame.level.drawBackground(g);
                    UnnamedGame.level.drawForeground(g);
                    UnnamedGame.hud.draw(g);
                    UnnamedGame.player.drawPlayer(g);
				}
                
                this.drawPopups(g);
                
                if(UnnamedGame.checkLoad)
                {
                    // The flag is cleared before startLevel, so a level start is tried only once
                    // per request.
                    UnnamedGame.checkLoad = false;
					
                    if(!UnnamedGame.levelLoader.startLevel())
                    {
						//Return to the main menu if the level could not be started
						UnnamedGame.resetSession();
						UnnamedGame.getCanvas().showMenu(2);
						return;
                    }
                }
			}
		}
		else if(UnnamedGame.getState() == 8)
		{
			UnnamedGame.hud.update();
			if(UnnamedGame.intro != null)
			{
				UnnamedGame.intro.update();
				// The intro is drawn only if its own update left the state at 8.
				if(UnnamedGame.getState() == 8)
					UnnamedGame.intro.draw(g);
			}
		}
    }
    
    /**
     * loading is set before the thread starts so paint shows the loading screen at once; old
     * popups and messages are dropped.
     */
    public final void startLoading(byte levelID, boolean createSprites)
    {
		this.loading = true;
        UnnamedGame.setDisplay(this);
        this.popupLines = null;
		this.messageLines = null;
        
        StartLoadingThread thread = new StartLoadingThread();
        thread.levelID = levelID;
        thread.loadSprites = createSprites;
        thread.start();
    }
    
    class StartLoadingThread extends Thread
    {
        public boolean loadSprites = false;
        public byte levelID = 0;

        /**
         * The new level is published only after load returns without error. On any exception the
         * loading flag is cleared and an error is shown, so the loading screen does not stay up.
         */
        public final void run()
        {
			Level level = new Level();
			try
			{
                level.load(this.levelID);

                UnnamedGame.level = level;
                
                if(this.loadSprites)
                    UnnamedGame.intro.setLevel(UnnamedGame.level);

                GameCanvas.this.finishLoading();
			}
			catch(Exception ex)
			{
                System.gc();
				GameCanvas.this.loading = false;
				UnnamedGame.showError("Loading Failed");
				return;
			}
        }
    }
    
    /**
     * Clearing loading after startLevel means paint keeps the loading screen until the level has
     * been started.
     */
    public final void finishLoading()
    {
        UnnamedGame.levelLoader.startLevel();
        this.loading = false;
    }
	
	/**
	 * A time of 0 means the 2000 ms default; at currentTime 10000 the message stays until 12000.
	 * Messages sit at the top, 18 pixels down.
	 */
	public final void showMessage(String message, int time)
	{
		this.messageLines = Menu.wrapText(message, UnnamedGame.screenWidth - 10, 4);
		if(time == 0)
			this.messageUntil = UnnamedGame.currentTime() + 2000;
		else
			this.messageUntil = UnnamedGame.currentTime() + time;
	}
	
	/**
	 * Setting both times to 0 makes drawPopups skip them even if lines remain.
	 */
	public final void clearPopup()
	{
		this.popupUntil = 0;
		this.popupLines = null;
		
		this.messageUntil = 0;
		this.messageLines = null;
	}
	
	public final void showPopup(String message, int time)
	{
		this.popupLines = Menu.wrapText(message, UnnamedGame.screenWidth - 20, 4);
		if(time == 0)
			this.popupUntil = UnnamedGame.currentTime() + 2000;
		else
			this.popupUntil = UnnamedGame.currentTime() + time;
	}

    /**
     * The clip is reset because the level drawing may leave a smaller one.
     */
    private void drawPopups(Graphics g)
    {
		//Clear the clip
		g.setClip(0, 0, UnnamedGame.screenWidth, UnnamedGame.screenHeight);
		g.setColor(0xFF, 0xFF, 0xFF);
		
        if(this.popupUntil > UnnamedGame.currentTime())
        {
			// The popup is centered on the screen point of the player's position, raised by the
			// current weapon's spawnOffset.
			Point camera = UnnamedGame.level.cameraPoint(
                UnnamedGame.player.x,
                (short)(UnnamedGame.player.y - UnnamedGame.player.weaponTable[UnnamedGame.player.weaponIndex].spawnOffset));
			Menu.drawText(g, this.popupLines, camera.x, camera.y, UnnamedGame.screenWidth - 20, true, Graphics.HCENTER, false);
		}
		else
			this.popupUntil = 0;
		
		if(this.messageUntil > UnnamedGame.currentTime())
        {
			Menu.drawText(g, this.messageLines, UnnamedGame.centerX, 18, UnnamedGame.screenWidth - 10, false, Graphics.HCENTER, false);
			return;
		}
		this.messageUntil = 0;
    }
	
	/**
	 * Returns true only when tryLoad succeeds on the already-downloaded path; the download path
	 * returns false at once and goes on in LoadLevelThread.
	 */
	public final boolean loadLevel(byte levelID, boolean loadAssets)
	{
		this.clearPopup();
		this.selectedIndex = levelID - 1;
		boolean ret = false;
		
		//Use the level if it is already downloaded
		if(UnnamedGame.progress.currentLevel == UnnamedGame.progress.downloadIndex(levelID) && UnnamedGame.progress.isComplete())
		{
			UnnamedGame.update();
			if(loadAssets)
			{
				UnnamedGame.player.resetInput();
				ret = UnnamedGame.levelLoader.tryLoad(levelID);
			}
			else
			{
				if(!UnnamedGame.levelLoader.canLoad(levelID))
					this.showMenu(2);
				else
					UnnamedGame.levelLoader.startLevel();
			}
		}
		//Download the level
		else
		{
			UnnamedGame.setDisplay(this);
			
            //Unload the previous level
            Level oldLevel = UnnamedGame.level;
            UnnamedGame.level = null;
            if(oldLevel != null)
                oldLevel.release();
            System.gc();
            
			LoadLevelThread thread = new LoadLevelThread();
			thread.index = UnnamedGame.progress.downloadIndex(levelID);
			thread.level = levelID;
			thread.reload = loadAssets;
			thread.start();
		}
		return ret;
	}
	
	class LoadLevelThread extends Thread
	{
		public int index = 0;
		public byte level = 0;
		public boolean reload = false;

		/**
		 * connecting is true only while download runs, and is cleared before either the retry of
		 * loadLevel or the error, so paint leaves the progress screen.
		 */
		public final void run()
		{
			//Download the level
			GameCanvas.this.connecting = true;
			if(UnnamedGame.progress.download(this.index))
			{
				GameCanvas.this.connecting = false;
				GameCanvas.this.loadLevel(this.level, this.reload);
			}
			else
			{
				GameCanvas.this.connecting = false;
				UnnamedGame.showError("Download Failed. Please try again");
			}
		}
	}
    
    public final void commandAction(Command command, Displayable displayable)
    {
        // Case 0 has no break: OK pauses, opens the weapon menu and then falls into the exit
        // check, which fails for OK; Exit in state 0 or 8 pauses and opens the Paused menu, while
        // in 19 it only pauses.
        switch(UnnamedGame.getState())
        {
			case 11:
			case 29:
				this.changeState(this.menu.getSelectedAction());
				break;
			case 0:
				if(command == UnnamedGame.okCommand)
				{
					this.pauseGame(true);
					this.showMenu(10);
				}
			case 8:
			case 19:
				if(command == UnnamedGame.exitCommand)
				{
					this.pauseGame(true);
					return;
				}
				break;
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 10:
            case 14:
            case 15:
            case 20:
            case 22:
            case 24:
            case 28:
                if(command == UnnamedGame.okCommand)
                {
                    //Go to the selected state
                    this.changeState(this.menu.getSelectedAction());
                    return;
                }
                else if(command == UnnamedGame.backCommand)
                {
                    //Return to the previous menu
                    int backAction = this.menu.actionOf("Back");
					if(backAction != -1)
						this.showMenu(backAction);
                    return;
                }
                break;
            case 9:
                // State 20 has no case in showMenu, so this sets the state with an empty menu
                // before the session is reset.
                this.showMenu(20);
                SoundPlayer.play(SoundPlayer.CLICK);
				UnnamedGame.resetSession();
                return;
            case 12:
            case 13:
                this.showMenu(2);
                return;
            case 23:
                this.showMenu(2);
                break;
            default:
                break;
        }
    }
    
    /**
     * Item actions are the states set by showMenu; special values 25, 15, 26, 27, 21 and 29 pick
     * the difficulty, confirm it, choose a level, quit, end the game or ask to end it.
     */
    public final void onMenuSelect(MenuItem menuItem)
    {
		if(menuItem == null)
			return;
		
		//Difficulty chosen for a new game
		if(menuItem.action == 25)
		{
			UnnamedGame.saveProgress();
			
			// The difficulty rows Easy to Nightmare are at rows 0 to 3, so the row index is the
			// difficulty value.
			this.selectedDifficulty = (byte)this.menu.selectedIndex;
			
			//Prompt when changing difficulty
			if(this.selectedDifficulty != UnnamedGame.difficulty
				&& UnnamedGame.unlockedLevels > 0)
			{
				this.showMenu(28);
				return;
			}
			
			UnnamedGame.difficulty = this.selectedDifficulty;
			
			UnnamedGame.progress.save();
			this.menu.clear();
			UnnamedGame.setDisplay(this);
			System.gc();
			this.loadLevel((byte)1, true);
			return;
		}
		//Change of difficulty confirmed
		else if(menuItem.action == 15)
		{
			this.menu.clear();
			UnnamedGame.setDisplay(this);
			System.gc();
			UnnamedGame.difficulty = this.selectedDifficulty;
			// Confirming drops all unlocked levels and starts again from level 1.
			UnnamedGame.unlockedLevels = 0;
			this.selectedIndex = 0;
			UnnamedGame.progress.save();
			this.loadLevel((byte)1, true);
			return;
		}
		else if(UnnamedGame.getState() != 22
			&& UnnamedGame.getState() != 29)
		{
			if(UnnamedGame.getState() == 10)
			{
				// Weapon items carry their ammo slot as action; with no ammo, the only item is
				// Back, with action 0, so slot 0 is selected.
				UnnamedGame.player.selectWeapon((byte)menuItem.action);
				System.gc();
				this.setRunning(true);
				this.menu.clear();
				return;
			}
			
			//Level chosen
			if(menuItem.action == 26)
			{
				UnnamedGame.saveProgress();
				// Rows are zero-based: the third row loads level 3.
				byte selectedLevel = (byte)(this.menu.selectedIndex + 1);

	            this.menu.clear();
				UnnamedGame.setDisplay(this);
				System.gc();
				this.loadLevel(selectedLevel, true);
				return;
			}

			if(UnnamedGame.getState() == 24)
				SoundPlayer.play(SoundPlayer.CLICK);
			
			//Save the sound option
			if(UnnamedGame.getState() == 14 && this.menu.selectedIndex < 2)
			{
				boolean previousOption = UnnamedGame.soundOn;
				if(this.menu.selectedIndex == 0)
				{
					UnnamedGame.soundOn = true;
					SoundPlayer.play(SoundPlayer.CLICK);
				}
				else if(this.menu.selectedIndex == 1)
				{
					UnnamedGame.soundOn = false;
					SoundPlayer.stopSound();
				}
				//Save the progress
				if(previousOption != UnnamedGame.soundOn)
					UnnamedGame.progress.save();
			}
			//Save the vibration option
			if(UnnamedGame.getState() == 6 && this.menu.selectedIndex < 2)
			{
				boolean previousOption = UnnamedGame.vibrationOn;
				if(this.menu.selectedIndex == 0)
				{
					UnnamedGame.vibrationOn = true;
					SoundPlayer.vibrate(500);
				}
				else if(this.menu.selectedIndex == 1)
					UnnamedGame.vibrationOn = false;
				//Save the progress
				if(previousOption != UnnamedGame.vibrationOn)
					UnnamedGame.progress.save();
			}
			
			//Exit
			if(menuItem.action == 27)
			{
	            UnnamedGame.midlet.ExitMIDlet();
	            return;
	        }
			
			// Settings rows and other items go on to the menu named by their action, such as
			// Options (4) after Sound or Vibration.
			this.showMenu(menuItem.action);
			return;
		}
		
		//End the game and return to the main menu
		if(menuItem.action == 21)
		{
			UnnamedGame.resetSession();
			this.showMenu(2);
			SoundPlayer.play(SoundPlayer.CLICK);
			return;
		}
		else if(menuItem.action == 29)
		{
			// Reached from the Paused menu; showMenu(29) gives its No item the current state, 22,
			// so choosing No resumes the game below.
			this.showMenu(29);
			return;
		}
		
		// Any other choice from the Paused or End Game? menu (Continue, or No) resumes play.
		System.gc();
		this.setRunning(true);
		this.menu.clear();
    }

	public final void createMenu()
	{
		this.menu = new Menu(0, 0, UnnamedGame.screenWidth, UnnamedGame.screenHeight, this);
		this.menu.mode = 0;
		this.menu.style = Menu.STYLE_DEFAULT;
		this.menu.setLayout(1);
		this.menu.setBounds(10, 40, UnnamedGame.screenWidth - 20, UnnamedGame.screenHeight - 40);
		this.menu.setAnchor(Menu.ANCHOR_TOP, 15);
        
		// Help text is built only once; it starts with the title and the MIDlet-Version
		// application property, then the help file, wrapped to the screen width minus 16.
		if(this.helpLines == null)
		{
			String helpText = "Duke Nukem:\nBikini Project\nVersion "+UnnamedGame.midlet.getAppProperty("MIDlet-Version")+"\n\n";
			helpText += Menu.readText("/text/help.text");
			this.helpLines = Menu.wrapText(helpText, UnnamedGame.screenWidth - 16, 255);
		}
    }
	
	/**
	 * Default bounds are set and each case may change them. The state is set only after the items
	 * are built, because items in states 11, 22 and 29 take the state showing before as their
	 * return action.
	 */
	public final void showMenu(int state)
	{
		this.menu.clear();
		this.menu.setItems(null);
		
        //Setup the menu
		this.menu.setLayout(1);
		Rect bounds = new Rect(10, 40, UnnamedGame.screenWidth - 20, UnnamedGame.screenHeight - 40);

        switch(state)
        {
            case 11:
                this.menu.setItems(new MenuItem[] {
                    new MenuItem("Yes", 27),
                    new MenuItem("No", UnnamedGame.getState())
                });
                this.menu.setTitle("Quit?");
                break;
            case 22:
                this.menu.setItems(new MenuItem[] {
                    new MenuItem("Continue", UnnamedGame.getState()),
                    new MenuItem("End Game", 29)
                });
                this.menu.setTitle("Paused");
                break;
			case 13:
				bounds.x = 8;
				bounds.width = (short)(UnnamedGame.screenWidth - 16);
				bounds.height = 14;
				this.menu.setTitle("Help");
				if(this.helpLines != null)
				{
					MenuItem[] helpItems = new MenuItem[this.helpLines.length];
					for(int i = 0; i < this.helpLines.length; ++i)
					{
						helpItems[i] = new MenuItem(this.helpLines[i], 2);
						helpItems[i].selectable = false;
					}
					this.menu.setItems(helpItems);
				}
				break;
            case 2:
				this.menu.setItems(new MenuItem[] {
					new MenuItem("New", 7),
					new MenuItem("Load", 3),
					new MenuItem("Options", 4),
					new MenuItem("Help", 13),
					new MenuItem("Quit", 11)
				});
				this.menu.setTitle("Duke Nukem:\nBikini Project");
				break;
			case 3:
				{
					String name = "Level: ";
					// One more level than unlocked is offered, up to 14: 3 unlocked lists levels 1
					// to 4 and Back, while 14 lists 14 and Back.
					int levels = UnnamedGame.unlockedLevels;
					if(levels < 14)
						levels += 1;

					MenuItem[] levelItems = new MenuItem[levels + 1];
					for(int i = 0; i < levels; ++i)
						levelItems[i] = new MenuItem(name+(i+1), 26);

					levelItems[levels] = new MenuItem("Back", 2);

					this.menu.setItems(levelItems);
					this.menu.selectItem(this.selectedIndex);
					this.menu.setTitle("Choose Level");
				}
				break;
			case 4:
				this.menu.setItems(new MenuItem[] {
					new MenuItem("Sound", 14),
					new MenuItem("Vibration", 6),
					new MenuItem("Back", 2)
				});
				this.menu.setTitle("Options");
				break;
			case 7:
				this.menu.setItems(new MenuItem[] {
					new MenuItem("Easy", 25),
					new MenuItem("Normal", 25),
					new MenuItem("Hard", 25),
                    new MenuItem("Nightmare", 25),
					new MenuItem("Back", 2)
				});

				this.menu.setTitle("Choose Difficulty");
				this.menu.selectItem(UnnamedGame.difficulty);
				break;
            case 10:
                {
                    int ammoCount = 0;
                    // Only the five ammo slots with a positive count get items, each with its slot
                    // index as action; with slots 0 and 3 filled there are two items, with actions
                    // 0 and 3, and the current weapon is preselected.
                    for(int i = 0; i < 5; ++i)
                    {
                        if(UnnamedGame.player.ammoSlots[i].count > 0)
                             ++ammoCount;
                    }

                    MenuItem[] ammoItems = null;
                    if(ammoCount == 0)
                        ammoItems = new MenuItem[1];
                    else
                        ammoItems = new MenuItem[ammoCount];

                    if(ammoCount > 0)
                    {
                        int itemIndex = 0;
                        int selectedIndex = 0;
                        for(int i = 0; i < 5; ++i)
                        {
                            if(UnnamedGame.player.ammoSlots[i].count > 0)
                            {
                                ammoItems[itemIndex] = new MenuItem(UnnamedGame.player.ammoSlots[i].name, i);
                                if(UnnamedGame.player.currentWeapon == i)
                                    selectedIndex = itemIndex;
                                itemIndex++;
                            }
                        }

                        this.menu.setItems(ammoItems);
                        this.menu.selectItem(selectedIndex);
                    }
                    else
                    {
                        ammoItems[0] = new MenuItem("Back", 0);
                        this.menu.setItems(ammoItems);
                    }

                    this.menu.setTitle("Select Weapon");
                }
                break;
			case 29:
				this.menu.setItems(new MenuItem[] {
					new MenuItem("Yes", 21),
					new MenuItem("No", UnnamedGame.getState())
				});
				this.menu.setTitle("End Game?");
				break;
			case 14:
				this.menu.setItems(new MenuItem[] {
					new MenuItem("On", 4),
					new MenuItem("Off", 4),
					new MenuItem("Back", 4)
				});
				this.menu.setTitle("Sound");
				//Select the option based on the current setting
				if(UnnamedGame.soundOn == false)
					this.menu.selectItem(1);
				break;
			case 6:
				this.menu.setItems(new MenuItem[] {
					new MenuItem("On", 4),
					new MenuItem("Off", 4),
					new MenuItem("Back", 4)
				});
				this.menu.setTitle("Vibration");
				//Select the option based on the current setting
				if(UnnamedGame.vibrationOn == false)
					this.menu.selectItem(1);
				break;
			case 24:
				{
					// Each wrapped error line becomes an item that can't be selected.
					String[] errorLines = Menu.wrapText(UnnamedGame.errorText, UnnamedGame.screenWidth - 30, 255);
					this.menu.setTitle("Error!!!");
					
					if(errorLines != null)
					{
						MenuItem[] errorItems = new MenuItem[errorLines.length];
						for(int i = 0; i < errorLines.length; ++i)
						{
							errorItems[i] = new MenuItem(errorLines[i], 2);
							errorItems[i].selectable = false;
						}
						this.menu.setItems(errorItems);
					}
				}
				break;
			case 28:
				this.menu.setItems(new MenuItem[] {
					new MenuItem("Continue?", 15),
					new MenuItem("Back", 7)
				});
				bounds.x = 10;
				// The confirmation menu starts at the vertical center.
				bounds.y = UnnamedGame.centerY;
				bounds.height = (short)(UnnamedGame.screenHeight - 30);
				this.menu.setTitle("Changing difficulty\nwill cause you to\nlose your current progress.");
				break;
			default:
				break;
		}

		this.menu.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
		UnnamedGame.setState((byte)state);
        UnnamedGame.setCommands(UnnamedGame.getState(), this, this);
		this.menu.show();
	}
}
