import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;

/**
 * Modal dialog shown after a win. It asks for a name and sends it to the Hall of Fame server on a
 * background HexiClient thread.
 */
public class HallofFame extends Dialog
{
    Hexi hexi;
	HexiClient Hexi_Client;

	DialogLayout m_Layout;

    Button   OK;
    TextField NameBox;
    Label Lbl1, Lbl2, Lbl3;

    // The constructor gets passed an owner frame and the
    // score reached by the player.
    public HallofFame(Hexi hexi, Frame parent, long Score)
    {
        // create a modal dialog with a title
        super(parent, "Add to the Hall of Fame?", true);
     	this.hexi = hexi;

        // set the dialog's font and background color
        setBackground(Hexi.GRAY);
        Font font = getFont();
        if (font != null)
            setFont(new Font(font.getName(), font.getStyle(), 13));

        // create the custom layout
        m_Layout = new DialogLayout(this, 236, 172);
        setLayout(m_Layout);

        // set the size of the dialog according to the layout's
        // preferred size and the dialog insets
        addNotify();

        // The addNotify call above creates the native peer so insets() reports real border sizes.
        // The window is the layout's size plus those borders.
        Dimension d = m_Layout.getDialogSize();
        Insets i = insets();
        resize(i.left + d.width + i.right, i.top + d.height + i.bottom);

        // Label to show player's score to the user
        Lbl3 = new Label("You win with score "+Score+"!", Label.CENTER);
        add(Lbl3);
        m_Layout.setShape(Lbl3, 19, 16, 170, 11);

        // Label to display query to the user
        Lbl2 = new Label("Would you like to be included in the Hall of Fame?", Label.LEFT);
        add(Lbl2);
        m_Layout.setShape(Lbl2, 19, 34, 200, 19);

        Lbl1 = new Label("Your name:", Label.LEFT);
        add(Lbl1);
        m_Layout.setShape(Lbl1, 30, 63, 41, 10);

        NameBox = new TextField("");
        add(NameBox);
        m_Layout.setShape(NameBox, 74, 61, 83, 18);

        // create the 'OK' button
        OK = new Button("OK");
        add(OK);
        m_Layout.setShape(OK, 85, 98, 32, 14);
    }

    // handle the 'window destroyed' event for the dialog;
    // on receiving it, close the window
    public boolean handleEvent(Event evt)
    {
        if (evt.id == Event.WINDOW_DESTROY) {
            dispose();
            return true;
        }
        return super.handleEvent(evt);
    }

    // handle button click event
    public boolean action(Event evt, Object arg)
    {
	    if (evt.target == OK) {
			String name = NameBox.getText();
  	    	// An empty name sends nothing and leaves the dialog open.
  	    	if (name.length() != 0) {
				// A new sender starts only if none is running, so repeated clicks during a
				// transfer add no second thread. The value sent is hexi.PlayTime, not the Score
				// shown above.
				if (Hexi_Client == null || Hexi_Client.isAlive() == false) {
					Hexi_Client = new HexiClient(hexi, name, hexi.PlayTime);
					Hexi_Client.start();
				}
                dispose();
			}
		}
        // Every action is reported as handled.
        return true;
    }
}
