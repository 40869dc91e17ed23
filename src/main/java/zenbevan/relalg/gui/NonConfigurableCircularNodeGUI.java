package zenbevan.relalg.gui;

import zenbevan.relalg.node.Node;

/**
 *   Represents a GUI of a node that does _not_ support the configuration
 *   feature. The graphical object paints itself as a circle inscribed
 *   with a character or some other symbol.
 */
public class NonConfigurableCircularNodeGUI extends CircularNodeGUI
{
    private final Node node;
    public NonConfigurableCircularNodeGUI(NodeSymbol symbol, Node node)
    {
        super(symbol);
        this.node = node;
    }
    public NonConfigurableCircularNodeGUI(char symbolCharacter, Node node)
    {
        this(CharacterSymbol.getSymbol(symbolCharacter), node);
    }
    public Node getNode()
    {
        return node;
    }
}
