import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * Places components at fixed shapes given in dialog units, which follow the container's font: one
 * unit across is a quarter of the font's average character width, one unit down an eighth of its
 * height.
 */
public class DialogLayout implements LayoutManager
{
	Container parent;
	int width, height;
	Hashtable<Component, Rectangle> shapes = new Hashtable<Component, Rectangle>();

	// width and height are the dialog's size in dialog units.
	public DialogLayout(Container parent, int width, int height)
	{
		this.parent = parent;
		this.width = width;
		this.height = height;
	}

	public void setShape(Component comp, int x, int y, int width, int height)
	{
		shapes.put(comp, new Rectangle(x, y, width, height));
	}

	// The layout's whole size in pixels, without the container's insets.
	public Dimension getDialogSize()
	{
		Rectangle r = toPixels(new Rectangle(0, 0, width, height));
		return new Dimension(r.width, r.height);
	}

	Rectangle toPixels(Rectangle r)
	{
		FontMetrics fm = parent.getFontMetrics(parent.getFont());
		String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		double across = fm.stringWidth(letters) / (double) letters.length() / 4;
		double down = fm.getHeight() / 8.0;
		return new Rectangle((int) (r.x * across), (int) (r.y * down),
		                     (int) (r.width * across), (int) (r.height * down));
	}

	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
		shapes.remove(comp);
	}

	public Dimension preferredLayoutSize(Container target)
	{
		Dimension d = getDialogSize();
		Insets i = target.insets();
		return new Dimension(i.left + d.width + i.right, i.top + d.height + i.bottom);
	}

	public Dimension minimumLayoutSize(Container target)
	{
		return preferredLayoutSize(target);
	}

	public void layoutContainer(Container target)
	{
		Insets i = target.insets();
		for (int k = 0; k < target.countComponents(); k++) {
			Component comp = target.getComponent(k);
			Rectangle s = shapes.get(comp);
			if (s != null) {
				Rectangle p = toPixels(s);
				comp.reshape(i.left + p.x, i.top + p.y, p.width, p.height);
			}
		}
	}
}
