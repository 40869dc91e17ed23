/*
 * Button that makes a new Node on each createNode call by reflectively running the no-argument
 * constructor of a stored class.
 */
package zenbevan.relalg;

import zenbevan.relalg.node.Node;

import javax.swing.Icon;

/*****************************************************************************
 * NodeButton that instantiates a Node of a given class.
 *****************************************************************************
 */
class SimpleNodeButton extends NodeButton {
    
    private final Class nodeClass;
    
    public SimpleNodeButton(Class nodeClass, Icon icon) {
        this.nodeClass = nodeClass;
        setIcon(icon);
    }
    
    public Node createNode() {
        try {
            // Any failure, including a class that is not a Node, prints the trace and returns
            // null.
            return (Node)nodeClass.newInstance();
        }
        catch (Exception e) {e.printStackTrace(); return null;}
    }
}
