package zenbevan.relalg.gui;

import zenbevan.relalg.node.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 *   {@code NodeGUI} extension that ensures that the first parent of the node
 *   is always the one most to the left on the canvas. Observes the parents
 *   to keep the order when they are moved.
 */
public class OrderedGUI extends NonConfigurableCircularNodeGUI
{
    private final OrderChecker orderChecker;
    public OrderedGUI(NodeSymbol symbol, Node node)
    {
        super(symbol,node);
        orderChecker = new OrderChecker(node);
    }
    public void addParent(NodeGUI parent)
    {
        super.addParent(parent);
        orderChecker.addParent(parent);
    }
    public void removeParent(NodeGUI parent)
    {
        super.removeParent(parent);
        orderChecker.removeParent(parent);
    }

    /**
     *   An observer (for two parents) ensuring that the
     *   first parent is the leftmost parent on the canvas.
     */
    private static class OrderChecker implements Observer
    {
        private final Node node;
        private final List<NodeGUI> parents = new ArrayList<NodeGUI>(2);

        public OrderChecker(Node node)
        {
            this.node = node;
        }

        public void update(Observable o, Object arg)
        {
            if (parents.size() == 2) {
                checkOrder();
            }
        }
        public void addParent(NodeGUI parent)
        {
            parent.addObserver(this);
            parents.add(parent);
            if (parents.size() == 2) {
                checkOrder();
            }
        }
        private void checkOrder()
        {
            NodeGUI p1 = parents.get(0);
            NodeGUI p2 = parents.get(1);

            NodeGUI left = p1.getX() < p2.getX() ? p1 : p2;
            Node firstParent = node.getParent(0);
            if (firstParent != left.getNode()) {
                // re-adding the first parent makes it the second
                node.removeParent(firstParent);
                node.addParent(firstParent);
            }
        }
        public void removeParent(NodeGUI parent)
        {
            parent.deleteObserver(this);
            parents.remove(parent);
        }
    }
}
