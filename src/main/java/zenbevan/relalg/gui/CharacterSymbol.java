/*
 * Draws one character's outline, scaled so that its larger side equals SIDE and centred on a given
 * point. A static map keeps one instance per character. Each instance builds its shape once, on
 * its first paint, from that Graphics2D's font render context.
 */
package zenbevan.relalg.gui;

import zenbevan.relalg.resources.Resources;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

/*****************************************************************************
 * NodeSymbol implementation based on a character rendered very big in a Font.
 *****************************************************************************
 */
class CharacterSymbol implements NodeSymbol {
    
    /**
     * With DIAMETER 32, the glyph's larger side becomes 20.16 pixels.
     */
    private static final double SIDE = CircularNodeGUI.DIAMETER * 0.63;
    
    private static final Font FONT = new Font("Lucida Sans", Font.BOLD, 32);
    private static final Map<Character,CharacterSymbol> symbolMap = 
            new HashMap<Character,CharacterSymbol>();
    
    /**
     * Returns the CharacterSymbol for a particular character, creating one if
     * neccessary.
     */
    public static CharacterSymbol getSymbol(Character symbolChar) {
        CharacterSymbol s = symbolMap.get(symbolChar);
        if (s == null) {
            s = new CharacterSymbol(symbolChar);
            symbolMap.put(symbolChar, s);
        }
        return s;
    }
    
    
    private static Shape createShape(Graphics2D g, char symbolChar) { // Returns a shape centered at the origin with a normalized size
        TextLayout tl = new TextLayout(String.valueOf(symbolChar), FONT,g.getFontRenderContext());
        Shape shape = tl.getOutline(null);
        Rectangle2D bounds = shape.getBounds2D();
        
        AffineTransform trans = new AffineTransform();
        // Dividing SIDE by the larger bound keeps the aspect ratio: a glyph 20 wide and 24 high
        // scales by 20.16/24 = 0.84, to 16.8 by 20.16.
        double scale = SIDE / Math.max(bounds.getWidth(), bounds.getHeight());
        trans.scale(scale, scale);
        // This translation takes effect before the scale, in font units, and moves the centre of
        // the bounds to the origin, shifted half a unit to the right.
        trans.translate(-bounds.getX() - bounds.getWidth()/2 + 0.5,
                -bounds.getY() - bounds.getHeight()/2);
        return trans.createTransformedShape(shape);
    }
    
    
    private final char symbolChar;
    private Shape shape;
    
    private CharacterSymbol(char symbolChar) {
        this.symbolChar = symbolChar;
    }
    
    public void paintAt(Graphics2D g, double x, double y) {
        if (shape == null) shape = createShape(g, symbolChar);
        g.setPaint(Resources.getForeground());
        // Translating, filling and translating back leaves the caller's transform as it was, but
        // the paint stays set to the foreground.
        g.translate(x,y);
        g.fill(shape);
        g.translate(-x,-y);
    }
}
