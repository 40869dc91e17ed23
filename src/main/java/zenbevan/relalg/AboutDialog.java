package zenbevan.relalg;

import zenbevan.relalg.resources.Resources;
import zenbevan.reuse.EnhancedResourceBundle;
import zenbevan.reuse.JonDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Om relasjonsalgebra
 */
final class AboutDialog extends JonDialog implements ActionListener {

    private static final String VERSION = "2.1";

    public AboutDialog(Component parent) {
        super(parent);
        EnhancedResourceBundle bundle = Resources.getBundle();
        setTitle(bundle.getString("title.about"));

        JEditorPane pane = new JEditorPane();
        pane.setContentType("text/html");
        String address = "<a href=\"http://www.relalg.example/relalg/\">"
                + "http://www.relalg.example/relalg/</a>";
        String license = "<a href=\"http://www.gnu.org/licenses/\">"
                + "http://www.gnu.org/licenses/</a>";

        // The result of this lookup is thrown away; it only tests whether the service exists.
        // Throwable is caught below so that missing JNLP classes land in the plain-text branch
        // too, not just UnavailableServiceException.
        try {
            // Links are only clickable when the JNLP service is available
            ServiceManager.lookup("javax.jnlp.BasicService");
            pane.addHyperlinkListener(new HyperlinkListener() {

                @Override
                public void hyperlinkUpdate(HyperlinkEvent e) {
                    // Only clicks (ACTIVATED) open a document; hover ENTERED/EXITED events are
                    // ignored.
                    if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                        try {
                            // The service is looked up again on each click instead of reusing the
                            // probe result above.
                            BasicService service =
                                    (BasicService)ServiceManager
                                            .lookup("javax.jnlp.BasicService");
                            service.showDocument(e.getURL());
                        } catch (UnavailableServiceException use) {
                        }
                    }
                }
            });
        } catch (Throwable t) {
            // With no listener attached, anchors would look clickable but do nothing, so plain
            // URLs are shown instead.
            address = "http://www.relalg.example/relalg/";
            license = "http://www.gnu.org/licenses/";
        }
        pane.setText("<html><p>RelasJonsalgebra " + VERSION + "<br>"
                + "Copyright 1999, 2000, 2001, 2003, 2004, 2005, 2007, 2008, 2011 Ola Eksempel<br>"
                + address + "</p>"
                + "<p>Apache Derby porting by Kari Testesen and Ola Eksempel 2008</p>"
                + "<p>RelasJonsalgebra is free software: you can redistribute it and/or modify<br>"
                + "it under the terms of the GNU General Public License as published by<br>"
                + "the Free Software Foundation, either version 3 of the License, or<br>"
                + "(at your option) any later version.</p>"
                + "<p>RelasJonsalgebra is distributed in the hope that it will be useful,<br>"
                + "but WITHOUT ANY WARRANTY; without even the implied warranty of<br>"
                + "MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE. See the<br>"
                + "GNU General Public License (" + license + ") for more details.");

        // JEditorPane only fires hyperlink events while it is not editable, so this line is also
        // what makes the listener work.
        pane.setEditable(false);
        pane.setBackground(getBackground());
        setContent(pane);
        // The mnemonic is the first character of the localized close label.
        addButton(bundle.getString("button.close")).setMnemonic(bundle.getString("button.close")
                .charAt(0));
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Recentred on every show, so the dialog follows the parent window if it has moved.
        setLocationRelativeTo(getParent());
        ask();
    }
}
