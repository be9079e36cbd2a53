/*
 * Exercises the Hexi applet end to end: each test builds an AppletHost, which lays out,
 * initialises and starts a Hexi, and start() waits until its loading flags and offscreen buffer
 * are ready. Helpers turn board geometry into mouseUp calls and post Java 1.0 action events on
 * console controls, and assertions then read the applet's public fields and status label directly.
 * The two network tests open port 8808 themselves, so the applet's client connects to them, and
 * they decode its byte stream. After each test, close() tears down the applet, its console and the
 * host frame.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Event;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** One test a job of ../shared/JOBS.md, driving the applet through the stand-in host. */
@SuppressWarnings("removal")
class HexiTest
{
	AppletHost host;
	Hexi hexi;

	/**
	 * Polls every 100 ms for at most 600 tries, about a minute, and then asserts once more, so a
	 * condition that never comes true fails the test rather than hanging it.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) Thread.sleep(100);
		assertTrue(done.getAsBoolean());
	}

	void start(AppletHost h) throws InterruptedException
	{
		host = h;
		hexi = h.hexi;
		// The later tests need both flags true and offGraphics set, so nothing may be clicked
		// before this returns.
		waitFor(() -> hexi.ReadTreeReady1 && hexi.ReadTreeReady2 && hexi.offGraphics != null);
	}

	@AfterEach
	void close()
	{
		// Runs in this order: stop and destroy the applet before disposing its console and then
		// the host frame.
		hexi.stop();
		hexi.destroy();
		hexi.controlbox.dispose();
		host.dispose();
	}

	// A click on the console's control, passed up the Java 1.0 event chain as AWT does.
	static void press(Component c, Object arg)
	{
		c.postEvent(new Event(c, Event.ACTION_EVENT, arg));
	}

	static void tick(java.awt.Checkbox box, boolean state)
	{
		box.setState(state);
		press(box, Boolean.valueOf(state));
	}

	// A click three tenths of the way along the edge, where no ball or other edge lies.
	void clickEdge(int e)
	{
		// Integer arithmetic truncates toward zero: for endpoints (155,65) and (65,150) the click
		// lands at 155 + (-270)/10 = 128 and 65 + 255/10 = 90.
		int[] a = hexi.node[HexiUtility.ptc1[e]], b = hexi.node[HexiUtility.ptc2[e]];
		hexi.mouseUp(null, a[0] + (b[0] - a[0]) * 3 / 10, a[1] + (b[1] - a[1]) * 3 / 10);
	}

	void clickBall(int n)
	{
		hexi.mouseUp(null, hexi.node[n][0], hexi.node[n][1]);
	}

	int count(byte who)
	{
		int n = 0;
		// position is indexed by edge, so this counts the edges owned by who.
		for (byte p : hexi.position) if (p == who) n++;
		return n;
	}

	String status()
	{
		return hexi.controlbox.status_label.getText();
	}

	void startWithoutShaking() throws InterruptedException
	{
		start(new AppletHost());
		tick(hexi.controlbox.allow_shaking, false);
	}

	// The player's star at ball 0 and Hexi's at ball 2; taking 0-4 leaves Hexi no safe edge.
	void setUpWinningBoard()
	{
		// Even entries go to the player and odd ones to Hexi, so the player holds edges 0, 1, 2
		// and 4 and Hexi holds 5, 9, 10 and 11.
		byte[] moves = { 0, 5, 1, 9, 2, 10, 4, 11 };
		for (int k = 0; k < moves.length; k++) {
			hexi.position[moves[k]] = k % 2 == 0 ? hexi.PLAYER : hexi.HEXI;
			// Assumes an empty game with step at -1, so route[0..7] is filled and step ends at 7.
			hexi.route[++hexi.step] = moves[k];
		}
	}

	@Test
	void job1_startShowsEmptyBoardAndLoadsTheShippedTables() throws Exception
	{
		start(new AppletHost());
		assertEquals(400, hexi.size().width);
		assertEquals(300, hexi.size().height);
		assertArrayEquals(new int[] { 155, 65 }, hexi.node[0]);
		assertArrayEquals(new int[] { 65, 150 }, hexi.node[5]);
		assertEquals(0, count(hexi.PLAYER) + count(hexi.HEXI));
		assertEquals("Your first move please!", status());
		assertTrue(hexi.can_reply);

		byte[][] winner = { hexi.winner[0].clone(), hexi.winner[1].clone(), hexi.winner[2].clone() };
		byte[][] key1 = { hexi.hashkey1[0].clone(), hexi.hashkey1[1].clone(), hexi.hashkey1[2].clone() };
		byte[][] key2 = { hexi.hashkey2[0].clone(), hexi.hashkey2[1].clone(), hexi.hashkey2[2].clone() };
		// Rebuilding both tables must reproduce exactly what was loaded from the shipped files,
		// keys included.
		hexi.initWinner(2);
		hexi.initWinner(1);
		assertArrayEquals(winner, hexi.winner);
		assertArrayEquals(key1, hexi.hashkey1);
		assertArrayEquals(key2, hexi.hashkey2);

		// Arrays stored back to back stay whole when the stream gives them in short reads.
		byte[] data = new byte[300];
		for (int i = 0; i < data.length; i++) data[i] = (byte) i;
		DataInputStream trickle = new DataInputStream(new ByteArrayInputStream(data) {
			// Each read returns at most 70 bytes, so one 150-byte array takes reads of 70, 70 and
			// 10.
			public int read(byte[] b, int off, int len) { return super.read(b, off, Math.min(len, 70)); }
		});
		byte[] first = new byte[150], second = new byte[150];
		LoadDataThread loader = new LoadDataThread(hexi);
		loader.Read_To_Array(trickle, first);
		loader.Read_To_Array(trickle, second);
		// second matches bytes 150 to 299 only if the first call kept reading until its array was
		// full and left the stream positioned at byte 150.
		assertArrayEquals(java.util.Arrays.copyOfRange(data, 150, 300), second);
	}

	@Test
	void job16_missingFilesAreRebuiltAndTheGamePlays() throws Exception
	{
		// A fresh empty directory as code base means no table files can be found.
		URL empty = Files.createTempDirectory("hexi").toUri().toURL();
		start(new AppletHost() {
			public URL getCodeBase() { return empty; }
		});
		// can_reply is false here, whereas job1, with the shipped tables, sees it true.
		assertFalse(hexi.can_reply);
		tick(hexi.controlbox.allow_shaking, false);
		clickEdge(0);
		assertEquals(1, count(hexi.PLAYER));
		assertEquals(1, count(hexi.HEXI));
	}

	@Test
	void job2_clickOnEmptySpotShowsTheConsole() throws Exception
	{
		start(new AppletHost());
		assertFalse(hexi.controlbox.isShowing());
		// (380,280) is near the bottom-right corner, away from the board; showing the console
		// happens asynchronously, hence the wait.
		hexi.mouseUp(null, 380, 280);
		waitFor(() -> hexi.controlbox.isShowing());
	}

	@Test
	void job3_clickOnEdgePlaysItAndHexiAnswers() throws Exception
	{
		startWithoutShaking();
		clickEdge(3);
		assertEquals(hexi.PLAYER, hexi.position[3]);
		assertEquals(1, count(hexi.HEXI));
		assertEquals("3 : your turn please!", status());
	}

	@Test
	void job3_job4_ballClicksSelectPlayOrRefuse() throws Exception
	{
		startWithoutShaking();
		clickBall(0);
		assertEquals(0, hexi.selected);
		assertEquals(0, count(hexi.PLAYER));
		// A second click on the selected ball clears the selection without playing anything.
		clickBall(0);
		assertEquals(-1, hexi.selected);

		clickBall(0);
		clickBall(1);
		assertEquals(hexi.PLAYER, hexi.position[0]);
		assertEquals(1, count(hexi.HEXI));
		assertEquals(-1, hexi.selected);

		int taken = 0;
		while (hexi.position[taken] != hexi.HEXI) taken++;
		clickBall(HexiUtility.ptc1[taken]);
		clickBall(HexiUtility.ptc2[taken]);
		assertEquals("Sorry ! That's an illegal stroke ", status());
		assertEquals(-1, hexi.selected);
		assertEquals(1, count(hexi.PLAYER));
	}

	@Test
	void job5_closingARedTriangleLosesThenAClickRestarts() throws Exception
	{
		startWithoutShaking();
		hexi.controlbox.show();
		setUpWinningBoard();
		clickEdge(6); // 1-3 closes 0-1-3 in red
		assertEquals(Hexi.WIN, hexi.state);
		assertEquals(" Sorry! You lose! Again?", status());
		assertEquals(0, hexi.triangle_node3);
		assertNotNull(hexi.animatorThread);

		// Once the game has ended, any click starts a new game.
		hexi.mouseUp(null, 380, 280);
		assertEquals(Hexi.PLAY, hexi.state);
		assertEquals(0, count(hexi.PLAYER));
	}

	@Test
	void job6_leavingHexiNoSafeEdgeWins() throws Exception
	{
		startWithoutShaking();
		setUpWinningBoard();
		clickEdge(3);
		assertEquals(Hexi.LOSS, hexi.state);
		assertEquals(" You win! Play again ?", status());
		// Hexi lost, yet no Hall of Fame dialog exists, whereas job7, with a server listening,
		// gets one.
		assertNull(hexi.fame);
	}

	@Test
	void job9_newGameEmptiesTheBoard() throws Exception
	{
		startWithoutShaking();
		clickEdge(0);
		press(hexi.controlbox.Button_NewGame, "New Game");
		assertEquals(0, count(hexi.PLAYER) + count(hexi.HEXI));
		assertEquals("Your first move please!", status());
	}

	@Test
	void job10_undoTakesBackTheMoveAndTheAnswer() throws Exception
	{
		startWithoutShaking();
		clickEdge(0);
		press(hexi.controlbox.Button_Undo, "Undo");
		assertEquals(0, count(hexi.PLAYER) + count(hexi.HEXI));
		// step -1 means the route is empty again, which also disables Undo.
		assertEquals(-1, hexi.step);
		assertEquals("1 : your turn please!", status());
		assertFalse(hexi.controlbox.Button_Undo.isEnabled());

		// After a lost triangle only the player's edge is taken back.
		setUpWinningBoard();
		clickEdge(6);
		press(hexi.controlbox.Button_Undo, "Undo");
		assertEquals(Hexi.PLAY, hexi.state);
		// Edge 6, the player's closing move, is empty again while Hexi's four edges from the
		// set-up remain.
		assertEquals(0, hexi.position[6]);
		assertEquals(4, count(hexi.HEXI));
	}

	@Test
	void job11_showHintFlashesAndPlayHintPlays() throws Exception
	{
		startWithoutShaking();
		press(hexi.controlbox.Button_Hint, "Show Hint");
		assertEquals(0, count(hexi.PLAYER) + count(hexi.HEXI));
		// Showing a hint clears without_help, yet leaves the board untouched.
		assertFalse(hexi.without_help);
		assertTrue(hexi.controlbox.Button_PHint.isEnabled());

		press(hexi.controlbox.Button_PHint, "Play Hint");
		assertEquals(1, count(hexi.PLAYER));
		assertEquals(1, count(hexi.HEXI));
	}

	@Test
	void job12_demoPlaysAWholeGame() throws Exception
	{
		startWithoutShaking();
		press(hexi.controlbox.Button_Demo, "Demo");
		// The demo has finished by the time press returns, so the status already reports who gave
		// up.
		assertTrue(status().matches(" \\d+ (Red|Green) gives up\\."), status());
		assertTrue(hexi.state == Hexi.WIN || hexi.state == Hexi.LOSS);
		// step at least 7 means the route holds at least eight moves, indices 0 to 7.
		assertTrue(hexi.step >= 7);
		assertTrue(hexi.controlbox.Button_NewGame.isEnabled());
		assertEquals(2, hexi.LEVEL);
	}

	@Test
	void job13_whoFirstStartsANewGame() throws Exception
	{
		startWithoutShaking();
		tick(hexi.controlbox.computer, true);
		// Ticking computer makes Hexi player 1 and starts a game with its opening edge already
		// played.
		assertEquals(1, hexi.HEXI);
		assertEquals(1, count(hexi.HEXI));
		assertEquals(0, count(hexi.PLAYER));
		assertEquals("I moved first. Your turn!", status());

		tick(hexi.controlbox.user, true);
		assertEquals(1, hexi.PLAYER);
		assertEquals(0, count(hexi.PLAYER) + count(hexi.HEXI));
	}

	@Test
	void job14_moreMovesAreClosedByTheOkButton() throws Exception
	{
		startWithoutShaking();
		tick(hexi.controlbox.allow_more, true);
		assertTrue(hexi.Allow_More);
		clickEdge(0);
		clickEdge(14);
		assertEquals(2, count(hexi.PLAYER));
		assertEquals(0, count(hexi.HEXI));
		assertEquals(" Click OK if you are ready!", status());

		// The OK button sits 45 pixels left of and 25 above the bottom-right corner of the 400x300
		// applet.
		hexi.mouseUp(null, 400 - 45, 300 - 25);
		assertTrue(count(hexi.HEXI) >= 1);
		assertFalse(hexi.Player_Moved);

		// The play time counts from Hexi's answer once, however many edges the player then takes.
		long answered = hexi.BeginTime;
		Thread.sleep(1000);
		for (int k = 0; k < 2; k++) {
			byte e = 0;
			while (hexi.position[e] != 0 || HexiUtility.is_triangle(hexi.position, e, hexi.PLAYER) != -1) e++;
			clickEdge(e);
		}
		// PlayTime may not exceed the time elapsed since Hexi's answer, which includes the
		// one-second sleep.
		assertTrue(hexi.PlayTime <= System.currentTimeMillis() - answered, "PlayTime " + hexi.PlayTime);
	}

	@Test
	void job15_shakingSwapsTwoBallsOnlyWhenOn() throws Exception
	{
		startWithoutShaking();
		int[][] before = { hexi.node[0].clone(), hexi.node[1].clone(), hexi.node[2].clone(),
		                   hexi.node[3].clone(), hexi.node[4].clone(), hexi.node[5].clone() };
		clickEdge(0);
		assertArrayEquals(before, hexi.node);

		tick(hexi.controlbox.allow_shaking, true);
		// Edge 0 is already the player's from the first click; the loop skips any other taken
		// edge.
		int free = 1;
		while (hexi.position[free] != 0) free++;
		clickEdge(free);
		int moved = 0;
		for (int i = 0; i < 6; i++) if (!java.util.Arrays.equals(before[i], hexi.node[i])) moved++;
		// At least two ball positions must change once shaking is on.
		assertTrue(moved >= 2);
	}

	@Test
	void job17_stopHidesTheConsole() throws Exception
	{
		start(new AppletHost());
		hexi.mouseUp(null, 380, 280);
		waitFor(() -> hexi.controlbox.isShowing());
		hexi.stop();
		waitFor(() -> !hexi.controlbox.isShowing());
	}

	// Hall of Fame and learning: the test listens on the server's port itself.
	@Test
	void job7_hallOfFameSendsTheNameAndPlayTime() throws Exception
	{
		// The server socket is open before the applet starts, so the client's connection waits in
		// the backlog until accept.
		try (ServerSocket server = new ServerSocket(8808)) {
			start(new AppletHost());
			setUpWinningBoard();
			// The winning click runs on its own thread so the test thread stays free to drive the
			// dialog.
			Thread game = new Thread(() -> clickEdge(3));
			game.start();
			waitFor(() -> hexi.fame != null && hexi.fame.isShowing());
			assertEquals("You win with score " + hexi.PlayTime + "!", hexi.fame.Lbl3.getText());

			press(hexi.fame.OK, "OK");
			// OK with an empty name is refused and the dialog stays open.
			assertTrue(hexi.fame.isShowing());
			hexi.fame.NameBox.setText("Ann");
			press(hexi.fame.OK, "OK");
			game.join(10000);
			assertFalse(hexi.fame.isShowing());

			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				in.readDouble();
				// Two booleans follow the passcode double: mode false for a Hall of Fame entry,
				// then allowMore false.
				assertFalse(in.readBoolean());
				assertFalse(in.readBoolean());
				// The name goes out as raw bytes ending in a newline, followed by PlayTime as a
				// long and a closing 0.
				assertArrayEquals("Ann\n".getBytes(), in.readNBytes(4));
				assertEquals(hexi.PlayTime, in.readLong());
				assertEquals(0, in.readInt());
			}
		}
	}

	@Test
	void job8_hexiLearnsFromAnUnaidedGameItOpened() throws Exception
	{
		try (ServerSocket server = new ServerSocket(8808)) {
			start(new AppletHost());
			tick(hexi.controlbox.computer, true);
			byte[] before = hexi.winner[0].clone();
			// The player takes the edges that a hint would give, without asking for one.
			Thread game = new Thread(() -> {
				// Plays the player's best move by the applet's own search until the game ends,
				// someone gives up, or no move is found.
				while (hexi.state == Hexi.PLAY && !status().contains("give up")
				       && hexi.compute_best_move(hexi.PLAYER, hexi.HEXI) != -1)
					clickEdge(hexi.Computed_Move[0]);
			});
			game.start();
			waitFor(() -> !game.isAlive() || (hexi.fame != null && hexi.fame.isShowing()));
			// Closing the Hall of Fame dialog, if one appears, lets the game thread finish.
			if (hexi.fame != null) hexi.fame.postEvent(new Event(hexi.fame, Event.WINDOW_DESTROY, null));
			game.join(10000);

			// Keys are sent negated, and the table is lowered, when the game ended in LOSS.
			int sign = hexi.state == Hexi.LOSS ? -1 : 1;
			assertTrue(hexi.to_learn_Nr > 0);
			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				in.readDouble();
				assertTrue(in.readBoolean());
				assertFalse(in.readBoolean());
				for (int i = 0; i < hexi.to_learn_Nr; i++) {
					int key = hexi.to_learn[i];
					assertEquals(sign * key, in.readInt());
					// Each learned entry moves by LEARN_FACTOR and is clamped to -128..126: with a
					// factor of 10, a start of 120 and sign 1, 130 becomes 126.
					assertEquals(Math.max(-128, Math.min(126, before[key] + sign * Hexi.LEARN_FACTOR)), hexi.winner[0][key]);
				}
				assertEquals(0, in.readInt());
				// The learning message ends after the closing 0, so another read hits end of
				// stream.
				assertThrows(EOFException.class, () -> in.readInt());
			}
		}
	}
}
