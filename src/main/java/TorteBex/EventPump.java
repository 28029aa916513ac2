/*
 * Pumps pending AWT events on behalf of an EventHost. The first call that finds a system event
 * queue only sets up. In mode 1 it uses that queue directly; otherwise it may push a
 * PumpEventQueue onto it. Later calls do the dispatching. The static fields hold this setup for
 * every caller, and exceptions from the toolkit or from dispatching are swallowed.
 */
package TorteBex;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Toolkit;

class EventPump {
   public static EventQueue          eventQueue   = null;
   public static Thread              dispatchThread = null;
   /**
    * Read once when the class loads, and every branch below depends on it.
    */
   public static int                 eventMode    = EventHost.getPumpMode();
   private static final AWTEvent     wakeupEvent  = new WakeupEvent();

   public static void pumpEvents(EventHost host) {
      if (eventQueue == null) {
         EventQueue queue = null;
         try {
            queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
         }
         catch (Throwable e) {}

         // Without a system queue the host is told to stop pumping, and eventQueue stays null.
         if (queue == null)
            host.setPumpEnabled(false);
         else {
            // mode 1 dispatches straight from the system queue
            if (eventMode == 1)
               eventQueue = queue;
            else {
               if (EventQueue.isDispatchThread()) dispatchThread = Thread.currentThread();

               // If none of these hold, nothing is pushed and eventQueue stays null, so the next
               // call runs setup again.
               if (host.isPumpRequested() || dispatchThread != null || EventQueue.isDispatchThread()) {
                  eventQueue = new PumpEventQueue();
                  queue.push(eventQueue);
               }
            }
         }
      }
      else if (eventMode == 1) {
         // Mode 1 handles at most one event per call and sends it to its source Component or
         // MenuComponent; an event whose source is of any other type is dropped.
         if (eventQueue.peekEvent() == null) return;
         try {
            AWTEvent event = eventQueue.getNextEvent();
            Object source = event.getSource();
            if (source instanceof Component)
               ((Component) source).dispatchEvent(event);
            else if (source instanceof MenuComponent)
               ((MenuComponent) source).dispatchEvent(event);
         }
         catch (Throwable e) {}
         finally {
            // Runs even when dispatching throws or the event is dropped, so the host is told about
            // every event taken from the queue.
            host.onEventDispatched();
         }
         return;
      }
      else if ((dispatchThread != null) || EventQueue.isDispatchThread()) {
         try {
            // Drains everything pending through the pushed queue; when nothing is pending, a
            // wakeup event is posted instead.
            if (eventQueue.peekEvent() != null) {
               while (eventQueue.peekEvent() != null)
                  ((PumpEventQueue)eventQueue).dispatchEvent(eventQueue.getNextEvent());
            }
            else
               eventQueue.postEvent(wakeupEvent);
         }
         catch (Throwable e) {}
      }
   }
}
