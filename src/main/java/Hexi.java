/*
 * Runs a game on six balls joined by fifteen edges, where the player and the computer take turns
 * claiming edges, and a side that closes a triangle in its own color loses. init loads the ball
 * image, starts a data-loading thread, finds the enclosing Frame for the console and starts a
 * game. mouseUp and action turn clicks and console commands into playerMove, which calls Hexi_Move
 * for the reply. compute_best_move picks moves through Find_best and the winner score tables,
 * which learn adjusts after an unaided game. All drawing goes through one offscreen image, shared
 * by the event thread, the animator thread (run) and the shake and stretch animations.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

public class Hexi extends Applet implements Runnable {

	// The following image shows the diagramm of the box and the names of the nodes
	//  0 ------- 1
	//  |         |
	//  |         |
	//  5         2
	//  |         |
	//  |         |
	//  4 ------- 3

	final static byte	WIN = 1	;
	/**
	 * WIN and LOSS are seen from the computer's side: WIN is set when the player closes a
	 * triangle, and LOSS when Hexi_Move finds no legal edge.
	 */
	final static byte	LOSS = 2	;
	/**
	 * Only in PLAY does mouseUp accept strokes and do hints run.
	 */
	final static byte	PLAY = 3	;
	final static byte	LEARN_FACTOR =14	; 	//the step to increase or decrease of the value in DB
	/**
	 * drawLine colors HEXI's edges GREEN, the player's RED and free edges GRAY; GRAY is also the
	 * board background.
	 */
	final static Color RED   = new Color (200,10,10);
	final static Color GREEN = new Color (10,200,10);
	final static Color GRAY = new Color (200,200,200);

	/**
	 * Because this is a final false constant, debug never prints.
	 */
	final static boolean DebugFlag = false;
	/**
	 * Ball size in pixels, and also the hit box in mouseUp: a click less than diameter/2 from a
	 * ball's centre on both axes hits it.
	 */
	final static int diameter =40;
	/**
	 * Score tables indexed by Utility.hash. Row 0 (4096 entries) is used in single-move play and
	 * row 1 (8192) with Allow_More; initWinner fills row 2 together with row 1.
	 */
	public 	byte[][] 	winner = new byte[3][];
	public  byte[][]	hashkey1 = new byte[3][4096];
	public  byte[][]	hashkey2 = new byte[3][8192];
	
	/**
	 * run loops only while this field still refers to its own thread, so setting it to null ends
	 * the animation at the next 200 ms wake-up.
	 */
	Thread		animatorThread;
	LoadDataThread Load_Data_Thread;
	/**
	 * learn starts a new HexiClient only when this one is null or no longer alive.
	 */
	HexiClient   Hexi_Client;

	Image     Ball_Image;
	MediaTracker tracker = new MediaTracker(this);

	Dimension offDimension = new Dimension(); //record the current size of the applet
	Image     offImage ;
	Graphics  offGraphics ;
	/**
	 * Filled by learn: the hash index after a win, its negation after a loss.
	 */
	int[]      Key_To_Transfer;
	int         xoff,yoff;   //the distance between two nodes in row or column

	/**
	 * Pixel centre (x, y) of each ball, set by FixNodePosition; the animations move them and then
	 * restore them.
	 */
	int[][] node = new int[6][2];
	byte 	state;
	/**
	 * Ball clicked first in a two-click stroke, or -1 when none is selected.
	 */
	byte	selected = -1;
	/**
	 * Index of the last entry in route, -1 before any move. The status line shows step+2, so after
	 * two edges (step 1) it shows 3.
	 */
	byte 	step;
	/**
	 * Corners of the player's losing triangle, shaken by run while state is WIN.
	 */
	byte 	triangle_node1,triangle_node2,triangle_node3;

	/**
	 * HEXI and PLAYER hold the codes 1 and 2 written into position, and the console swaps them;
	 * HEXI == 1 makes the computer open. With LEVEL other than 2, compute_best_move picks random
	 * legal edges.
	 */
	byte 	HEXI = 2,PLAYER = 1,LEVEL = 2,HExi,LEvel;

	/**
	 * Owner of each of the 15 edges: 0 if free, otherwise the PLAYER or HEXI code.
	 */
	byte[]   position = new byte[15];
	/**
	 * Edges in the order played, route[0..step]; Undo clears entries from the end.
	 */
	byte[]   route = new byte[15];
	/**
	 * Hash indexes of positions the computer reached through score-table choices in this game,
	 * with 7 slots; learn rewards or punishes them.
	 */
	int[]      to_learn = new int[7];
	byte  	to_learn_Nr;
	/**
	 * Edges chosen by the last compute_best_move call, with Computed_Move_Nr as their count.
	 */
	byte[]   Computed_Move = new byte[15];
	byte  	Computed_Move_Nr;

	/**
	 * The allow_more checkbox is accepted only while this is true.
	 */
	boolean  ReadTreeReady1 = false;
	boolean  ReadTreeReady2 = false;
	/**
	 * With Allow_More, this becomes true once the player has drawn an edge this turn; the OK
	 * button is drawn and accepted only then.
	 */
	boolean  Player_Moved = false;
	boolean  ShowDialog = true;
	boolean  Allow_More = false;
	boolean	 Allow_Shaking = true;
	/**
	 * True from restartGame until any Undo or hint; only unaided games reach the hall of fame or
	 * learn.
	 */
	boolean  without_help;
	boolean	LoadImageReady;
	boolean	DemoRunning;
	/**
	 * initWinner clears this; learn and the hall of fame both require it.
	 */
	boolean  can_reply;

	HexiUtility  Utility = new HexiUtility(this);
	HexiConsole  controlbox;
	HallofFame   fame;
	Container    con;

	long	 PlayTime;
	long	 BeginTime;
	
	public void init()
	{
		debug("Hexi init");
		// These row sizes match the ranges initWinner fills, 4096 and 8192.
		winner[0] = new byte[4096];
		winner[1] = new byte[8192];
		winner[2] = new byte[8192];
		
		Ball_Image = getImage(getCodeBase(), "ball.gif");
    	tracker.addImage(Ball_Image, 1);
    	try {
    		// Blocks init until ball.gif has loaded, so the first paint can draw the balls.
    		tracker.waitForID(1);
    	}catch (InterruptedException e) {debug("Error at loading image!");};
		Load_Data_Thread = new LoadDataThread(this);
		Load_Data_Thread.start();

		can_reply = true;
		// Climbs the container parents up to the Frame, which the HexiConsole and HallofFame
		// dialogs take as their owner.
		con = getParent();
		while (!(con instanceof java.awt.Frame)) {
			try {con = con.getParent();
			}
			catch (NullPointerException e) {System.out.println("no Frame");}
		}
		controlbox = new HexiConsole(this,(java.awt.Frame)con);
		// The console is shown once, sized and placed, then hidden; mouseUp shows it again on a
		// click.
		controlbox.show();
		controlbox.reshape(520,150,250,400);
		controlbox.hide();
		
		// This must follow the console's creation, because restartGame sets its buttons and label.
		restartGame();
		debug("Init ready");
	}

	public void update(Graphics g){
		Dimension  size  = size() ;
		// The buffer is rebuilt on the first call or after a resize, and FixNodePosition
		// recomputes the ball centres for the new size.
		if ((offGraphics == null) || (size.width != offDimension.width) || (size.height != offDimension.height)) {
			FixNodePosition() ;
			offDimension = size ;
			offImage = createImage(size.width, size.height);
			offGraphics = offImage.getGraphics();
			offGraphics.setFont(new Font("TimesRoman", Font.BOLD, 22));
			// The 5-pixel bevel is drawn only when the buffer is made; paint_hexi fills only
			// inside it, so the bevel stays.
			drawFrame(offGraphics, 0, 0, size.width, size.height, 5);
			
		}
		paint_hexi();
	}

	/**
	 * Routing paint through update keeps all drawing offscreen.
	 */
	public void paint(Graphics g){
		update(g);
	}

	/**
	 * Redraws the whole board into offGraphics and copies it straight to the screen with
	 * getGraphics instead of repaint, so animations run from game or animator threads appear at
	 * once. offGraphics must first be created by update.
	 */
	public void paint_hexi(){
		Dimension  size = size() ;
		offGraphics.setColor(GRAY);
		offGraphics.fill3DRect(5,5,size.width-10,size.height-10,true);

		offGraphics.fill3DRect(10,10,70,33,true);
		offGraphics.setColor(GRAY.darker());
		offGraphics.drawString("HEXI", 17, 34);
		
		// This rectangle matches the one mouseUp tests for OK.
		if (Allow_More&&Player_Moved) {
			offGraphics.setColor(GRAY);
			offGraphics.fill3DRect(size.width-80,size.height-45,70,35,true);
			offGraphics.setColor(GRAY.darker());
			offGraphics.drawString("OK", size.width-65, size.height-21);
		}	

		// Edges are drawn before balls, so the balls cover the edge ends.
		for (int i=0; i<15;i++) drawLine(offGraphics,i);
		for (int i=0; i<6;i++) offGraphics.drawImage(Ball_Image,node[i][0]-diameter/2,node[i][1]-diameter/2,diameter,diameter,this);

		Graphics g = this.getGraphics();
		if (g != null) {
			g.drawImage(offImage, 0, 0, this);
			g.dispose();
		}
	}


	/**
	 * Swaps the screen positions of two balls with an animation. Edges follow node indexes, so the
	 * lines move with the balls while position and the game stay unchanged.
	 */
	public void shaking () {
		byte i,j;
		byte[] weights = Utility.weigh(position);
		// Pick two distinct nodes with different weights. At least two weights must differ,
		// or this loop does not end.
		do {
			i = (byte) (Math.random()*6);
			j = (byte) (Math.random()*6);
		}
		while ((i==j)||(weights[i]==weights[j]));

		int p1_node_x = node[i][0];
		int p1_node_y = node[i][1];
		int  p2_node_x =  node[j][0] ;
		int  p2_node_y =  node[j][1] ;
		double x1 = p1_node_x,y1 = p1_node_y;
		double x2 = p2_node_x,y2 = p2_node_y;
		int k = 1;
		long time = 0;

		// Each ball moves 1/20 of the gap per frame over k = 1..19; the final assignments snap to
		// the exact targets, covering the last step and the rounding from the int casts.
		double dx = ((double)(p2_node_x-p1_node_x))/20;
		double dy = ((double)(p2_node_y-p1_node_y))/20;

		while (k < 20) {
			time = System.currentTimeMillis();
			x1 = x1+dx;
			y1 = y1+dy;
			x2 = x2-dx;
			y2 = y2-dy;

			node[i][0] = (int)x1;
			node[i][1] = (int)y1;
			node[j][0] = (int)x2;
			node[j][1] = (int)y2;
			paint_hexi();

			// Each frame waits 10*|10-k| ms less its drawing time: 90 ms at k=1, 0 at k=10, 90 at
			// k=19, so the swap speeds up in the middle.
			try {Thread.sleep(Math.max(0, time+(10*Math.abs(10-k)) - System.currentTimeMillis()));}
			catch (InterruptedException e) { break;}
			k++;
		}
		node[i][0] = p2_node_x;
		node[i][1] = p2_node_y;
		node[j][0] = p1_node_x;
		node[j][1] = p1_node_y;
		paint_hexi();
	}

	/**
	 * Dispatches console buttons by their label and checkboxes by event target; it always returns
	 * true.
	 */
	public boolean action(Event evt, Object arg){
		if(arg.equals("Demo")) {
			controlbox.status_label.setText(" A demo run of play");

			controlbox.Button_NewGame.disable();
			controlbox.Button_Undo.disable();
			controlbox.Button_Hint.disable();
			controlbox.Button_PHint.disable();
			controlbox.Button_Demo.disable();

			// The demo runs to its end here on the event thread; Hint and Undo stay disabled until
			// restartGame.
			InitializeVariable();
			DemoRunning = true;
			RunDemo();
			DemoRunning = false;

			controlbox.Button_NewGame.enable();
			controlbox.Button_Demo.enable();

		} else if(arg.equals("New Game")) {
			restartGame();
		} else if(arg.equals("Undo")) {
			// Undo does nothing with Allow_More, whose mode also hides the button.
			if (!Allow_More) {
				if (state == WIN) {
					animatorThread = null;
					// After the player's losing edge, only that edge is removed, and nulling
					// animatorThread stops the triangle shake.
					position[route[step--]] = 0;
					state = PLAY;
					controlbox.Button_Hint.enable();
					controlbox.Button_PHint.enable();
				}
				else if (state == PLAY) {
					// Removes the computer's reply and the player's edge before it: from step 3,
					// route[3] and route[2] are cleared and step becomes 1. One recorded
					// score-table choice is dropped to match.
					position[route[step--]] = 0;
					position[route[step--]] = 0;

					if (to_learn_Nr > 0) {
						to_learn_Nr--;
					}
					if (step < 1) controlbox.Button_Undo.disable();
					controlbox.Button_Hint.enable();
					controlbox.Button_PHint.enable();
				}
				controlbox.status_label.setText((step+2)+" : your turn please!");
				paint_hexi();
			}
			without_help = false;
		} else if((arg.equals("Show Hint")) || (arg.equals("Play Hint"))) {
			if (state == PLAY) {
				controlbox.Button_Hint.disable();
				controlbox.Button_PHint.disable();
	
				// Computes the player's best move by swapping roles. Show Hint marks each edge
				// only while stretching it, then frees it; Play Hint plays it through playerMove.
				if (compute_best_move(PLAYER,HEXI) !=  -1)
				{
					for (byte k = 0; k < Computed_Move_Nr; k++) {
						byte j = Computed_Move [k];
						if (arg.equals("Play Hint")) {
							playerMove(j);
						}
						else {
							position[j] = PLAYER;
							StretchLine(j);
							position[j] = 0;
							selected = -1;
							try {Thread.sleep(300);}
							catch (InterruptedException e) {}
						}
					}
					if (arg.equals("Show Hint")) { paint_hexi();}
	
					controlbox.Button_Hint.enable();
					controlbox.Button_PHint.enable();
	
					// With Allow_More, playerMove waits for OK, so Play Hint starts the reply
					// itself.
					if ((arg.equals("Play Hint")) && Allow_More ) {
						Player_Moved = false;
						Hexi_Move();
					}
				}
				else
					controlbox.status_label.setText("Sorry, you must give up !!");
			}
			without_help = false;
		}

		else if(evt.target == controlbox.user) {
			// Swaps the color codes; restartGame then lets the computer open when HEXI is 1.
			PLAYER = 1;
			HEXI = 2;
			restartGame();
		}
		else if(evt.target == controlbox.computer) {
			PLAYER = 2;
			HEXI = 1;
			restartGame();
		}
		else if (evt.target == controlbox.allow_more) {
			// Multi-move mode may be enabled only once its data is loaded; otherwise the checkbox
			// is reset.
			if (ReadTreeReady1) {
				Allow_More = controlbox.allow_more.getState();
				if (Allow_More) {
					controlbox.Button_Undo.hide();
					controlbox.Button_Demo.hide();
				}
				else {
					controlbox.Button_Undo.show();
					controlbox.Button_Demo.show();
				}
			}
			else {
				controlbox.status_label.setText("Sorry, I am loading the data for multimove now!!");
				controlbox.allow_more.setState(false);
			}
		}
		else if (evt.target == controlbox.allow_shaking) {
			Allow_Shaking = controlbox.allow_shaking.getState();
		}
		return true;
	}

	public boolean mouseUp(Event evt, int x, int y) {
		// In PLAY, a click is tested against the balls first, then the edges, then the OK button.
		if(state == PLAY){
			for (byte i=0; i<6; i++)  {
				if ((x>node[i][0]-diameter/2) && (x<node[i][0]+diameter/2) && (y>node[i][1]-diameter/2) && (y<node[i][1]+diameter/2)) {
					if (selected == -1) {
						selected = i;
						if(animatorThread == null) {
							animatorThread = new Thread(this);
							animatorThread.start();
						}
						return true;
					}
					else if (i != selected) {
						// Two clicks on different balls play the edge joining them, looked up in
						// pt_to_edge; a second click on the same ball deselects it.
						byte j = HexiUtility.pt_to_edge[selected][i];
						if (position[j] == 0) playerMove(j);
						else	{
							controlbox.status_label.setText("Sorry ! That's an illegal stroke ");
							animatorThread = null;
							selected = -1;
						}
						return true;
					}
					else {
						animatorThread = null;
						selected = -1;
						return true;
					}
				}
			}
			// Hit test for edges: for a steep edge the click's y is projected onto the line to get
			// x, otherwise x is projected to get y, within 4 px. For (100,50)-(100,250) and a
			// click at (103,150), projectX is 100, so it hits. Where hit bands overlap, the
			// higher-numbered edge wins, and a taken edge still consumes the click.
			for (byte i=14; i>-1; i--) {
				int ptc1_x = node[HexiUtility.ptc1[i]][0];
				int ptc1_y = node[HexiUtility.ptc1[i]][1];
				int ptc2_x = node[HexiUtility.ptc2[i]][0];
				int ptc2_y = node[HexiUtility.ptc2[i]][1];
				if(Math.abs(ptc2_x - ptc1_x)<Math.abs(ptc2_y - ptc1_y))   {
					int projectX;
					if (( y>= Math.min(ptc1_y,ptc2_y)) && (y<=Math.max(ptc1_y,ptc2_y))) {
						projectX = ptc1_x+(ptc2_x-ptc1_x)*(y-ptc1_y)/(ptc2_y-ptc1_y);
						if ((projectX-4<=x)&&(x<=projectX+4)) {
							if(position[i] == 0) playerMove(i);
							return true;
						}
					}
				}
				else {
					int projectY;
					if (( x>= Math.min(ptc1_x,ptc2_x)) && (x<=Math.max(ptc1_x,ptc2_x))) {
						projectY = ptc1_y+(ptc2_y-ptc1_y)*(x-ptc1_x)/(ptc2_x-ptc1_x);
						if ((projectY-4<=y)&&(y<=projectY+4)) {
							if(position[i] == 0) playerMove(i);
							return true;
						}
					}
				}
			}			//end of for
			if (Allow_More && (x > (size().width-80))&&(x < (size().width-10))&&(y > (size().height-45))&&(y < (size().height-10))&&(Player_Moved)) {
				Player_Moved = false;
				paint_hexi();
				Hexi_Move();
			}
		}
		else {
			// Outside PLAY, a click restarts the game only while the console is visible; otherwise
			// it just shows the console.
			if (controlbox.isShowing()) {
				restartGame();
				return true;
			}
		}
		if (!controlbox.isShowing()) controlbox.show();
		return true;
	}

	/**
	 * Pulls both ends of the edge inward by 1/25 of their gap for 300 ms, then restores them. A
	 * 200 px gap moves each end 8 px; under 25 px, integer division gives no movement.
	 */
	public void StretchLine(byte the_edge)
	{
		byte node1 = HexiUtility.ptc1[the_edge];
		byte node2 = HexiUtility.ptc2[the_edge];
		int node1_x = node[node1][0];
		int node1_y = node[node1][1];
		int node2_x = node[node2][0];
		int node2_y = node[node2][1];
		int dx = (node[node2][0]-node[node1][0])/25;
		int dy = (node[node2][1]-node[node1][1])/25;
		node[node1][0] += dx;
		node[node1][1] += dy;
		node[node2][0] -= dx;
		node[node2][1] -= dy;
		paint_hexi();
		try {Thread.sleep(300);}
		catch (InterruptedException e) {}

		node[node1][0] = node1_x;
		node[node1][1] = node1_y;
		node[node2][0] = node2_x;
		node[node2][1] = node2_y;
		paint_hexi();
	}

	public void playerMove(byte move)
	{
		long endTime;
		// On the player's first edge (step -1 if the player opens, 0 after the computer's
		// opening), Undo is enabled and the option checkboxes are hidden for the rest of the game.
		if ((step == -1)||(step == 0)) {
			controlbox.Button_Undo.enable();
			controlbox.allow_more.hide();
			controlbox.allow_shaking.hide();
		}
		else {
			// PlayTime sums only the player's thinking time, counted from the BeginTime set when
			// Hexi finished; with more moves each time, the next edge counts on from this one.
			endTime = System.currentTimeMillis();
			PlayTime += (endTime - BeginTime);
			debug("Time "+(endTime-BeginTime)+"   Till now : "+PlayTime);
			BeginTime = endTime;
		}

		if (Allow_More) Player_Moved = true;
		if(animatorThread != null){
			Thread animator = animatorThread;
			animatorThread = null;
			// The selected ball is back in place once the animator ends; only then is it stretched.
			try {animator.join();}
			catch (InterruptedException e) {}
		}
		if(selected != -1) {
			selected = -1;
		}
		position[move] = PLAYER;
		route[++step] = move;

		StretchLine(move);
		byte k;
		// is_triangle returns the third node of a triangle this edge closes in PLAYER's color, or
		// -1. A triangle loses the game, and the animator then shakes its corners.
		if((k = HexiUtility.is_triangle(position, move,PLAYER)) != -1) {
			Player_Moved = false;
			triangle_node1 = HexiUtility.ptc1[move];
			triangle_node2 = HexiUtility.ptc2[move];
			triangle_node3 = k;
			controlbox.Button_Hint.disable();
			controlbox.Button_PHint.disable();
			state = WIN;
			controlbox.status_label.setText(" Sorry! You lose! Again?");
			if(animatorThread == null){
				animatorThread = new Thread(this);
				animatorThread.start();
			}
			paint_hexi();
		}
		else {
			// In single-move play the computer answers at once; otherwise the player may keep
			// drawing until OK.
			if (!Allow_More)
				Hexi_Move();
			else
				controlbox.status_label.setText(" Click OK if you are ready!");
		}
	}

	public void Hexi_Move()
	{
		if (compute_best_move(HEXI,PLAYER) !=  -1)
		{
			// Several edges come back only in multi-move mode.
			for (byte k = 0; k < Computed_Move_Nr; k++) {
				byte j = Computed_Move [k];
				position[j] = HEXI;
				StretchLine(j);
				route[++step] = j;
			}
			byte k;
			// Looks for any free edge the player can take without closing an own triangle; k == 15
			// means none is left, so the player is forced to lose.
			for (k = 0;k<15; k++)
				if ((position[k] == 0 ) && HexiUtility.is_triangle(position,k,PLAYER) == -1) break;
			if (k==15) {
				controlbox.status_label.setText(" Sorry, you must give up!");
				if (without_help && HEXI == 1 && LEVEL ==2 ) learn(true);
			}
			else {
				controlbox.status_label.setText((step+2)+" : your turn please!");
				if (Allow_Shaking) {
					// Values 0 to 6 give one shake, 7 and 8 give two, and 9 gives three:
					// probabilities 7/10, 2/10 and 1/10.
					byte time = (byte)(Math.random()*10);
					int shaking_time;
					if (time <= 6) shaking_time = 1;
					else if ((time>6) && (time<9)) shaking_time = 2;
					else shaking_time = 3;
					for (int i=0;i<shaking_time;i++) {
						try {Thread.sleep(300);}
						catch (InterruptedException e) { }
						shaking();
					}
				}
			}
			paint_hexi();
		}
		else {
			// The computer has no legal edge, so the player wins; only an unaided game with
			// shaking on and can_reply opens the hall of fame.
			state = LOSS;
			controlbox.Button_Undo.disable();
			controlbox.Button_Hint.disable();
			controlbox.Button_PHint.disable();
			controlbox.status_label.setText(" You win! Play again ?");
			if (without_help && Allow_Shaking&& can_reply) {
				debug("Time "+PlayTime);
				fame = new HallofFame(this, (java.awt.Frame)con,PlayTime);
				fame.reshape(200,350,400,300);
				fame.show();
			}

			if (without_help && HEXI == 1 && LEVEL ==2 ) learn(false);
		}
		debug("computer ready");
		// Restarting the clock here means PlayTime counts only the player's thinking time.
		BeginTime = System.currentTimeMillis();
	}

	/**
	 * Tries free edges on a copy in index order, so position is untouched. The first edge that
	 * does not close who's triangle and for which whowins returns who is recorded, and the search
	 * stops. With Allow_More and HEXI, it recurses on the copy to chain further edges.
	 */
	void Find_best(byte[] board, byte who)
	{
		byte[] board_c = new byte[15];
		byte current_winner;
		if (Allow_More) current_winner = who;
		else current_winner = 0;
		for (byte i=0;i<15;i++) board_c[i] = board[i];
		int i=0;
		do{
			if (((board_c[i]==0) && (HexiUtility.is_triangle(board_c,(byte)i,who) == -1) )){
				board_c [i] = who;
				if (Utility.whowins(board_c,current_winner) == who) {
					Computed_Move[Computed_Move_Nr++] = (byte)i;
					if (Allow_More && who == HEXI) Find_best(board_c,who);
					return;
				}
				else board_c [i] = 0;
			}
		} while (++i<15);
	}

	/**
	 * Returns the number of chosen edges, or -1 if there is no legal edge. The first move of a
	 * game is random; a LEVEL other than 2 gives a random legal edge for the computer (or either
	 * side in a demo); otherwise Find_best runs, then the score tables.
	 */
	public byte compute_best_move(byte who,byte other)
	{
		int[]  community = new int[15] ;
		int    j,k=0,hash_index ;
		byte 	net_score,i;

		byte[]	Possible_move = new byte[15];
		byte Possible_move_Nr= 0;
		byte[]	board = new byte[15];

		Computed_Move_Nr = 0;

		if (step == -1) 
		{
			// Any of the 15 edges is legal on an empty board; the cast gives 0..14.
			Computed_Move[Computed_Move_Nr++] =(byte)(Math.random()*15);
			return Computed_Move_Nr;
		}

		else if ((LEVEL != 2) && ((who != PLAYER) || (DemoRunning)))	{
			debug("Level beginner");
			for (i = 0; i < 15; i++)
				if ((position[i] == 0) && (HexiUtility. is_triangle(position, i, who) == -1))    Possible_move[Possible_move_Nr++] = i;

			if (Possible_move_Nr != 0) {
				Computed_Move [Computed_Move_Nr++] = Possible_move[(int)(Math.random()*Possible_move_Nr)];
				return Computed_Move_Nr;
			}
			else
			{
				Computed_Move_Nr = 0;
				return -1;
			}
		}
		else {
			Find_best(position,who);
			if (Computed_Move_Nr != 0) { 
				debug("Found best");
				return Computed_Move_Nr;}
			byte current_winner;
			for (i = 0; i < 15; i++)  board[i] = position[i];
			if (Allow_More) current_winner = who;
			else current_winner = 0;
			i = 0; j = 0;
			// Each legal edge scores its table entry for the resulting board plus Heuristic,
			// floored at 1, so legal edges always weigh at least 1 and illegal ones stay 0; for
			// example, -30 + 10 = -20 becomes 1. j sums the weights, so 0 means no legal edge.
			do {
				community[i] = 0;
				if ((board[i] == 0) && (HexiUtility.is_triangle(board, i, who) == -1)){
					board[i] = who;
					if (Allow_More) net_score = winner[1][Utility.hash(board,who)];
					else {
						hash_index = Utility.hash(board,(byte)0);
						net_score = winner[0][hash_index];
					}
					int total_score = net_score + Utility.Heuristic(board,who,other);
					if (total_score<1) community[i] = 1;
					else community[i] = total_score;
					j += community[i];
					board[i] = 0;
				}
			}  while  (++i<15);

			if  (j != 0){								
				// j is reused to hold the edge index chosen from community.
				j = Utility.max_random(community);
				Computed_Move[Computed_Move_Nr++] = (byte)j;
				// Records the hash of the board after the computer's choice, keyed the same way as
				// the lookup, so learn updates the entry that was read. Hints, demos and Find_best
				// choices are not recorded.
				if ((who == HEXI) && !DemoRunning) {
					for (k = 0;k<15;k++)  board[k] = position[k];
					board[j] = HEXI;
					hash_index = Utility.hash(board,current_winner);
					to_learn[to_learn_Nr++] = hash_index ;
					debug("Remember Step: "+step+" "+j);
				}
				return Computed_Move_Nr;
			}
			else
			{
				Computed_Move_Nr = 0;
				return -1;
			}
		}
	}

	public void restartGame()
	{
		debug("New Game");
		animatorThread = null;
		without_help = true;
		InitializeVariable();
		state = PLAY;
		controlbox.Button_Undo.disable();
		controlbox.Button_Hint.enable();
		controlbox.Button_PHint.enable();
		controlbox.allow_more.show();
		controlbox.allow_shaking.show();
		controlbox.validate();
		// Here step is -1, so compute_best_move picks a random opening edge; it is placed without
		// a stretch animation and shown by repaint.
		if (HEXI == 1) {
			compute_best_move(HEXI,PLAYER);
			byte move = Computed_Move[0];
			position[move] = HEXI;
			route[++step] = move;
			controlbox.status_label.setText ("I moved first. Your turn!");
		}
		else controlbox.status_label.setText("Your first move please!");
		repaint();
		// The timer starts after the opening, so it is not counted.
		PlayTime = 0;
		BeginTime = System.currentTimeMillis();
	}

	/**
	 * Draws edge n as parallel one-pixel lines, dark at the outside and brightest at the centre.
	 * They are offset in x for steep edges and in y otherwise; edges whose horizontal span equals
	 * xoff get a wider band.
	 */
	public void drawLine(Graphics g,int n) {
		Color color;
		Color brighter;
		Color darker;
		if (position[n] == HEXI) color = GREEN;
		else if (position[n] == PLAYER) color = RED;
		else color = GRAY;
		brighter = color.brighter();     // light color of this line
		darker = color.darker();        // dark color of this line

		int ptc1_x= node[HexiUtility.ptc1[n]][0];
		int ptc1_y = node[HexiUtility.ptc1[n]][1];
		int ptc2_x = node[HexiUtility.ptc2[n]][0];
		int ptc2_y = node[HexiUtility.ptc2[n]][1];
		if(Math.abs(ptc2_x - ptc1_x)<Math.abs(ptc2_y - ptc1_y)) {
			if (Math.abs(ptc2_x - ptc1_x) == xoff) {
				g.setColor(darker);
				g.drawLine(ptc1_x-5,ptc1_y,ptc2_x-5,ptc2_y);
				g.drawLine(ptc1_x+5,ptc1_y,ptc2_x+5,ptc2_y);
			}	
			g.setColor(darker);
			g.drawLine(ptc1_x-4,ptc1_y,ptc2_x-4,ptc2_y);
			g.drawLine(ptc1_x+4,ptc1_y,ptc2_x+4,ptc2_y);
			g.setColor(color);
			g.drawLine(ptc1_x-3,ptc1_y,ptc2_x-3,ptc2_y);
			g.drawLine(ptc1_x+3,ptc1_y,ptc2_x+3,ptc2_y);
			g.drawLine(ptc1_x-2,ptc1_y,ptc2_x-2,ptc2_y);
			g.drawLine(ptc1_x+2,ptc1_y,ptc2_x+2,ptc2_y);	
			g.setColor(brighter);
			g.drawLine(ptc1_x-1,ptc1_y,ptc2_x-1,ptc2_y);
			g.drawLine(ptc1_x+1,ptc1_y,ptc2_x+1,ptc2_y);
			g.setColor(brighter.brighter());
			g.drawLine(ptc1_x,ptc1_y,ptc2_x,ptc2_y);
		}
		else {
			if ((Math.abs(ptc2_x - ptc1_x) == xoff)&&(Math.abs(ptc2_y - ptc1_y) != 0)) {	
				g.setColor(darker);
				g.drawLine(ptc1_x,ptc1_y-5,ptc2_x,ptc2_y-5);
				g.drawLine(ptc1_x,ptc1_y+5,ptc2_x,ptc2_y+5);
				g.setColor(color);
				g.drawLine(ptc1_x,ptc1_y-4,ptc2_x,ptc2_y-4);
				g.drawLine(ptc1_x,ptc1_y+4,ptc2_x,ptc2_y+4);	
			}
			else {
				g.setColor(darker);
				g.drawLine(ptc1_x,ptc1_y-4,ptc2_x,ptc2_y-4);
				g.drawLine(ptc1_x,ptc1_y+4,ptc2_x,ptc2_y+4);	
			}
			g.setColor(color);
			g.drawLine(ptc1_x,ptc1_y-3,ptc2_x,ptc2_y-3);
			g.drawLine(ptc1_x,ptc1_y-2,ptc2_x,ptc2_y-2);
			g.drawLine(ptc1_x,ptc1_y+2,ptc2_x,ptc2_y+2);
			g.drawLine(ptc1_x,ptc1_y+3,ptc2_x,ptc2_y+3);	
			g.setColor(brighter);
			g.drawLine(ptc1_x,ptc1_y-1,ptc2_x,ptc2_y-1);
			g.drawLine(ptc1_x,ptc1_y,ptc2_x,ptc2_y);
			g.drawLine(ptc1_x,ptc1_y+1,ptc2_x,ptc2_y+1);
		}
	}


	/**
	 * The side coded m1 opens and the two alternate until one has no legal edge. LEVEL is set to
	 * levelP before each m2 move and back to levelH before the next m1 move, so m2 plays random
	 * edges with probability 0.6.
	 */
	public void RunDemo()
	{
		byte j = -1;
		byte m1 = 1;						// first move
		byte m2 = 2;						// second move
		byte levelP = 2;
		byte levelH = 2;
		animatorThread = null;
			paint_hexi();

		if (Math.random() > 0.4) levelP = 1;

		controlbox.status_label.setText("Demo is running!");
		while (compute_best_move(m1,m2) != -1) {
			position[j = Computed_Move[0]] = m1;
			route[++step] = j;
			StretchLine(j);
			try {Thread.sleep(500);}
			catch (InterruptedException e) {}

			LEVEL = levelP;
			if (compute_best_move(m2,m1) != -1) {
				position[j = Computed_Move[0]] = m2;
				route[++step] = j;
				StretchLine(j);
				try {Thread.sleep(500);}
				catch (InterruptedException e) {}

				LEVEL = levelH;
			}
			else{
					j = -1;
					break;
			}
		}
		// j remains a played edge when m1 had no move, while the break sets it to -1 when m2 had
		// none. The text names the losing color, Red when it is the player's code.
		if (j != -1) {
			controlbox.status_label.setText(" "+(step+2)+(m1 == PLAYER?" Red":" Green")+" gives up.");
			state = WIN;
		}
		else{
			controlbox.status_label.setText(" "+(step+2)+(m1 == PLAYER?" Green":" Red")+" gives up.");
			state = LOSS;
		}
		// Restores full-strength play after the demo.
		LEVEL = 2;
	}

	/**
	 * Clears the board and per-game counters only; callers set state and buttons.
	 */
	public void InitializeVariable()
	{
		for (byte i = 0; i < 15; i++) {
			position[i] = 0;
			route[i] = -1;
		}
		selected = -1;
		step = -1;
		Player_Moved = false;
		to_learn_Nr = 0;
		Computed_Move_Nr = 0;
	}

	/**
	 * Moves each recorded entry 14 up after a computer win (capped at 126: 100 becomes 114, 120
	 * becomes 126) or 14 down after a loss (floored at -128), in the row for the current
	 * Allow_More mode, which the hidden checkbox keeps fixed during a game.
	 */
	public void learn(boolean win) {
		if (can_reply && Allow_Shaking) {
			debug("I am Learning!");
			Key_To_Transfer = new int[to_learn_Nr];
			for (int i=0; i<to_learn_Nr; i++)	{
				int hash_index = to_learn[i];
				byte old_score = winner[Allow_More?1:0][hash_index];
				byte new_score;
				if (win) {
					Key_To_Transfer[i] = hash_index;
					if (old_score < (126-LEARN_FACTOR))		new_score = (byte)(old_score + LEARN_FACTOR);
					else new_score = 126;
					debug(" Increase winner data. "+hash_index+" to "+new_score);
				}
				else {
					Key_To_Transfer[i] = -hash_index;
					if (old_score > (-128+LEARN_FACTOR)) new_score = (byte)(old_score - LEARN_FACTOR);
					else new_score = -128;
					debug(" decrease winner data in "+hash_index+" to "+new_score);
				}
				winner[Allow_More?1:0][hash_index] = new_score;
				debug("Writing to "+hash_index);
			}
			if ((Hexi_Client != null) && (Hexi_Client.isAlive())) return;
			else	{
				//transfer the values...
				Hexi_Client = new HexiClient(this);
				Hexi_Client.start();
			}
		}
	}

	void debug(String s) {
		if (DebugFlag) System.out.println(s);
	}

	/**
	 * Lays the balls out as a hexagon with a 65 px margin. At 400x300, xoff is 90 and yoff is 85,
	 * giving (155,65), (245,65), (335,150), (245,235), (155,235) and (65,150).
	 */
	public void FixNodePosition() {
		int  box_size = 130 ;
		xoff = (size().width-box_size)/3;
		yoff = (size().height-box_size)/2;
		box_size = box_size/2;
			node[0][0] = xoff+box_size;
			node[0][1] = box_size;
			node[1][0] = 2*xoff+box_size;
			node[1][1] = box_size;
			node[2][0] = 3*xoff+box_size;
			node[2][1] = box_size+yoff;
			node[3][0] = 2*xoff+box_size;
			node[3][1] = box_size+2*yoff;
			node[4][0] = xoff+box_size;
			node[4][1] = box_size+2*yoff;
			node[5][0] = box_size;
			node[5][1] = box_size+yoff;
	}

	/**
	 * Draws lineWidth nested rectangles, each one pixel smaller, with dark top and left sides and
	 * GRAY bottom and right sides.
	 */
	void  drawFrame(Graphics g,int x,int y,int width,int height,int lineWidth){
		for  (int i=0;i<lineWidth;i++)  {
			g.setColor(GRAY.darker());
			g.drawLine(x+i,y+i, x+width-i-1,y+i);
			g.drawLine(x+i,y+i,x+i, y+height-i-1);
			g.setColor(GRAY);
			g.drawLine(x+width-i-1,y+i,x+width-i-1,y+height-i-1);
			g.drawLine(x+i,y+height-i-1,x+width-i-1,y+height-i-1);
		}
	}
	
	/**
	 * Fills rows 1 and 2 (allow_more == 1) or row 0 with 127, then runs the matching tree
	 * expansion; the timing lines print whatever DebugFlag is.
	 */
	public void initWinner (int allow_more){
		byte[] init = new byte[15];
		long time1;
		if (allow_more == 1)
		{
			for (int i=0;i<8192;i++)
				winner[1][i] = winner[2][i] = 127;
			time1 = System.currentTimeMillis();
			Utility.Tree_Expand1(init, (byte)1, (byte)2,(byte)0);
			System.out.println("Time to generate database for Ramsey-6 is : "+(System.currentTimeMillis()-time1));
		}
		else
		{	
			for (int i=0;i<4096;i++)
				winner[0][i] = 127;
			time1 = System.currentTimeMillis();
			Utility.Tree_Expand2(init, (byte)1, (byte)2,(byte)0);
			System.out.println("Time to generate database for HEXI is : "+(System.currentTimeMillis()-time1));
		}
		// From here on, learn and the hall of fame are off for the rest of the session.
		can_reply = false;
	}

	public void run() {
		int x1= 0,y1= 0,x2= 0,y2= 0,x3= 0,y3= 0;
		byte k = 0;
		int x = -1,y = -1;
		Thread thisThread = Thread.currentThread();

		// Returns at once unless a triangle is to be shaken or a ball is selected.
		if (!(state == WIN) && selected == -1) {return;}
		long time = System.currentTimeMillis();

		if (state == WIN) {
			x1 = node[triangle_node1][0];
			y1 = node[triangle_node1][1];
			x2 = node[triangle_node2][0];
			y2 = node[triangle_node2][1];
			x3 = node[triangle_node3][0];
			y3 = node[triangle_node3][1];
		}
		else {
			k = selected;
			x1 = node[k][0];
			y1 = node[k][1];
		}
		debug("RUN");
		while (thisThread == animatorThread) {
			// The offset steps through (1,-1), (1,1), (-1,1), (-1,-1), circling a 2-px square
			// every 800 ms. The triangle's corners use (x,y), (y,x) and (-x,-y), so they move
			// apart.
			if (x == -1) {
				if (y==-1) x=1;
				else y = -1;
			}
			else {
				if (y==-1) y=1;
				else x = -1;
			}
			if (state == WIN) {
				node[triangle_node1][0] = x1+x;
				node[triangle_node1][1] = y1+y;
				node[triangle_node2][0] = x2+y;
				node[triangle_node2][1] = y2+x;
				node[triangle_node3][0] = x3-x;
				node[triangle_node3][1] = y3-y;
			}
			else {
				node[k][0] = x1+x;
				node[k][1] = y1+y;
			}
			paint_hexi();

			try {
				// Adding 200 to a fixed start time keeps frames on schedule however long painting
				// takes.
				time += 200;
				Thread.sleep(Math.max(0,time-System.currentTimeMillis()));
			}
			catch (InterruptedException e) { break; }
		}

		// x2 is set only in the triangle case, so it picks which balls to restore.
		if (x2!=0) {
			node[triangle_node1][0] = x1;
			node[triangle_node1][1] = y1;
			node[triangle_node2][0] = x2;
			node[triangle_node2][1] = y2;
			node[triangle_node3][0] = x3;
			node[triangle_node3][1] = y3;
		}
		else {
			node[k][0] = x1;
			node[k][1] = y1;
		}
		paint_hexi();
	}

	/**
	 * Ending the animator and clearing the selection leaves no ball offset when the applet stops.
	 */
	public void stop() {
		if(animatorThread != null) {
			animatorThread = null;
		}
		selected = -1; 
		controlbox.hide();
		debug("Hexi stopped");
	}

}
