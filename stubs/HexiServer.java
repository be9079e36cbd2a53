/*
 * Stand-in for the Hall of Fame and learning server that took what HexiClient sends; it is not
 * that server. It listens on port 8808, reads each transaction in the order HexiClient writes it
 * and prints what arrived. It stores and computes nothing.
 * Start it before the applet: java stubs/HexiServer.java
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class HexiServer
{
	public static void main(String[] args) throws IOException
	{
		ServerSocket server = new ServerSocket(8808);
		System.out.println("Hexi server stand-in listening on port 8808");
		while (true) {
			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				in.readDouble(); // passcode
				boolean mode = in.readBoolean();
				boolean allowMore = in.readBoolean();
				if (mode) {
					// Keys until the end of the stream; the last int is the closing 0.
					Vector<Integer> keys = new Vector<Integer>();
					try {
						while (true) keys.addElement(in.readInt());
					} catch (EOFException e) {
					}
					keys.setSize(Math.max(0, keys.size() - 1));
					System.out.println("Keys " + keys + " for the " + (allowMore ? "multimove" : "single-move") + " table");
				} else {
					StringBuffer name = new StringBuffer();
					int c;
					while ((c = in.read()) != '\n' && c != -1) name.append((char) c);
					System.out.println("Hall of Fame: " + name + " with score " + in.readLong());
				}
			} catch (IOException e) {
				System.out.println("Transaction broken off: " + e);
			}
		}
	}
}
