/*
 * Non-modal control window for the game. It builds the option checkboxes, the status label, the
 * command buttons and the who-moves-first radio pair, and passes every action event on to
 * hexi.action. Closing the window only disposes this dialog.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

public class HexiConsole extends Dialog
{
    Hexi hexi;

	Button Button_Demo;
    Button Button_NewGame;
    Button Button_Hint;
    Button Button_PHint;
	Button Button_Undo;
	Button Button_Ready;
	Checkbox computer;
	Checkbox user;
    Checkbox allow_more;
	Checkbox allow_shaking;
    Label status_label;

    /**
     * Lays out three panels on the dialog's border layout: p3 with the first-player choice in the
     * centre, p2 with the buttons on the east and p1 with the options and status at the south. The
     * empty panel in the north is a spacer.
     */
    public HexiConsole(Hexi hexi, Frame f)
    {
        super(f, "Hexi Console", false);
        this.hexi = hexi;
        setBackground(Hexi.GRAY);
        Panel p1 = new Panel();
        p1.setLayout(new BorderLayout());
        Panel p2 = new Panel();
        // Five rows in one column with 20 pixels between rows, one row for each button added
        // below.
        p2.setLayout(new GridLayout(5, 1, 0, 20));

        allow_more = new Checkbox("Allow more moves each time");
        allow_shaking = new Checkbox("Allow shaking");
        allow_shaking.setState(true);
        status_label = new Label(" Welcome to play Hexi  !");
        status_label.setFont(new Font("Helvetica", Font.BOLD, 14));
        status_label.setForeground(Color.red);
        p1.add("North", allow_more);
        p1.add("West", allow_shaking);
        p1.add("South", status_label);

        Button_NewGame = new Button("New Game");
        Button_Undo = new Button("Undo");
        Button_Hint = new Button("Show Hint");
        Button_PHint = new Button("Play Hint");
        Button_Demo = new Button("Demo");
        Button_Ready = new Button("Ready");
        p2.add(Button_Undo);
        p2.add(Button_Hint);
        p2.add(Button_PHint);
        p2.add(Button_NewGame);
        p2.add(Button_Demo);

        Panel p3 = new Panel();
		// Components that have no font of their own take this one from the dialog; status_label
		// keeps the font set above.
		setFont(new Font("Helvetica", Font.BOLD, 14));
		GridBagLayout gbl = new GridBagLayout();
		p3.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		Label text1 = new Label("Who first:");
        // The same constraints object is reused and only gridy changes, so all three entries share
        // column 4 and the west anchor.
        gbc.gridx=4;gbc.gridy=0;
        gbl.setConstraints(text1, gbc);
        p3.add(text1);
		// The group lets only one of computer and user be checked at a time; user starts selected.
		CheckboxGroup cbg = new CheckboxGroup();
        computer = new Checkbox("Computer", cbg, false);
		computer.setForeground(Color.green);
		gbc.gridy = 3;
        gbl.setConstraints(computer, gbc);
        p3.add(computer);
        user     = new Checkbox("Player", cbg, true);
		user.setForeground(Color.red);
		gbc.gridy = 5;
        gbl.setConstraints(user, gbc);
        p3.add(user);

        add("North", new Panel());
        add("Center", p3);
        add("East", p2);
        add("South", p1);
    }

    /**
     * Returns hexi's answer, so hexi.action decides whether the event counts as handled.
     */
    public boolean action(Event e, Object o)
    {
        return hexi.action(e, o);
    }

    public boolean handleEvent(Event evt)
    {
        if (evt.id == Event.WINDOW_DESTROY) {
			System.out.println("Controlbox destroyed");
            dispose();
            return true;
        }
        return super.handleEvent(evt);
    }
}
