/*
 * Callback that receives the finished NotifyingThread, called on that thread after doRun.
 */
package pr.paytech.paypocket.android.clases.dataComm;

public interface ThreadFinishedListener
{
  void notifyOfThreadFinished(Thread thread);
}
