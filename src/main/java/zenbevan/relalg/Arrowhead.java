package zenbevan.relalg;

import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

/**
 * Filled, outlined arrowhead
 */

class Arrowhead {

    private static final int LENGTH = 18;
    private static final int WIDTH = 12;
    private static final double HALF_PI = Math.PI / 2;
    private static final double DISTANCE = 26.0;
    private static final GeneralPath BASE = new GeneralPath();

    static {
        BASE.moveTo(LENGTH / 2, 0);
        BASE.lineTo(-LENGTH / 2, WIDTH / 2);
        BASE.lineTo(-LENGTH / 2, -WIDTH / 2);
        BASE.closePath();
    }


    private final Point tip = new Point();
    private final double[] tipBuffer = new double[6];
    private final AffineTransform transform = new AffineTransform();


    private Shape shape;


    public Shape getShape() {
        return shape;
    }

    public Point getTip() {
        return tip;
    }

    /**
     * @param line      Line to get direction from
     * @param connected Whether line goes all the way to destination
     */
    public void update(Line2D line, boolean connected) {
        double x1 = line.getX1();
        double y1 = line.getY1();
        double x2 = line.getX2();
        double y2 = line.getY2();
        double angle = computeAngle(x1, y1, x2, y2);
        if (connected) {
            x2 -= DISTANCE * Math.cos(angle);
            y2 -= DISTANCE * Math.sin(angle);
            line.setLine(x1, y1, x2, y2);
        }
        transform.setToTranslation(x2, y2);
        transform.rotate(angle);
        shape = transform.createTransformedShape(BASE);
        shape.getPathIterator(null).currentSegment(tipBuffer);
        tip.setLocation((int) Math.round(tipBuffer[0]), (int) Math.round(tipBuffer[1]));
    }

    /**
     * Angle in radians of the direction from (x1, y1) to (x2, y2)
     */
    private static double computeAngle(double x1, double y1, double x2, double y2) {
        x2 -= x1;
        y2 -= y1;
        if (x2 == 0) {
            return y2 > 0 ? HALF_PI : -HALF_PI;
        }
        // y=ax+b at (x1, y1) and (x2, y2): a = (y2-y1)/(x2-x1)
        return x2 > 0 ? Math.atan(y2 / x2) : Math.atan(y2 / x2) + Math.PI;
    }
}
