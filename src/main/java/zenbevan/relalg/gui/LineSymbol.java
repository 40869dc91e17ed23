package zenbevan.relalg.gui;

import zenbevan.relalg.resources.Resources;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

/**
 *   Graphical representation of an operator drawn with lines. To draw
 *   the symbol itself, the {@code paintAt} method applies. There
 *   are static methods to obtain symbols for the binary operators.
 *
 *   To ease the use of the symbols, there are static, named references to
 *   all available symbols.
 */
public class LineSymbol implements NodeSymbol
{
	/**
	 * Half the width of the symbols.
	 */
    private final static float CORNER = 7.68f;
    /**
     *   stroke used to draw symbols
     */
    private final static Stroke STROKE = new BasicStroke(3.0f);
    
    /**
     * {@code NodeSymbol} for the cartesian product; an X.
     */
    private static final LineSymbol CARTESIAN_SYMBOL;
    /**
     * {@code NodeSymbol} for the join operator; a closed bow tie
     */
    private static final LineSymbol JOIN_SYMBOL;
    /**
     * {@code NodeSymbol} for the semijoin operator; an open bow tie
     */
    private static final LineSymbol SEMIJOIN_SYMBOL;
    /**
     * {@code NodeSymbol} for the inner union operator; an upright bow tie
     */
    private static final LineSymbol INNER_UNION_SYMBOL;
    /**
     * {@code NodeSymbol} for the union operator (∪)
     */
    private static final LineSymbol UNION_SYMBOL;
    
    /**
     * {@code NodeSymbol} for the intersection operator (∩)
     */
    private static final LineSymbol INTERSECTION_SYMBOL;
    
    /**
     * {@code NodeSymbol} for the difference operator (a diagonal slash)
     */
    private static final LineSymbol DIFFERENCE_SYMBOL;
    /**
     * {@code NodeSymbol} for the antijoin operator; a triangle
     */
    private static final LineSymbol ANTIJOIN_SYMBOL;
    
    static {
        // center image
        AffineTransform translator = AffineTransform.getTranslateInstance(0.5, 0.5);
        
        DIFFERENCE_SYMBOL = new LineSymbol(
                new Line2D.Double(-CORNER+0.5f, -CORNER+0.5f, CORNER+0.5f, CORNER+0.5f),
                STROKE
            );
        
        
        // a U shape (used for union)
        GeneralPath gp = new GeneralPath();
         gp.moveTo(-CORNER, -CORNER);
         gp.append(new Arc2D.Double(-CORNER, -CORNER, 2*CORNER, 2*CORNER, 180, 180, Arc2D.OPEN), true);
         gp.lineTo(CORNER, -CORNER);
        UNION_SYMBOL = new LineSymbol(
                translator.createTransformedShape(gp),
                STROKE
            );
        
        
        // intersect is like union, but rotated 180 deg.
        AffineTransform trans = AffineTransform.getRotateInstance(Math.PI);
        trans.translate(-0.5, -0.5);
        INTERSECTION_SYMBOL = new LineSymbol(trans.createTransformedShape(gp),STROKE);
        
        
        // a product (X) symbol
        gp = new GeneralPath();
            gp.moveTo(-CORNER, -CORNER);
            gp.lineTo(CORNER, CORNER);
            gp.moveTo(CORNER, -CORNER);
            gp.lineTo(-CORNER, CORNER);
        CARTESIAN_SYMBOL = new LineSymbol(
                translator.createTransformedShape(gp), 
                STROKE
            );
        

        // the "bow tie" based on triangles (for the joins)
        final Stroke thinnerStroke =  new BasicStroke(2.5f);
        gp = new GeneralPath();
            gp.moveTo(CORNER, CORNER);
            gp.lineTo(-CORNER, -CORNER);
            gp.lineTo(-CORNER, CORNER);
            gp.lineTo(CORNER, -CORNER);
        SEMIJOIN_SYMBOL = new LineSymbol(
                translator.createTransformedShape(gp), 
                thinnerStroke
            );
        
        // "join", the closed "bow tie" symbol
        gp.closePath();
        JOIN_SYMBOL = new LineSymbol(
                translator.createTransformedShape(gp), 
                thinnerStroke
            );
        
        
            // "antijoin"
        trans = AffineTransform.getTranslateInstance(-2.06f, 0.5);
            // a triangle pointing right
        gp = new GeneralPath();
            gp.moveTo(CORNER, 0);
            gp.lineTo(0, CORNER);
            gp.lineTo(0, -CORNER);
            gp.closePath();
        ANTIJOIN_SYMBOL = new LineSymbol(
                trans.createTransformedShape(gp), 
                thinnerStroke
            );
        
            // inner union
        gp = new GeneralPath();
            gp.moveTo(CORNER, CORNER);
            gp.lineTo(-CORNER, -CORNER);
            gp.lineTo(CORNER, -CORNER);
            gp.lineTo(-CORNER, CORNER);
            gp.closePath();
        INNER_UNION_SYMBOL = new LineSymbol(
                translator.createTransformedShape(gp), 
                thinnerStroke
            );
    }
    public static LineSymbol getMinusSymbol()
    {
        return DIFFERENCE_SYMBOL;
    }
    public static LineSymbol getAntijoinSymbol()
    {
        return ANTIJOIN_SYMBOL;
    }
    public static LineSymbol getInnerUnionSymbol()
    {
        return INNER_UNION_SYMBOL;
    }
    public static LineSymbol getIntersectSymbol()
    {
        return INTERSECTION_SYMBOL;
    }
    public static LineSymbol getUnionSymbol()
    {
        return UNION_SYMBOL;
    }
    public static LineSymbol getTimesSymbol()
    {
        return CARTESIAN_SYMBOL;
    }
    public static LineSymbol getJoinSymbol()
    {
        return JOIN_SYMBOL;
    }
    public static LineSymbol getSemijoinSymbol()
    {
        return SEMIJOIN_SYMBOL;
    }

    /**
     * the lines used to paint the operator symbol
     */
    private final Shape shape;
    /**
     * Stroke used to draw the symbol
     */
    private final Stroke stroke;
    /**
     * Creates a symbol from lines, using the specified stroke.
     */
    private LineSymbol(Shape shape, Stroke stroke)
    {
        this.shape = shape;
        this.stroke = stroke;
    }
    /**
     * Draws this symbol at the given target coordinates.
     */
    public void paintAt(Graphics2D g, double x, double y)
    {
        g.setPaint(Resources.getForeground());
        g.setStroke(getStroke());
        g.translate(x, y);
        g.draw(getShape());
        g.translate(-x, -y);
    }
    
    private Stroke getStroke()
    {
        return stroke;
    }
    private Shape getShape()
    {
        return shape;
    }


}
