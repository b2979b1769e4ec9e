/*
 * Thread base whose final run calls the subclass's doRun and then, even if doRun throws, notifies
 * every registered listener on the worker thread itself. The copy-on-write set ignores duplicate
 * listeners and lets listeners be added or removed while a notification is running.
 */
package pr.paytech.paypocket.android.clases.dataComm;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class NotifyingThread extends Thread
{
  private final Set<ThreadFinishedListener> listeners = new CopyOnWriteArraySet<ThreadFinishedListener>();
  public final void addListener(final ThreadFinishedListener listener) {
    listeners.add(listener);
  }
  public final void removeListener(final ThreadFinishedListener listener) {
    listeners.remove(listener);
  }
  private final void notifyListeners() {
    for (ThreadFinishedListener listener : listeners) {
      listener.notifyOfThreadFinished(this);
    }
  }
   
  @Override
  public final void run() {
    try {
      doRun();
    } finally {
      notifyListeners();
    }
  }
  /**
   * Subclasses put their work here, because run is final.
   */
  public abstract void doRun();
}
