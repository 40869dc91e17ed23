/*
 * Toggle button base for the tool bar; each subclass creates the Node its button stands for.
 */
package zenbevan.relalg;

import zenbevan.relalg.node.Node;

import java.awt.Insets;

import javax.swing.JToggleButton;

abstract class NodeButton extends JToggleButton {
    public NodeButton() {
        // make icon occupy entire button
        setMargin(new Insets(0, 0, 0, 0));
    }
    
    public abstract Node createNode();
}
