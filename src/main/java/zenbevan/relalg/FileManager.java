/*
 * Tracks the current file and whether the model has changed since the last save, and supplies the
 * Swing actions for New, Open, Save and Save As. Change events arriving through stateChanged set
 * the dirty flag, and flipping that flag refreshes the window title through relAlg.setTitle. New
 * and Open first call savingOK, which may prompt and save. Saving falls back to Save As when no
 * file is set yet. A save writes relAlg.encode() as indented JSON text; an open reads the whole
 * file into one JSONObject and hands it to relAlg.decode.
 */
package zenbevan.relalg;

import zenbevan.relalg.resources.Resources;
import zenbevan.reuse.EnhancedResourceBundle;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the file operations New, Save, Save As, Open and the 
 * current file when the program is running.
 */
class FileManager implements ChangeListener {


  public FileManager(RelAlg relAlg) {
    this.relAlg = relAlg;
    this.bundle = Resources.getBundle();
    this.fileChooser = new JFileChooser();
    fileChooser.setFileFilter(new Filter());
    // The actions are built after bundle is assigned because their constructors read the bundle
    // field to get labels, accelerators and mnemonics.
    this.newAction = new NewAction();
    this.openAction = new OpenAction();
    this.saveAction = new SaveAction();
    this.saveAsAction = new SaveAsAction();
  }
  
  /** 
   * Checks if the current file has been changed before trying to close it, 
   * and if so, asks whether it should be saved. Returns true if OK to continue.
   */
  public boolean savingOK() {
    if (changed) {  // the file has been changed since last save
      switch (JOptionPane.showConfirmDialog(relAlg, 
                String.format(bundle.getString("file.changed"), getDialogFileName()), 
                bundle.getString("file.title.save"), 
                JOptionPane.YES_NO_CANCEL_OPTION)) {
      // Returning the result of save() means a cancelled Save As dialog or a failed write also
      // stops the caller from discarding the document.
      case JOptionPane.YES_OPTION:
        // save it here
        return save();
      case JOptionPane.NO_OPTION:
        return true;
      case JOptionPane.CANCEL_OPTION:
      // Closing the dialog without choosing is treated like Cancel, so nothing is discarded.
      case JOptionPane.CLOSED_OPTION:
        return false;
      }
    }
    return true;
  }
  

  public Action getSaveAction() {
    return saveAction;
  }

  public Action getSaveAsAction() {
    return saveAsAction;
  }

  public Action getOpenAction() {
    return openAction;
  }

  public Action getNewAction() {
    return newAction;
  }


  // ChangeListener implementation

  /** 
   * Triggered when this instance is listening to an object that can update the 
   * display when changed (like an tree node). 
   */
  public void stateChanged(ChangeEvent e) {
    setChanged(true);
  }

  
  /** Sets the changed state and updates the title bar accordingly. */
  private void setChanged(boolean c) {
    // The title is refreshed only when the flag actually flips, so a stream of change events
    // during a drag retitles the window once.
    if (changed != c) {
      changed = c;
      relAlg.setTitle();
    }
  }


  private boolean save(File f) {
    try (Writer writer = new BufferedWriter(new FileWriter(f))) {
      // An indent factor of 2 makes the saved JSON multi-line and readable. Any exception,
      // including one thrown while encoding, ends in the error dialog with file and changed left
      // as they were.
      writer.write(relAlg.encode().toString(2));
      writer.close();
      // The file is adopted only after a successful write, so a failed Save As keeps the previous
      // file name.
      file = f;
      setChanged(false);
      // This call is still needed when the document was already unchanged, because
      // setChanged(false) then does nothing and the title must show the new file name.
      relAlg.setTitle();
      return true;
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(relAlg, e.getMessage(), bundle.getString("file.error"), 
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }


  /** Saves the file if it exists, otherwise asks where to save it. */
  private boolean save() {
    if (file == null) {
      return saveAs();
    }
    else {
      return save(file);
    }
  }
  
  
  /** 
   * Asks where to save the file, checks if it's OK to overwrite an existing file 
   *  and saves.
   */
  private boolean saveAs() {
    if (fileChooser.showSaveDialog(relAlg) == JFileChooser.APPROVE_OPTION) {
      // If no file extension, add .json.
      File newFile = fileChooser.getSelectedFile();
      // Only a name with no dot at all gets the extension: "query" becomes "query.json", while
      // "my.query" is kept as typed.
      if (newFile.getName().indexOf('.') == -1) {
        newFile = new File(newFile.getParent(), newFile.getName() + ".json");
      }
      // The overwrite prompt appears only for an existing file; answering No returns false and
      // nothing is written.
      if (!newFile.exists()                        
       || JOptionPane.showConfirmDialog(relAlg,
            String.format(bundle.getString("file.overwrite"), newFile), 
            bundle.getString("file.title.overwrite"),
            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) 
          == JOptionPane.YES_OPTION) {
        return save(newFile);
      }
    }
    return false;
  }

  private class SaveAction extends AbstractAction {
    public SaveAction() {
      super(bundle.getString("file.save"), Resources.getIcon("Save16.gif"));
      putValue(ACCELERATOR_KEY, bundle.getAccelerator("file.save"));
      putValue(MNEMONIC_KEY, bundle.getMnemonic("file.save"));
    }
    
    public void actionPerformed(ActionEvent e) {
      save();
    }
  }

  
  private class SaveAsAction extends AbstractAction {
    public SaveAsAction() {
      super(bundle.getString("file.saveAs"), Resources.getIcon("SaveAs16.gif"));
      putValue(MNEMONIC_KEY, bundle.getMnemonic("file.saveAs"));
    }

    public void actionPerformed(ActionEvent e) {
      saveAs();
    }
  }


  private class NewAction extends AbstractAction {
    public NewAction() {
      super(bundle.getString("file.new"), Resources.getIcon("New16.gif"));
      putValue(ACCELERATOR_KEY, bundle.getAccelerator("file.new"));
      putValue(MNEMONIC_KEY, bundle.getMnemonic("file.new"));
    }
    
    public void actionPerformed(ActionEvent e) {
      if (savingOK()) {
        relAlg.deleteAll();
        file = null;
        // Resetting the flag after clearing marks the new empty document as unchanged.
        setChanged(false);
      }
    }
  }


  private class OpenAction extends AbstractAction {
    public OpenAction() {
      super(bundle.getString("file.open"), Resources.getIcon("Open16.gif"));
      putValue(ACCELERATOR_KEY, bundle.getAccelerator("file.open"));
      putValue(MNEMONIC_KEY, bundle.getMnemonic("file.open"));
    }
    
    public void actionPerformed(ActionEvent e) {
      if (savingOK() && 
          fileChooser.showOpenDialog(relAlg) == JFileChooser.APPROVE_OPTION) {  
        // clicked OK and a file exists
        File newFile = fileChooser.getSelectedFile();
        final StringBuilder builder = new StringBuilder();
        try (Reader reader = new BufferedReader(new FileReader(newFile))) {
          // The file is read one character at a time into memory, because the JSON parser here
          // takes the whole text as a single string.
          for (int c = reader.read(); c != -1; c = reader.read()) {
            builder.append((char)c);
          }
          reader.close();
          relAlg.decode(new JSONObject(builder.toString()));
          // The file and flag are updated only after decoding succeeds. A JSONException shows a
          // generic format message instead of the parser's text.
          file = newFile;
          setChanged(false);
          relAlg.setTitle();
        }
        catch (IOException x) {
          JOptionPane.showMessageDialog(relAlg, x.getMessage(), 
                                        bundle.getString("file.error"), 
                                        JOptionPane.ERROR_MESSAGE);
        }
        catch (JSONException x) {
          JOptionPane.showMessageDialog(relAlg, bundle.getString("file.error.json"), 
                                        bundle.getString("file.error"), 
                                        JOptionPane.ERROR_MESSAGE);
        }
      }
    }
  }
  
  
  private String getDialogFileName() {
    // Dialogs show a localized placeholder for a document that has never been saved.
    return file != null? file.getName() : bundle.getString("file.untitled");
  }
  
  
  String getTitleFileName() {
    // Returns null for an untitled document so the caller picks its own title; the asterisk marks
    // unsaved changes, e.g. "q.json*".
    return file != null? file.getName() + (changed ? "*" : "") : null;
  }

  
  private static class Filter extends FileFilter {

    public String getDescription() {
      return Resources.getBundle().getString("filefilter");
    }


    public boolean accept(File file) {
      // Directories are accepted so the user can still browse folders in the chooser.
      if (file.isDirectory()) return true;
      String fileName = file.getName();
      int i = fileName.lastIndexOf('.');
      // The text after the last dot must equal "json" ignoring case: "a.JSON" passes, while a bare
      // "json" with no dot fails.
      return i != -1 && fileName.substring(i + 1).equalsIgnoreCase("json");
    }

  }


  /**
   * Starts false so a fresh, empty session closes without a save prompt.
   */
  private boolean changed = false;
  private File file;
  private final JFileChooser fileChooser;
  private final RelAlg relAlg;
  private final Action saveAction;
  private final Action saveAsAction;
  private final Action newAction;
  private final Action openAction;
  private final EnhancedResourceBundle bundle;

}
