package zenbevan.relalg.gui;

import java.awt.Graphics2D;

/**
 *   Representation of the drawing of an operator or function node symbol.
 *   The location of the drawing (center of symbol) is given
 *   by the parameters to the paintAt method.
 */
interface NodeSymbol
{   /**
     *   Paints the symbol centered at given target location.
     */
    public abstract void paintAt(Graphics2D g, double x, double y);
}
