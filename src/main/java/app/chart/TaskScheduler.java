/*
 * Owns the one-second tick that drives CollectorTask. start creates a single-thread scheduled
 * executor running a kind-0 CollectorTask with a fixed delay, and that task forwards each tick to
 * the handler set here. The listener and handler are set and read under a shared lock, and the
 * mode is fixed for the scheduler's lifetime and chooses which branch each tick runs.
 */
package app.chart;

import android.os.Handler;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.log.CrashReporter;

public final class TaskScheduler {
  public final Object lock;
  
  public final int mode;
  
  public ScheduledExecutorService executor;

  public ScheduledFuture future;

  public Handler handler = null;

  /**
   * Volatile so a stop on one thread is seen by start on another. start checks it without the
   * lock.
   */
  public volatile boolean running = false;

  public volatile TickListener service;

  public TaskScheduler(int mode) {
    this.lock = new Object();
    this.mode = mode;
  }

  public final void setService(TickListener listener) {
    synchronized (this.lock) {
      this.service = listener;
      return;
    } 
  }

  public final void setHandler(Handler handler) {
    synchronized (this.lock) {
      this.handler = handler;
      return;
    } 
  }

  /**
   * A repeated start while running is ignored. After stop, a fresh executor is created. The first
   * tick fires immediately, and each later one 1000 ms after the previous run ends.
   */
  public final void start() {
    if (this.running)
      return; 
    this.running = true;
    this.executor = Executors.newSingleThreadScheduledExecutor();
    this.future = this.executor.scheduleWithFixedDelay(new CollectorTask(this, 0), 0L, 1000L, TimeUnit.MILLISECONDS);
  }

  public final void stop() {
    this.running = false;
    synchronized (this.lock) {
      if (this.future != null) {
        // Cancelling with interrupt set stops waiting for the next run; shutdown then lets the
        // executor thread end. The executor is nulled even if shutdown throws.
        this.future.cancel(true);
        this.future = null;
      } 
      if (this.executor != null)
        try {
          this.executor.shutdown();
        } catch (Exception exception) {
          CrashReporter.report(exception);
          Log.e("a0", "Error shutting down executor", exception);
        } finally {
          this.executor = null;
        }  
      return;
    } 
  }
}
