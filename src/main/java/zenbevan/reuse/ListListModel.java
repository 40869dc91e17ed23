/*
 * Keeps the elements in an ArrayList and reports each change to it as one ListDataEvent to every
 * registered listener. AbstractList builds the rest of the List API on get, size, set, add and
 * remove, so add(E), addAll and iterator removal go through these overrides and fire events too.
 * The ListModel methods read the same list, so a JList sees exactly what the List holds.
 */
package zenbevan.reuse;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A <code>List</code> that is also a <code>ListModel</code>: every change of the list is
 * reported to the <code>ListDataListener</code>s, so the <code>JList</code>s showing it
 * are updated.
 *
 * @param <E> the type of the elements
 */
public class ListListModel<E> extends AbstractList<E> implements ListModel<E> {

  private final List<E> elements = new ArrayList<E>();
  private final EventListenerList listeners = new EventListenerList();

  public E get(int index) {
    return elements.get(index);
  }

  public int size() {
    return elements.size();
  }

  /**
   * Replacing an element is not a structural change, so modCount stays as it is and listeners get
   * CONTENTS_CHANGED for that single index.
   */
  public E set(int index, E element) {
    E old = elements.set(index, element);
    fire(ListDataEvent.CONTENTS_CHANGED, index, index);
    return old;
  }

  public void add(int index, E element) {
    elements.add(index, element);
    modCount++;
    fire(ListDataEvent.INTERVAL_ADDED, index, index);
  }

  public E remove(int index) {
    E old = elements.remove(index);
    modCount++;
    fire(ListDataEvent.INTERVAL_REMOVED, index, index);
    return old;
  }

  /**
   * The size check skips the event on an empty list, where the interval would run from 0 to -1;
   * clearing three elements fires one INTERVAL_REMOVED for 0 to 2.
   */
  public void clear() {
    int size = elements.size();
    if (size > 0) {
      elements.clear();
      modCount++;
      fire(ListDataEvent.INTERVAL_REMOVED, 0, size - 1);
    }
  }

  // ListModel implementation

  public int getSize() {
    return size();
  }

  public E getElementAt(int index) {
    return get(index);
  }

  public void addListDataListener(ListDataListener l) {
    listeners.add(ListDataListener.class, l);
  }

  public void removeListDataListener(ListDataListener l) {
    listeners.remove(ListDataListener.class, l);
  }

  /**
   * One event object is shared by all listeners, and the type picks the listener method;
   * CONTENTS_CHANGED and any other type go to contentsChanged.
   */
  private void fire(int type, int index0, int index1) {
    ListDataEvent e = new ListDataEvent(this, type, index0, index1);
    for (ListDataListener l : listeners.getListeners(ListDataListener.class)) {
      switch (type) {
        case ListDataEvent.INTERVAL_ADDED: l.intervalAdded(e); break;
        case ListDataEvent.INTERVAL_REMOVED: l.intervalRemoved(e); break;
        default: l.contentsChanged(e);
      }
    }
  }
}
