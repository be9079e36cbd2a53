/**
 * Analysis of a game on the 15 edges joining 6 points. A position is byte[15] with one base-3
 * digit per edge: 0 empty, 1 or 2 the colour that took it.
 */
public class HexiUtility
{
    /**
     * Edge k joins ptc1[k] < ptc2[k], so edge 5 joins points 1 and 2.
     */
    static final byte ptc1[] = { 0, 0, 0, 0,
                                 0, 1, 1, 1,
                                 1, 2, 2, 2,
                                 3, 3, 4 };
    static final byte ptc2[] = { 1, 2, 3, 4,
                                 5, 2, 3, 4,
                                 5, 3, 4, 5,
                                 4, 5, 5 };
    /**
     * The inverse lookup: pt_to_edge[a][b] == pt_to_edge[b][a], e.g. [2][4] is 10. The diagonal is
     * never read because callers skip a == b.
     */
    static final byte pt_to_edge[][] = { { 0, 0, 1, 2, 3, 4 },
                                         { 0, 0, 5, 6, 7, 8 },
                                         { 1, 5, 0, 9, 10, 11 },
                                         { 2, 6, 9, 0, 12, 13 },
                                         { 3, 7, 10, 12, 0, 14 },
                                         { 4, 8, 11, 13, 14, 0 }};
    /**
     * Scratch state shared by normalize and perm_paar, so one instance must not serve two threads
     * at once.
     */
    byte new_posi[] = new byte[15];
    byte best_now[] = new byte[15];
    byte perm[] = new byte[6];
    Hexi hexi;

    public HexiUtility(Hexi hexi)
    {
        this.hexi = hexi;
    }

    // look up who wins the given position
    public byte whowins(byte[] b, byte w)
    {
        byte result;

        if (w==0)
            result = hexi.winner[0][hash(pack(normalize(b)), (byte) 0)];
		else
			result = hexi.winner[w][hash(pack(normalize(b)), w)];

        // Entries hold the winner minus 1, and 127 marks an empty slot. So 0 gives player 1, 127
        // gives 0 for unknown, and anything else gives 2.
        switch (result) {
        case 0:
            return 1;
        case 127:
            System.out.println("********************** 0 **************************");
            return 0;
        default:
            return 2;
        }
    }

    // reduce the given position to a canonical form
    // using group theory
    public byte[] normalize(byte[] p)
    {
        // Tries every relabelling that keeps points within their weight rank and keeps the
        // smallest digit string, so equivalent positions share one key. Seeding with 2s, the
        // largest digit, guarantees the result is one of those relabellings.
        byte[] result = new byte[15];
        byte[][][] fixpoints = paar(weigh(p));

        for (byte i = 0; i < 15; i++)
            best_now[i] = 2;
        perm_paar(p, (byte) 0, (byte) 0, fixpoints);
        for (byte i = 0; i < 15; i++)
            result[i] = best_now[i];
        return result;
    }

	// compute score for the six points
	public byte[] weigh(byte[] p)
	{
		// A point scores 1 plus its edge digits, with a 2 counting 8, so one edge of each colour
		// gives 10. A point has at most 5 edges, so the score fixes both colour counts.
		byte[] result = new byte[6];
		for (byte i = 0; i < 6; i++) {
			for (byte j = 0; j <6; j++) {
				if (j != i) {
					byte tmp = p[pt_to_edge[i][j]];
					if (tmp == 2)
						result[i] += 8;
					else
						result[i] += tmp;
				}
			}
			result[i]++;
		}
		return result;
	}

	// returns a sorted copy of the array (bubble sort)
	public byte[] sort(byte[] q)
	{
		byte[] result = new byte[6];
		for (byte i = 0; i <6; i++) {
			result[i] = q[i];
		}
		int sorted_flag = 1;

		while (sorted_flag != 0) {
			sorted_flag = 0;
			for (byte i = 0; i <5; i++) {
				if(result[i] > result[i+1]) {
					byte temp = result[i];
					result[i] = result[i+1];
					result[i+1] = temp;
					sorted_flag = 1;
				}
			}
		}
		return result;
	}

    // determines the corresponding points of the p array
    public byte[][][] paar(byte[] p)
    {
        int sorted = 1;
        byte[] temp = new byte[6];
        byte[] marked = new byte[6];
        byte[] n = new byte[6];
        byte[][][] m = new byte[6][6][2];

        // Groups points of equal weight as (point, slot) pairs, with each group's slots
        // consecutive from that weight's first sorted index. Weights {5,2,5,9,2,2} give
        // {(0,3),(2,4)}, {(1,0),(4,1),(5,2)} and {(3,5)}.
        byte[] q = sort(p);
        byte z = 0;
        for (byte i = 0; i < 6; i++) {
            if (marked[i] == 0) {
                byte j = 0;
                while (p[i] != q[j])
                    j++;
                byte x = 0;
                for (byte y = i; y < 6; y++) {
                    if (p[i] == p[y]) {
                        m[z][x][0] = y;
                        m[z][x][1] = (byte) (j+x);
                        marked[y] = 1;
                        x++;
                    }
                }
                n[z] = x;
                z++;
            }
        }
        // Exact lengths tell perm_paar where each group ends.
        byte[][][] p_paar = new byte[z][][];
        for (byte i = 0; i < z; i++) {
            p_paar[i] = new byte[n[i]][2];
            for (byte j = 0; j < n[i]; j++)
                p_paar[i][j] = m[i][j];
        }
        return p_paar;
    }

	public void perm_paar(byte[] p, byte pair, byte place, byte[][][] fp)
	{
		for (byte i=0;i<fp[pair].length;i++) {
			boolean tryit = true;
			// Groups own disjoint slot ranges, so only earlier places in this group can clash.
			int j = place-1;
			// skip targets already taken by earlier places of this pair
			while (tryit && j>-1) {
				if (perm[fp[pair][j--][0]] == fp[pair][i][1])
					tryit = false;
			}
			if (tryit) {
				perm[fp[pair][place][0]] = fp[pair][i][1];
				if (place != fp[pair].length-1)
					perm_paar(p, pair, (byte) (place+1), fp);
				else if (pair != fp.length-1)
					perm_paar(p, (byte) (pair+1), (byte) 0, fp);
				else {
					for (byte k = 0; k < 15; k++) {
						// The edge between the relabelled endpoints takes the old edge's digit.
						new_posi[pt_to_edge[perm[ptc1[k]]][perm[ptc2[k]]]] = p[k];
					}
					// keep the lexicographically smallest position
					j = 0;
					int done = 0;
					while ( done == 0 && j<15)
						if (best_now[j] != new_posi[j])
							done = 1;
						else
							j++;
					// Earlier digits already match, so copying can start at j.
					if (done != 0 && best_now[j]>new_posi[j])
						for (int k=j;k<best_now.length;k++)
							best_now[k] = new_posi[k];
				}
			}
		}
	}

	// find out the triangle
	// using the ptc arrays
    public static byte is_triangle(byte[] p, byte edge, byte b_turn)
    {
        byte a, b;

        // Returns the first point whose edges to both ends of the edge have colour b_turn,
        // meaning that colouring the edge closes a one-colour triangle, or -1 if there is none.
        a = ptc1[edge];
        b = ptc2[edge];
        for (byte i = 0; i < 6; i++) {
            if (i != a && i != b) {
                if (p[pt_to_edge[i][a]] == b_turn &&
                    p[pt_to_edge[i][b]] == b_turn)
                    return i;
            }
        }
        return -1;
    } // is_triangle

	// find max one of an array and randomly choose one
	// for the max value in case of more than one max number
    public byte max_random(int[] p) // p is with length of 15
    {
        byte count = 0;
        byte[] number = new byte[15];

        // max comes from p, so count is at least 1, and Math.random() is below 1.0, so the index
        // stays below count.
        int max = p[0];
        for (byte i = 1; i < 15; i++)
            if (p[i] > max)
                max = p[i];

		// pickup the entries of the max value in p
        for (byte i = 0; i < 15; i++)
		// if the temp value equals to max then pick up the array element (its index)
            if (p[i] == max)
                number[count++] = i;

		// Math.random() returns the float from 0.0-1.0
        return number[(byte) (Math.random() * count)];
    }

    // pack the 15 base 3 digits of a position into three bytes

    public byte[] pack(byte[] p)
    {
        byte[] result = new byte[3];

        // The first digit is most significant, and the largest value, 3^15-1 = 14348906, fits in
        // 24 bits. Bytes are shifted by -128, so the value 1 packs to {-128,-128,-127}.
        int val = 0;
		// 0..14
        for (int i=0;i<15;i++)
            val = 3 * val + p[i];
        result[0] = (byte) (val / 65536-128);
        val %= 65536;
        result[1] = (byte) (val / 256-128);
        result[2] = (byte) (val % 256-128);
        return result;
    }

    // find the hash table entry of the given position
    public int hash(byte[] p, byte w)
    {
        int stepsize = 0, entry;
        byte[] pack_p;
		int searchdepth;
		int shiftlength;

		// Any array not of length 15 is treated as already packed.
		if (p.length != 15)
			pack_p = p;
		else
			pack_p = pack(normalize(p));

        int h = pack_p[0]+128;
        int l = pack_p[1]+128;
        int m = pack_p[2]+128;

		if (w==0) {
			shiftlength = 4;
			searchdepth = 4096;
		} else {
			shiftlength = 5;
			searchdepth = 8192;
		}

        // Bytes lie in 0..255, so the start is at most 4095 (shift 4) or 8191 (shift 5), which is
        // always inside the table.
        entry = ((h ^ l) << shiftlength) ^ m;

        while (true) {
			boolean occupied;
			byte key1, key2, key3;

			if (w==0) {
	            occupied = (hexi.winner[0][entry] != 127);
     	        key1 = hexi.hashkey1[0][entry];
	            key2 = hexi.hashkey1[1][entry];
	            key3 = hexi.hashkey1[2][entry];
			} else {
	            // Tables 1 and 2 share hashkey2, so a slot is used if either one holds a result.
	            occupied = (hexi.winner[1][entry] != 127) ||
						      (hexi.winner[2][entry] != 127);

     	        key1 = hexi.hashkey2[0][entry];
	            key2 = hexi.hashkey2[1][entry];
	            key3 = hexi.hashkey2[2][entry];
			}
			if (!occupied || (key1 == pack_p[0] &&
                              key2 == pack_p[1] &&
                              key3 == pack_p[2]))
                return entry;
			// The step is odd and smaller than the power-of-two size, so probing reaches every
			// slot and one subtraction wraps it.
			if (stepsize == 0)
                stepsize = (((l << shiftlength) ^ h ) ^ m) | 1;
            entry += stepsize;

            if (entry >= searchdepth)
                entry -= searchdepth;
        }
    }

    // expand the game tree from the current
    // position to see who wins;
    //  returns the winning player
    //  turn is the player to move, other is the opponent
    public byte Tree_Expand1(byte[] p, byte turn, byte other, byte edge)
    {
        // Either player may take any free edge next. Turn wins unless other has a winning move and
        // turn has none, and results are cached in table turn.
        byte[] new_p = new byte[15];
        boolean can_win_me = false, can_win_him = false;

		// generate possible next move
        for (byte i = 0; i < 15; i++)
            new_p[i] = p[i];

		// place the move on the given point
        new_p[edge] = turn;

		byte[] pack_new_p = pack(normalize(new_p));

        int t = hash(pack_new_p, turn);
			// lookup if there's winner, if so just return it
        if (hexi.winner[turn][t] != 127)
            return (byte) (hexi.winner[turn][t] + 1);
	    byte winner;

		// expand game tree
        for (byte j = 0; j < 15; j++) {
            if (new_p[j] == 0) {
				if (is_triangle(new_p, j, turn) == -1) {
					byte result = Tree_Expand1(new_p, turn, other, j);
					if (result == turn)
						can_win_me = true;
				}
				if (is_triangle(new_p, j, other) == -1) {
					byte result = Tree_Expand1(new_p, other, turn, j);
					if (result == other)
						can_win_him = true;
				}
            }
        }
        if (can_win_him && !can_win_me)
            winner = other;
		else
			winner = turn;

		// The recursion may have taken the slot found earlier, so it is looked up again before
		// storing.
		t = hash(pack_new_p, turn);
		hexi.winner[turn][t] = (byte) (winner - 1);
		hexi.hashkey2[0][t] = pack_new_p[0];
		hexi.hashkey2[1][t] = pack_new_p[1];
		hexi.hashkey2[2][t] = pack_new_p[2];

        return winner;
    } // Tree_Expand

    // expand the game tree from the current
    // position to see who wins;
    //  returns the winning player
    //  turn is the player to move, other is the opponent
    public byte Tree_Expand2(byte[] p, byte turn, byte other, byte edge)
    {
        // Strict turns: turn wins unless some reply by other leads to a win for other. Results are
        // cached in table 0.
        byte[] new_p = new byte[15];

		// generate possible next move
        for (byte i = 0; i < 15; i++)
            new_p[i] = p[i];

		// place the move on the given point
        new_p[edge] = turn;

		new_p = normalize(new_p);

		byte[] pack_new_p = pack(new_p);

        int t = hash(pack_new_p, (byte) 0);
			// lookup if there's winner, if so just return it
        if (hexi.winner[0][t] != 127)
            return (byte) (hexi.winner[0][t] + 1);

		byte winner = turn;

		// expand game tree
        for (byte j = 0; j < 15; j++) {
            if (new_p[j] == 0) {
				if (is_triangle(new_p, j, other) == -1) {
					byte result = Tree_Expand2(new_p, other, turn, j);
					if (result == other)
						winner = other;
				}
            }
        }

		t = hash(pack_new_p, (byte) 0);
		hexi.winner[0][t] = (byte) (winner - 1);
		hexi.hashkey1[0][t] = pack_new_p[0];
		hexi.hashkey1[1][t] = pack_new_p[1];
		hexi.hashkey1[2][t] = pack_new_p[2];
        return winner;
    } // Tree_Expand

//  calculate the current position heuristics
    public int Heuristic(byte[] p, byte me, byte other)
    {
        // Returns a truncated percentage in -100..100, so 3 good edges and 1 bad give 50. p needs
        // at least one empty edge, or the divisor is zero.
        byte[] new_p = new byte[15];
        int winning_moves = 0, losing_moves = 0;

        for (byte i = 0; i < 15; i++)
            new_p[i] = p[i];

		byte current_winner;
        for (byte i = 0; i < 15; i++) {
            if (new_p[i] == 0) {
				if (is_triangle(new_p, i, other)!= -1) {
					winning_moves++;
				}
				else {
					new_p[i] = other;
					// An unknown lookup counts as losing unless me is 0.
					if (hexi.Allow_More)
						current_winner = other;
					else
						current_winner = 0;
	                if (whowins(new_p, current_winner) == me)
		                winning_moves++;
			        else
				        losing_moves++;
					new_p[i] = 0;
 	           }
            }
        }

        return 100*(winning_moves-losing_moves)/(winning_moves+losing_moves);
    }
}
