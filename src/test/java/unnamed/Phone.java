/*
 * Starts one emulator and one local HTTP file server for every test class, and gives the tests
 * helpers that press keys, fire commands and paint frames on the game canvas. boot runs before
 * each test class but returns at once when canvas is already set, so startup happens once per JVM
 * and game state carries over between classes. key sends a press and then a release; action first
 * maps a game action to this device's key code, and choose repeats action. frame paints into an
 * offscreen image, and the tests call it both to advance play and to read pixels; waitFor polls
 * with it.
 */
package unnamed;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

//Boots the MIDlet in MicroEmulator beside the stand-in level server, and works its keys
public class Phone
{
	static HttpServer server;
	static GameCanvas canvas;
	/**
	 * Incremented once for every request the server handles, whatever its path or result.
	 */
	static int requests = 0;

	@BeforeClass
	public static void boot() throws Exception
	{
		if(canvas != null)
			return;
		// Port 0 lets the system pick a free port, which is written into a copy of duke2.jad in
		// place of :8000/ so the MIDlet fetches from this server.
		serve(0);
		File jad = File.createTempFile("duke2", ".jad");
		Files.write(jad.toPath(), new String(Files.readAllBytes(new File("duke2.jad").toPath()), "UTF-8")
			.replace(":8000/", ":" + server.getAddress().getPort() + "/").getBytes("UTF-8"));
		// Record stores live in memory, and the system class loader means the game classes are the
		// ones the tests use.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad.getPath(), "mwnw.duke2.Duke2" });
		canvas = UnnamedGame.getCanvas();
	}

	//The stand-in level server: the files of stubs/levels
	static void serve(int port) throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			++requests;
			// The request path is appended to stubs/levels, so /a/b is served from
			// stubs/levels/a/b.
			File file = new File("stubs/levels" + exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			// A missing file gets 404, and an empty file gets 200; in both cases the length is -1,
			// meaning no body.
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			try(OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
	}

	static void key(int keyCode)
	{
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
	}

	static void action(int gameAction)
	{
		key(canvas.getKeyCode(gameAction));
	}

	//Move down the menu, then select
	static void choose(int downs)
	{
		for(int i = 0; i < downs; ++i)
			action(javax.microedition.lcdui.Canvas.DOWN);
		action(javax.microedition.lcdui.Canvas.FIRE);
	}

	static void command(Command command)
	{
		canvas.commandAction(command, canvas);
	}

	//Paint frames until the game is in the state with nothing loading
	static void waitFor(int state) throws Exception
	{
		// Gives up after 100 rounds of about 50 ms each; only the state is asserted, not that
		// loading finished.
		for(int i = 0; i < 100 && (UnnamedGame.getState() != state || canvas.loading || canvas.connecting); ++i)
		{
			frame();
			Thread.sleep(50);
		}
		org.junit.Assert.assertEquals(state, UnnamedGame.getState());
	}

	static Image frame()
	{
		Image image = Image.createImage(UnnamedGame.screenWidth, UnnamedGame.screenHeight);
		canvas.paint(image.getGraphics());
		return image;
	}
}
