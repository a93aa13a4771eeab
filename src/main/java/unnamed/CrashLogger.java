/*
 * Installs itself as the process-wide default uncaught-exception handler on construction and keeps
 * the previous handler to chain to. On a crash it renders the stack trace to text. If the trace
 * mentions Main4, StartActivity or ActivitiesView, it also writes the trace to the log file and
 * marks the process to exit. The previous handler then runs if one exists, and the exit follows
 * only in the marked case.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashLogger implements Thread.UncaughtExceptionHandler {
  private File logFile;
  public Thread.UncaughtExceptionHandler defaultHandler;

  public CrashLogger(File logFile) {
    this.logFile = logFile;
    // Captured before the replacement so the earlier handler still receives each crash.
    this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable throwable) {
    PrintWriter writer = null;
    boolean exitAfter = false;

    try {
      StringWriter traceBuffer = new StringWriter();
      writer = new PrintWriter(traceBuffer);
      throwable.printStackTrace(writer);
      String trace = traceBuffer.getBuffer().toString();
      // crashes from the main screens are written to the log file and end the process
      if(trace.contains("Main4") || trace.contains("StartActivity") || trace.contains("ActivitiesView")) {
        exitAfter = true;
        // FileWriter without append truncates the file, so it holds only the latest matching
        // crash.
        writer = new PrintWriter(new BufferedWriter(new FileWriter(this.logFile)));
        throwable.printStackTrace(writer);
      }
    } catch (Exception ignored) {
      // the crash is still handed on below
    } finally {
      if(writer != null) {
        writer.close();
      }

    }

    if(this.defaultHandler != null) {
      this.defaultHandler.uncaughtException(thread, throwable);
    }

    if(exitAfter) {
      // Reached only after the chained handler returns, and only for the marked screens.
      System.exit(1);
    }

  }
}
