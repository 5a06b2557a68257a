package t.hirata.tabilog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** Starts the replacement web service (stubs/server) once for this test JVM; it ends with the JVM. */
final class StubServer {
	private static Process process;

	static synchronized void start() throws Exception {
		if (process != null) {
			return;
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		process = new ProcessBuilder(java, "stubs/server/TabilogServer.java", System.getProperty("stub.keystore"), "changeit")
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		while ((line = out.readLine()) != null && !line.equals("ready")) {
			System.out.println(line);
		}
		if (line == null) {
			throw new IllegalStateException("the replacement web service did not start");
		}
	}

	private StubServer() {
	}
}
