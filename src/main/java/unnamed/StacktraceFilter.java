/*
 * Accepts only file names ending in ".stacktrace", the suffix CrashReporter writes.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

final class StacktraceFilter implements FilenameFilter {
	@Override
	public final boolean accept(File dir, String name) {
		return name.endsWith(".stacktrace");
	}
}
