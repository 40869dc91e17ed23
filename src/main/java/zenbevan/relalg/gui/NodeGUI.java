package zenbevan.relalg.gui;

import zenbevan.relalg.node.Node;
import zenbevan.relalg.resources.Resources;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.geom.RectangularShape;
import java.util.Observable;

import javax.swing.JDialog;

/**
 *   The {@code NodeGUI} is in charge of drawing the graphic representation of
 *   a node.
 *   To decide if some given pixel coordinates are the site of an object of this type
 *   apply the @contains@ method.
 *   The shape of the {@code NodeGUI} is given by subclasses as a {@code RectangularShape}.
 *   The {@code getX} and {@code getY} methods give the current location.
 *
 *   In addition to keep track of the location, this objects also provides an interface for
 *   configuration it.
 */
public abstract class NodeGUI extends Observable
{
    /**
     *   Graphical location in node editor
     */
    private int posX;

    /**
     *   Graphical location in node editor
     */
    private int posY;

    /**
     *   Gets the graphical representation.
     */
    public abstract RectangularShape getShape();

    /**
     *   Gets the node. Subclasses should always override
     *   to supply a meaningful functionality for the NodeGUI,
     *   which will need to have a connection to a node in some
     *   form to do its work.
     */
    public abstract Node getNode();

    /**
     *   Returns the current X coordinate of the NodeGUI.
     */
    public int getX()
    {
        return posX;
    }

    /**
     *   Returns the current Y coordinate of the NodeGUI.
     */
    public int getY()
    {
        return posY;
    }

    /**
     *   Connects the underlying node with
     *   the other underlying node as a parent.
     */
    public void addParent(NodeGUI other)
    {
        getNode().addParent(other.getNode());
    }

    /**
     *   Ignoring this configuration option, subclasses
     *   that has any configuration options
     *   should override. Returns false to indicate
     *   no changes has been made to the configuration.
     */
    public boolean configure(Component parent, int initialX, int initialY)
    {
        return false;
    }

    /**
     *   Returns true if the graphical representation
     *   occupies the pixel given.
     */
    public boolean contains(int x, int y)
    {
        return getShape().contains(x,y);
    }


    /**
     *   Paints the NodeGUI
     */
    public void paint(Graphics2D g)
    {
        g.fill(getShape());
        g.setPaint(Resources.getForeground());
        g.draw(getShape());
    }

    public void removeParent(NodeGUI other)
    {
        getNode().removeParent(other.getNode());
    }

    /**
     *   Moves the NodeGUI to the given location
     *   on the canvas, snapped to a multiple of 4.
     */
    public void setLocation(int x, int y)
    {
        this.posX = x >> 2 << 2;
        this.posY = y >> 2 << 2;
        int w = (int)getShape().getWidth();
        int h = (int)getShape().getHeight();
        getShape().setFrame(posX - w/2, posY - h/2, w, h);
        setChanged();
        notifyObservers();
    }

    /**
     *   Changes location of a given dialog 
     *   in such a way that its top left corner is at the point (x,y),
     *   moved as needed to keep the dialog on the screen.
     */
    void setLocationFor(JDialog d, int x, int y)
    {
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        int w = dim.width;
        int h = dim.height;
            // get the size of the dialog
        d.getSize(dim);
        x = Math.max(0, Math.min(x, w - dim.width));
        y = Math.max(0, Math.min(y, h - dim.height));
        d.setLocation(x,y);
    }
}
