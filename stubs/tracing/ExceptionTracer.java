package tracing;

/**
 * Stand-in for the throw-site hook the exporter was built with (tracing.ExceptionTracer, from a
 * layer of call-site hooks that is not to be had): ActivityExporter hands it an exception just
 * before it throws it. As with the plain platform, nothing is recorded; the exception is then
 * thrown as it is.
 */
public final class ExceptionTracer {
	private ExceptionTracer() {
	}

	/** Called just before an InterruptedException is thrown. */
	public static void record(Throwable t) {
	}
}
