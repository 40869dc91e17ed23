/*
 * Keeps a line from an owner node to a movable end point, capped by an arrowhead, in step with
 * node movement by observing the owner and, once attached, the target. While loose, the end point
 * moves by the same offset as the owner. While attached, it snaps to the target's position and the
 * head is pulled back from it.
 */
package zenbevan.relalg;

import zenbevan.relalg.gui.NodeGUI;
import zenbevan.relalg.resources.Resources;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.util.Observable;
import java.util.Observer;

/**
 * User-manipulatable arrow from an owner node, optionally attached to a target node
 */
class Arrow implements Observer {

    private final NodeGUI owner;
    private NodeGUI target;
    private final Line2D line = new Line2D.Double();
    private final Arrowhead head = new Arrowhead();


    public Arrow(NodeGUI owner) {
        this.owner = owner;
        owner.addObserver(this);
        // A new arrow starts loose, pointing 64 pixels straight down from its owner.
        setLocation(owner.getX(), owner.getY() + 64);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (target == null) {
            // The line still starts at the owner's old position, so the difference is how far the
            // owner moved. For example, an owner going from (100,100) to (110,100) gives dx=10,
            // and the loose end shifts 10 right.
            double dx = owner.getX() - line.getX1();
            double dy = owner.getY() - line.getY1();
            setLocation(line.getX2() + dx, line.getY2() + dy);
        } else {
            setLocation(target.getX(), target.getY());
        }
    }

    public void setTarget(NodeGUI t) {
        // The old target is unregistered so its later moves no longer drag this arrow.
        if (target != null) {
            target.deleteObserver(this);
        }
        target = t;
        if (target != null) {
            target.addObserver(this);
            update(target, null);
        }
    }

    public Point getTip() {
        return head.getTip();
    }

    public boolean contains(int x, int y) {
        return head.getShape().contains(x, y);
    }


    public void paint(Graphics2D g) {
        g.setPaint(Resources.getForeground());
        g.draw(line);
        g.setPaint(Resources.getBackground());
        Shape s = head.getShape();
        g.fill(s);
        g.setPaint(Resources.getForeground());
        g.draw(s);
    }

    public void setLocation(double x, double y) {
        line.setLine(owner.getX(), owner.getY(), x, y);
        // When connected, Arrowhead shortens the line by 26 units so the head stops short of the
        // target's centre.
        head.update(line, target != null);
    }
}
