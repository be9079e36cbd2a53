/*
 * Stand-in for the applet viewer or browser that hosted Hexi; it is not that host. It does the
 * host's part and no more: a Frame holding a 400x300 Hexi, an applet stub whose code base and
 * document base are the folder that holds Hexi.class, an applet context that loads images, then
 * init(), show the frame and start(). Closing the window calls stop() and destroy() and exits.
 * Start it after the build: java -cp target/classes stubs/AppletHost.java
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

@SuppressWarnings("removal")
public class AppletHost extends Frame implements AppletStub, AppletContext
{
	Hexi hexi = new Hexi();
	// The folder (or jar) that Hexi.class was loaded from.
	URL base = Hexi.class.getProtectionDomain().getCodeSource().getLocation();

	public static void main(String[] args)
	{
		new AppletHost();
	}

	public AppletHost()
	{
		super("Hexi");
		hexi.setStub(this);
		add("Center", hexi);
		addNotify();
		Insets i = insets();
		resize(i.left + 400 + i.right, i.top + 300 + i.bottom);
		hexi.init();
		show();
		hexi.start();
	}

	public boolean handleEvent(Event evt)
	{
		if (evt.id == Event.WINDOW_DESTROY) {
			hexi.stop();
			hexi.destroy();
			System.exit(0);
		}
		return super.handleEvent(evt);
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	public String getParameter(String name) { return null; }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { }

	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public AudioClip getAudioClip(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return new Vector<Applet>().elements(); }
	public void showDocument(URL url) { }
	public void showDocument(URL url, String target) { }
	public void showStatus(String status) { }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return new Vector<String>().iterator(); }
}
