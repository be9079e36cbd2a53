/*
 * Background thread that fills hexi's winner and hashkey tables from two pairs of files beside the
 * code base, one pair for each table set. Each read call fills a whole array, so the order of the
 * calls must match the byte order inside each file. A set whose files fail to open or read is
 * rebuilt with hexi.initWinner. ReadTreeReady2 and then ReadTreeReady1 are set once each set is
 * loaded or rebuilt.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/*
 * The thread for reading data files from server
 */

public class LoadDataThread extends Thread
{
	private static int portnumber = 8808;
	private URL Winner_FileURL1, Key_FileURL1, Winner_FileURL2, Key_FileURL2;
	private DataInputStream Winner_InputStream1, Key_InputStream1;
	private DataInputStream Winner_InputStream2, Key_InputStream2;
	Hexi hexi;
	int[] key;

	public LoadDataThread(Hexi hexi)
	{
		this.hexi = hexi;
	}

	public void run()
	{
		boolean Mem1 = false,  Mem2 = false;

		System.out.println("Load database from server begins ");

		try {
			// File names are resolved against hexi.getCodeBase(); this set fills winner[0] and
			// hashkey1.
			Winner_FileURL2 = new URL(hexi.getCodeBase(), "hexi.mem2");
			Key_FileURL2 = new URL(hexi.getCodeBase(), "hexi.key2");

			Key_InputStream2 = new DataInputStream(Key_FileURL2.openStream());
			Winner_InputStream2 = new DataInputStream(Winner_FileURL2.openStream());

			// The winner file holds one array, and the key file holds the three key rows back to
			// back, read in row order.
			Read_To_Array(Winner_InputStream2, hexi.winner[0]);
			Read_To_Array(Key_InputStream2, hexi.hashkey1[0]);
			Read_To_Array(Key_InputStream2, hexi.hashkey1[1]);
			Read_To_Array(Key_InputStream2, hexi.hashkey1[2]);
		} catch (MalformedURLException e) {
            System.out.println("Failed getting data2 input from server");
            Mem2 = true;
        } catch (IOException e) {
           System.err.println("Couldn't get I/O for the data2 loading." +
                              e.getMessage());
           Mem2 = true;
		} finally {
			// Closes whichever streams opened, whether or not the reads finished; an error on
			// close is ignored.
			try {
				if (Key_InputStream2 != null) Key_InputStream2.close();
				if (Winner_InputStream2 != null) Winner_InputStream2.close();
			} catch (IOException e) {
			}
		}
		System.out.println("Read database for HEXI");
		try {
			Winner_FileURL1 = new URL(hexi.getCodeBase(), "hexi.mem1");
			Key_FileURL1 = new URL(hexi.getCodeBase(), "hexi.key1");

			Key_InputStream1 = new DataInputStream(Key_FileURL1.openStream());
			Winner_InputStream1 = new DataInputStream(Winner_FileURL1.openStream());

			// Here the winner file holds winner[1] followed directly by winner[2].
			Read_To_Array(Winner_InputStream1, hexi.winner[1]);
			Read_To_Array(Winner_InputStream1, hexi.winner[2]);
			Read_To_Array(Key_InputStream1, hexi.hashkey2[0]);
			Read_To_Array(Key_InputStream1, hexi.hashkey2[1]);
			Read_To_Array(Key_InputStream1, hexi.hashkey2[2]);
		} catch (MalformedURLException e) {
            System.out.println("Failed building URL for getting data1 input from server");
            Mem1 = true;
        } catch (IOException e) {
           System.err.println("Couldn't get I/O for the data1 loading." +
                              e.getMessage());
           Mem1 = true;
		} finally {
			try {
				if (Key_InputStream1 != null) Key_InputStream1.close();
				if (Winner_InputStream1 != null) Winner_InputStream1.close();
			} catch (IOException e) {
			}
		}
		System.out.println("Read database for Ramsey-6");

		if (Mem2) {
			System.out.println("Database for HEXI must be regenerated!");
			hexi.initWinner(2);
			System.out.println("Database for HEXI regenerated!");
		}
		// Set only after set 2 is loaded or regenerated, and before any rebuild of set 1 starts.
		hexi.ReadTreeReady2 = true;
		if (Mem1) {
			System.out.println("Database for Ramsey-6 must be regenerated!");
			hexi.initWinner(1);
			System.out.println("Database for Ramsey-6 regenerated!");
		}
		hexi.ReadTreeReady1 = true;

		System.out.println("Reading database from server is over!");
	}

	// in = Winner_InputStream1, array = hexi.winner[1];  etc.
	void Read_To_Array(DataInputStream in, byte[] array) throws IOException
	{
		int k, i = 0;
		int length = array.length;
		int rlen, excess;
		byte[] buffer = new byte[length];

		// read may return fewer bytes than asked, so chunks are appended at offset i. Only the
		// length - i bytes still missing are asked for, so the next array's bytes stay in the
		// stream. A stream that ends before the array is full throws, so that the set is rebuilt.
		while ((rlen = in.read(buffer, 0, length - i)) != -1) {
			System.out.println("Data read: "+rlen+"  Till now: "+i);
			// At most length - i bytes are requested, so excess is zero when the array just fills
			// and negative otherwise. Example: length 4096 with reads of 1500 and 2596 bytes gives
			// excess -2596 and i = 1500, then excess 0 and the method returns.
			excess = rlen + i - length;
			if (excess>0) rlen -= excess;
			for (k=0;k<rlen;k++) {
				array[k+i] = buffer[k];
			}
			if (excess>=0) return;
			i += rlen;
		}
		// EOFException is an IOException, so run catches it and marks this set for rebuilding.
		throw new EOFException("Data ends after "+i+" of "+length+" bytes");
	}
}  // End of Class LoadDataThread
