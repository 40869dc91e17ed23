package zenbevan.relalg.gui;

import zenbevan.relalg.resources.Resources;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RectangularShape;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/*****************************************************************************
 * Superclass of NodeGUIs that are drawn with a symbol in a 32 pixel diameter
 * circle.
 *****************************************************************************
 */
public abstract class CircularNodeGUI extends NodeGUI {
    
    public static final int DIAMETER = 32;
    private static final Font FONT_SPEC = new Font("SansSerif", Font.PLAIN, 10);
    
    
    private final NodeSymbol symbol;
    private final Ellipse2D.Double shape = new Ellipse2D.Double(0, 0, DIAMETER, DIAMETER);
    
    
    /**
     * @param symbol the symbol to be drawn in the center of the Node
     */
    protected CircularNodeGUI(NodeSymbol symbol) {
        this.symbol = symbol;
    }
    
    
    public void paint(Graphics2D g) {
        super.paint(g);
        getSymbol().paintAt(g, getX(), getY());
        
        // Draw the specification string, one line at a time
        g.setFont(FONT_SPEC);
        g.setColor(getNode().isConfigurable()  && getNode().isValid() ? 
            Resources.getForeground() : Color.lightGray);
        String specString = getNode().getSpecString();
        if (specString != null) {
            String s = specString;
            
            RectangularShape shape = getShape();
            int fontHeight = g.getFontMetrics().getAscent();
            BufferedReader r = new BufferedReader(new StringReader(s));
            double x = shape.getX() + shape.getWidth();
            double y = shape.getY() + shape.getHeight();
            try {
                for (s = r.readLine(); s != null; s = r.readLine()) {
                    g.drawString(s, (float)x, (float)y);
                    y += fontHeight;
                }
            }
            catch (IOException e) {e.printStackTrace();}
        }
    }
    
    
    private NodeSymbol getSymbol() {return symbol;}
    
    /**
     * Returns the circular shape of the node.
     */
    public RectangularShape getShape() {return shape;}
}
