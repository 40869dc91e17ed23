/*
 * Paints the theta-join symbol as a theta glyph outline drawn together with the join line symbol
 * at the same point. The single shared instance caches the glyph outline, which is built from the
 * font context of the first Graphics2D it paints with.
 */
package zenbevan.relalg.gui;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class ThetajoinSymbol implements NodeSymbol {
	public static final NodeSymbol INSTANCE = new ThetajoinSymbol();

	private Shape thetaShape;

	public void paintAt(Graphics2D g, double x, double y) {
		if (thetaShape == null)
			createThetaShape(g);

		g.translate(x, y);
		g.fill(thetaShape);
		g.translate(-x, -y);

		LineSymbol.getJoinSymbol().paintAt(g, x, y);
	}

	private void createThetaShape(Graphics2D g) {
		TextLayout tl = new TextLayout(String.valueOf('\u03b8'), new Font("Lucida Sans", Font.PLAIN, 14), g.getFontRenderContext());
		Shape	shape = tl.getOutline(null);
		Rectangle2D	bounds = shape.getBounds2D();
		// Shifts the outline left by half its width, so it centres horizontally on x, and down by
		// 1.3 times its height from y.
		AffineTransform trans = AffineTransform.getTranslateInstance(-bounds.getWidth()/2, bounds.getHeight()*1.3);
		thetaShape = trans.createTransformedShape(shape);
	}

	private ThetajoinSymbol() {
	}
}
