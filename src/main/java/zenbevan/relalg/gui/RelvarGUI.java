/*
 * Draws a relation variable as a rounded rectangle labelled with its name, in bold, italic or
 * plain type depending on the node's state, and lets the user edit the name and the attribute
 * list. The rectangle is cached and sized from the name; because the instance observes its node,
 * any notification drops the cache so that the next getShape rebuilds it. configure fills a static
 * dialog and Config panel, shared by every RelvarGUI, from the node, and on OK passes the edited
 * name and attributes to node.update. In the panel, one Listener handles the buttons, list keys,
 * list selection and name edits.
 */
package zenbevan.relalg.gui;

import zenbevan.relalg.RelvarManager;
import zenbevan.relalg.node.Node;
import zenbevan.relalg.node.RelvarNode;
import zenbevan.relalg.resources.Resources;
import zenbevan.reuse.EnhancedResourceBundle;
import zenbevan.reuse.JonDialog;
import zenbevan.reuse.ListListModel;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.util.LinkedHashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RelvarGUI extends NodeGUI implements Observer {

    private static final Font FONT_P = new Font("Serif", Font.PLAIN, 12);
    private static final Font FONT_B = new Font("Serif", Font.BOLD, 12);
    private static final Font FONT_I = new Font("Serif", Font.ITALIC, 12);
    /**
     * All sizing uses the bold metrics whatever font paint picks, so the box width does not change
     * when the state changes the font.
     */
    private static final FontMetrics METRICS
            = Toolkit.getDefaultToolkit().getFontMetrics(FONT_B);
    private static final int ARC = 10;
    /**
     * Tall enough for two lines of text, and never shorter than a circular node.
     */
    private static final int HEIGHT
            = Math.max(2 * (METRICS.getLeading() + METRICS.getAscent())
            + METRICS.getDescent(), CircularNodeGUI.DIAMETER);
    /**
     * Baseline offset that centres one line's ascent in the box: with HEIGHT 30 and ascent 12 it
     * is 21, leaving 9 pixels above the ascent and 9 below the baseline.
     */
    private static final int NAME_Y
            = (HEIGHT + METRICS.getAscent()) / 2;

    private static final Config config = new Config();
    private static JonDialog dialog;

    private final RelvarNode node;
    private RectangularShape shape;
    /**
     * Half the name's width, set together with the shape and used to offset the text from getX().
     */
    private float nameX;

    public RelvarGUI(RelvarNode node) {
        this.node = node;
        node.addObserver(this);
    }

    public void update(Observable o, Object arg) {
        // Any change the node reports may alter the name, so the cached size is discarded rather
        // than checked.
        shape = null;
    }

    @Override
    public Node getNode() {
        return node;
    }

    @Override
    public void paint(Graphics2D g) {
        super.paint(g);
        switch (node.getState()) {
            case REAL:
                g.setFont(FONT_B);
                break;
            case NAMEREAL:
                g.setFont(FONT_I);
                break;
            case UNREAL:
                g.setFont(FONT_P);
                break;
        }
        // Subtracting nameX puts the string's midpoint at getX(); the baseline sits NAME_Y below
        // the shape's top.
        g.drawString(node.getName(), getX() - nameX, (float) getShape().getY() + NAME_Y);
    }

    @Override
    public RectangularShape getShape() {
        if (shape == null) {
            shape = new RoundRectangle2D.Double(0, 0, 0, HEIGHT, ARC, ARC);
            int stringWidth = METRICS.stringWidth(node.getName());
            // Pads the name by two 'n' widths and never goes narrower than HEIGHT: a 30-pixel name
            // with 7-pixel n gives 44, while a 10-pixel name gives the larger of 24 and HEIGHT.
            int width = Math.max(stringWidth + METRICS.charWidth('n') * 2, HEIGHT);
            shape.setFrame(0, 0, width, HEIGHT);
            // The frame was built at the origin; re-applying the current coordinates moves it to
            // where the node is.
            setLocation(getX(), getY());
            // Example: a 41-pixel name gives 20, so drawing starts 20 pixels left of getX().
            nameX = (stringWidth - 1) / 2f;
        }
        return shape;
    }

    public boolean configure(Component c, int x, int y) {

        if (dialog == null) {
            EnhancedResourceBundle bundle = Resources.getBundle();
            dialog = new ConfigDialog(c, config);
            dialog.setTitle(bundle.getString("title.relvar"));
            dialog.addButton(bundle.getString("button.cancel")).setMnemonic(bundle.getMnemonic("button.cancel"));
            dialog.addButton(bundle.getString("button.ok")).setMnemonic(bundle.getMnemonic("button.ok"));
            dialog.setContent(config);
            // Packed only here, so later calls reuse the first size.
            dialog.pack();
        }

        // Reloaded on every call because the panel is shared between nodes.
        config.init(node.getName(), node.getAttributes());

        setLocationFor(dialog, x, y);

        // 1 is the index of the OK button
        if (dialog.ask() == 1) {
            // The attribute set is the panel's reused instance, rebuilt on each getAttributes
            // call.
            node.update(config.getName(), config.getAttributes());
            return true;
        }

        return false;
    }

    private static class Config extends ConfigPanel {

        private final JTextField tfName;
        private final JButton bRefresh, bRemove;
        private final EditableJList list;
        private final ListListModel<String> listModel = new ListListModel<String>();
        private final Set<String> attributes = new LinkedHashSet<String>();

        public Config() {
            super(new GridBagLayout());
            final GridBagConstraints gbc = new GridBagConstraints();
            final EnhancedResourceBundle bundle = Resources.getBundle();

            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1.0;

            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.insets.bottom = 6;
            JLabel l = new JLabel(bundle.getString("label.name"));
            l.setDisplayedMnemonic(bundle.getMnemonic("label.name"));
            add(l, gbc);
            Listener listener = new Listener();
            tfName = new JTextField();
            tfName.setDocument(new UpperCaseDocument());
            tfName.getDocument().addDocumentListener(listener);
            l.setLabelFor(tfName);
            add(tfName, gbc);

            // This label and the three icon buttons share one row; only the remove button ends the
            // row with REMAINDER, and only the label keeps horizontal weight.
            l = new JLabel(bundle.getString("label.attributes"));
            l.setDisplayedMnemonic(bundle.getMnemonic("label.attributes"));
            gbc.gridwidth = 1;
            gbc.insets.right = 17;
            gbc.insets.bottom = 0;
            add(l, gbc);

            Insets noMargin = new Insets(0, 0, 0, 0);

            bRefresh = new JButton(Resources.getIcon("Refresh16.gif"));
            bRefresh.setMargin(noMargin);
            bRefresh.setToolTipText(bundle.getString("button.refreshattributes"));
            bRefresh.addActionListener(listener);
            gbc.weightx = 0;
            gbc.insets.right = 5;
            add(bRefresh, gbc);

            JButton bAdd = new JButton(Resources.getIcon("Add16.gif"));
            bAdd.setMargin(noMargin);
            bAdd.setToolTipText(bundle.getString("button.addattribute"));
            bAdd.addActionListener(listener);
            gbc.insets.right = 0;
            add(bAdd, gbc);

            bRemove = new JButton(Resources.getIcon("Delete16.gif"));
            bRemove.setMargin(noMargin);
            // Stays disabled until the list has a selection; valueChanged toggles it.
            bRemove.setEnabled(false);
            bRemove.setToolTipText(bundle.getString("button.removeattribute"));
            bRemove.addActionListener(listener);
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.insets.right = 1;
            add(bRemove, gbc);

            list = new EditableJList(listModel);
            list.addKeyListener(listener);
            list.addListSelectionListener(listener);
            l.setLabelFor(list);
            Resources.initJList(list);
            gbc.weighty = 1;
            gbc.insets.right = 0;
            add(new JScrollPane(list), gbc);

        }

        @Override
        public boolean isWellFormed() {
            // Duplicates collapse in the set, so a size mismatch means a repeated name: [A, B, A]
            // gives {A, B}, 2 against 3, and is rejected.
            return getAttributes().size() == listModel.size();
        }

        @Override
        public String getErrorMessage() {
            return Resources.getBundle().getString("typeerror.attributesnotunique");
        }

        private void addAttribute() {
            // Appends a placeholder, selects it and opens the editor; adding twice without
            // renaming leaves a duplicate that isWellFormed rejects.
            listModel.add("ATTRIBUTE");
            int index = listModel.size() - 1;
            list.getSelectionModel().setSelectionInterval(index, index);
            list.startEditing();
        }

        private void removeAttribute() {
            // The lead index is -1 when nothing is selected, and the guard skips that case.
            int index = list.getSelectionModel().getLeadSelectionIndex();
            if (index != -1) {
                listModel.remove(index);
            }
        }

        private void refreshAttributes() {
            listModel.clear();
            // Replaces the whole list with the attributes RelvarManager holds for the typed name,
            // discarding manual edits.
            listModel.addAll(RelvarManager.getInstance().getAttributes(tfName.getText()));
        }

        private void enableRefresh() {
            // Refresh is enabled only when the typed name is a key of the manager's relvar map.
            bRefresh.setEnabled(RelvarManager.getInstance().getRelvars().containsKey(tfName.getText()));
        }

        /**
         * Setting the text triggers the document listener, which re-evaluates Refresh for the new
         * name.
         */
        public void init(String name, Set<String> attributes) {
            tfName.setText(name);
            listModel.clear();
            listModel.addAll(attributes);
        }

        public String getName() {
            return tfName.getText();
        }

        public Set<String> getAttributes() {
            // Rebuilt from the list on each call, and the same instance is returned, so a caller
            // that keeps it sees it change on the next call.
            attributes.clear();
            attributes.addAll(listModel);
            return this.attributes;
        }

        private class Listener extends KeyAdapter implements ActionListener, ListSelectionListener, DocumentListener {

            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == bRefresh) {
                    refreshAttributes();
                } else if (e.getSource() == bRemove) {
                    removeAttribute();
                } else {
                    // bAdd is not kept in a field, so any other source is treated as the add
                    // button.
                    addAttribute();
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_BACK_SPACE:
                    case KeyEvent.VK_DELETE:
                        removeAttribute();
                        break;
                    case KeyEvent.VK_INSERT:
                        addAttribute();
                        break;
                }
            }

            public void valueChanged(ListSelectionEvent e) {
                bRemove.setEnabled(list.getSelectedValue() != null);
            }

            /**
             * All three document events re-check Refresh, so every edit of the name updates it.
             */
            public void insertUpdate(DocumentEvent e) {
                enableRefresh();
            }

            public void removeUpdate(DocumentEvent e) {
                enableRefresh();
            }

            public void changedUpdate(DocumentEvent e) {
                enableRefresh();
            }

        }

    }

}
