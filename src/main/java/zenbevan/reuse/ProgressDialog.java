package zenbevan.reuse;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;

import javax.swing.BoundedRangeModel;
import javax.swing.JProgressBar;

/**
 * A dialog showing the progress of an operation that runs on another thread, with a
 * button that cancels it. The operation polls <code>isCanceled()</code> and calls
 * <code>cancel()</code> when it ends.
 */
public final class ProgressDialog extends JonDialog {

  private final JProgressBar progressBar = new JProgressBar() {
    // an empty range, while the size is still unknown, is no progress rather than NaN
    public double getPercentComplete() {
      return getMaximum() > getMinimum() ? super.getPercentComplete() : 0;
    }
  };

  /** True once the user pressed the cancel button or closed the dialog */
  private volatile boolean canceled;

  /** True once the operation ended, possibly before the dialog was shown */
  private volatile boolean ended;

  /**
   * Creates the dialog.
   *
   * @param parent a component in the parent window of the dialog
   * @param cancelText the text of the cancel button
   */
  public ProgressDialog(Component parent, String cancelText) {
    super(parent);
    progressBar.setStringPainted(true);
    progressBar.setPreferredSize(new Dimension(300, progressBar.getPreferredSize().height));
    setContent(progressBar);
    addButton(cancelText);
  }

  /**
   * Shows the progress of the given model. It returns at once: the dialog is shown later on
   * the event dispatch thread, unless the operation has ended by then.
   *
   * @param model the progress of the operation
   */
  public void start(BoundedRangeModel model) {
    canceled = false;
    ended = false;
    progressBar.setModel(model);
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        if (!ended) {
          pack();
          setLocationRelativeTo(getParent());
          setVisible(true);
        }
      }
    });
  }

  /**
   * Closes the dialog, from any thread, when the operation has ended.
   */
  public void cancel() {
    ended = true;
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        setVisible(false);
      }
    });
  }

  /**
   * @return true if the user pressed the cancel button or closed the dialog
   */
  public boolean isCanceled() {
    return canceled;
  }

  protected void close(int index) {
    canceled = true;
    super.close(index);
  }
}
