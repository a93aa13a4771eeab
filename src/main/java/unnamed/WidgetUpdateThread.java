/*
 * A named thread whose run calls CrashReporter2.sendPending once started.
 */
package unnamed;

final class WidgetUpdateThread extends Thread {

    WidgetUpdateThread(String name) {
        super(name);
    }

    @Override
    public final void run() {
        CrashReporter2.sendPending();
    }

}
