/*
 * Static front end for DownloadService. Each call that reaches a task checks that the static
 * service is set, takes serviceLock, looks up the slot's task with getTask and acts on it. The
 * int-returning methods return a negative code when the service is missing. The no-argument
 * variants use the service's currentType, which only ever names the other slot, or 0 when no
 * service is set, which also maps to the other slot. Both static fields must be assigned before
 * first use.
 */
package jp.co.seldevex.eps.ebook_app.service;

import android.content.Context;

import unnamed.CipherLock;
import unnamed.DownloadContentInfo;

public abstract class DownloadServiceFacade {
   public static DownloadService service;
   public static CipherLock serviceLock;

   /**
    * Passes the given item to the task of the current type.
    *
    * @param listener item
    */
   public static void attachListener(DownloadContentInfo listener) {
      DownloadService downloadService = service;
      int type;
      if (downloadService != null) {
         type = downloadService.currentType;
      } else {
         type = 0;
      }

      attachListenerToType(listener, type);
   }

   public static int attachListenerToType(DownloadContentInfo listener, int type) {
      if (service == null) {
         // Without a service nothing is queued. With an empty slot the item is dropped, and 0 is
         // still returned.
         return -1873737983;
      }
      serviceLock.lock();
      DownloadControl task = service.getTask(type);
      if (task != null) {
         task.enqueue(listener);
      }
      int result = 0;
      serviceLock.unlock();
      return result;
   }

   /**
    * Stop current background task.
    */
   public static void stopCurrentTask() {
      DownloadService downloadService = service;
      int type;
      if (downloadService != null) {
         type = downloadService.currentType;
      } else {
         type = 0;
      }

      stopTaskOfType(type);
   }

   /**
    * Stop a background task associated the specific type.
    *
    * @param type task type
    */
   public static int stopTaskOfType(int type) {
      if (service == null) {
         return -1873738239;
      }
      serviceLock.lock();
      DownloadService downloadService = service;
      int result = 0;
      // For a main type, the running flag is cleared and the notification updated before the task
      // is looked up. The foreground state therefore changes even when the slot is empty.
      if (DownloadService.isMainTaskType(type)) {
         downloadService.mainTaskRunning = false;
         downloadService.updateForeground();
      }
      DownloadControl task = downloadService.getTask(type);
      if (task == null) {
         // An empty slot gives the same error code that startDownload returns for an unknown type.
         result = -1873673727;
      } else {
         task.stop();
      }
      serviceLock.unlock();
      return result;
   }

   public static boolean isCurrentTaskRunning() {
      DownloadService downloadService = service;
      int type;
      if (downloadService != null) {
         type = downloadService.currentType;
      } else {
         type = 0;
      }

      return isTaskRunning(type);
   }

   public static boolean isTaskRunning(int type) {
      // Returns false when there is no service or the slot is empty; otherwise it returns the
      // task's own isRunning result.
      boolean running = false;
      if (service == null) {
         return false;
      }
      serviceLock.lock();
      DownloadControl task = service.getTask(type);
      if (task != null) {
         running = task.isRunning();
      }
      serviceLock.unlock();
      return running;
   }

   public static int startTask(int type, Context context) {
      if (service == null) {
         return -1873739007;
      }
      serviceLock.lock();
      int result;
      try {
         // Both branches pass the same value, and a null context makes startDownload use the
         // application context for type 512. The finally block releases the lock even if
         // startDownload throws.
         result = context != null ? service.startDownload(type, context) : service.startDownload(type, null);
      } finally {
         serviceLock.unlock();
      }
      return result;
   }

   /** Makes the task of the type (the same as startTask(type, context)). */
   public static int prepareTask(int type, Context context) {
      return startTask(type, context);
   }

   /** Starts the next queued item of the current task (the same as getCurrentTaskStatus). */
   public static void startTask() {
      getCurrentTaskStatus();
   }

   /**
    * Like startTask(), this only calls getCurrentTaskStatus, which starts the next item of the
    * other slot's task.
    */
   public static void runTask() {
      getCurrentTaskStatus();
   }

   public static void attachDownloadListener(BaseDownloadTask.DownloadListener listener) {
      DownloadService downloadService = service;
      int type;
      if (downloadService != null) {
         type = downloadService.currentType;
      } else {
         type = 0;
      }

      attachDownloadListenerToType(listener, type);
   }

   public static int attachDownloadListenerToType(BaseDownloadTask.DownloadListener listener, int type) {
      if (service == null) {
         return -1873737983;
      }
      serviceLock.lock();
      // The slot's task must be a BaseDownloadTask, because the listener is set by casting to that
      // type and assigning its field.
      DownloadControl task = service.getTask(type);
      if (task != null) {
         ((BaseDownloadTask) task).listener = listener;
      }
      int result = 0;
      serviceLock.unlock();
      return result;
   }

   public static void getCurrentTaskStatus() {
      DownloadService downloadService = service;
      int type;
      if (downloadService != null) {
         type = downloadService.currentType;
      } else {
         type = 0;
      }

      getTaskStatus(type);
   }

   public static int getTaskStatus(int type) {
      if (service == null) {
         return -1873738751;
      }
      serviceLock.lock();
      DownloadControl task = service.getTask(type);
      // Calls startNext on the slot's task and returns its result; an empty slot gives a negative
      // error code.
      int result = task == null ? -1873673727 : task.startNext();
      serviceLock.unlock();
      return result;
   }
}
