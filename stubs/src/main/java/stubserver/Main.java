// Host entry point: runs a StubServer in the current (or given) folder and reads actions from stdin, one a line.
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : ".");
        StubServer server = new StubServer(root, System.out);
        server.loadPlugins();
        server.enablePlugins();
        server.print("Server started. Type actions, one a line (stop to quit).");
        boolean echo = System.console() == null; // piped input: show each action in the output
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.isStopped() && (line = in.readLine()) != null) {
            if (echo && !line.isBlank()) server.print("> " + line.trim());
            server.run(line);
        }
        server.stop();
    }
}
