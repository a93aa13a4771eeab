/*
 * Records crashes as stack-trace files. logCrash renders a throwable's trace to a string and
 * writes it, after the device and app info lines from CrashLogConfig, into a randomly numbered
 * file in the log directory. It then optionally hands the crash to the handler that was installed
 * before this one. As the uncaught-exception handler it always passes crashes on, while
 * reportCrash logs a caught throwable through the installed reporter without passing it on.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Random;

/**
 * Writes the stack traces of uncaught exceptions to ".stacktrace" files in the log directory.
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    /**
     * Handler replaced by this one; when it is null, crashes stop after logging.
     */
    private Thread.UncaughtExceptionHandler previousHandler;
    
    public CrashReporter(Thread.UncaughtExceptionHandler handler) {
        previousHandler = handler;
    }
    
    @Override
    public final void uncaughtException(Thread thread, Throwable exception) {
        logCrash(thread, exception, true);
    }
    
    public final void logCrash(Thread thread, Throwable exception, boolean passToPrevious) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter wrappedWriter = new PrintWriter(stringWriter);
        exception.printStackTrace(wrappedWriter);
        try {
            Random generator = new Random();
            // nextInt(99999) yields 0 to 99998, so a name looks like prefix-4217.stacktrace.
            int randomNumber = generator.nextInt(99999);
            String fileName = CrashLogConfig.filePrefix + "-" + Integer.toString(randomNumber);
            BufferedWriter output = new BufferedWriter(new FileWriter(CrashLogConfig.logDirectory + "/" 
                                                                      + fileName + ".stacktrace"));
            output.write(CrashLogConfig.deviceInfo + "\n");
            output.write(CrashLogConfig.appInfo + "\n");
            output.write(stringWriter.toString());
            output.flush();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (passToPrevious && (previousHandler != null)) {
            previousHandler.uncaughtException(thread, exception);
        }
    }
    
    public static void reportCrash(Throwable throwable) {
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // If the default handler is a CrashLogger, its defaultHandler field is checked instead, so
        // a reporter held inside one is still found.
        if ((defaultHandler != null) && (defaultHandler instanceof CrashLogger)) {
            defaultHandler = ((CrashLogger)defaultHandler).defaultHandler;
        }
        
        if ((defaultHandler != null) && (defaultHandler instanceof CrashReporter)) {
            CrashReporter reporter = (CrashReporter)defaultHandler;
            reporter.logCrash(Thread.currentThread(), throwable, false);
        }
    }
}
