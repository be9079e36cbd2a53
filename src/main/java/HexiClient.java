import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

// A client thread that contacts the server to
// transfer information, mainly for maintaining
// the Hall of Fame

public class HexiClient extends Thread
{
	Hexi hexi;
	/**
	 * True sends hexi.Key_To_Transfer and false sends a name and score. The flag itself is the
	 * second field of each transaction.
	 */
	private boolean Mode;
	private String host, PlayerName;
	private long Score;

	private int port = 8808;
	private Socket HexiSocket;
	private DataOutputStream out;
	private double passcode = 0.0;  // placeholder for the server passcode

	HexiClient (Hexi hexi)
	{
		this.hexi = hexi;
		Mode = true;  // transfer the keys to the server
	}

	HexiClient (Hexi hexi, String Name, long Score)
	{
		this.hexi = hexi;
		Mode = false;  // add player & score information to the server
		PlayerName = Name;
		this.Score = Score;
	}

	public void run()
	{
		System.out.println("Client is trying to connect to server !");
		// The server is the host the applet was loaded from.
		host = hexi.getCodeBase().getHost();
		try {  // Try opening the socket
			HexiSocket = new Socket(host, port);
			out = new DataOutputStream(HexiSocket.getOutputStream());
		} catch (UnknownHostException e) {
			System.err.println("Unknown host: " + host);
		} catch (IOException e) {
			System.err.println("Could not connect to: " + host);
		}
		// If the connection failed, nothing is sent and the thread just ends.
		if (HexiSocket != null && out != null) {
		    try {
			    // The server reads fields in this order: passcode, mode, Allow_More, payload, then
			    // an int 0.
			    out.writeDouble(passcode);
				out.writeBoolean(Mode);
				out.writeBoolean(hexi.Allow_More);
				if (Mode) {
					for (int i=0;i<hexi.Key_To_Transfer.length;i++) {
						out.writeInt(hexi.Key_To_Transfer[i]);
						System.out.println("Trans_Data_Thread: Write "+hexi.Key_To_Transfer[i]);
					}
				} else {
					// writeBytes keeps only the low byte of each char, and the newline ends the
					// name.
					PlayerName = PlayerName.concat("\n");
					out.writeBytes(PlayerName); // Write player's Name
					out.writeLong(Score); // Write score
				}
				out.writeInt(0);  // Marks the end of the transaction
				System.out.println("Write 0 to end the transaction!");
		        out.close();
		        HexiSocket.close(); // close the connection once done

		    } catch (IOException e) {
			    System.err.println("Transfer to the connection");
			    try {HexiSocket.close();} catch (IOException x) {}
	        }
		}
	}
}
