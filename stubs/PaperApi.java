// Working replacement of the PaperMC downloads API (https://api.papermc.io) for getpaper, on localhost:
// it answers the builds and download calls from the files paper-<version>-<build>.jar in a folder.
// Run: java stubs/PaperApi.java <folder> <port> (port 0 takes a free one); it prints its base address.

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaperApi {

    public static void main(String[] args) throws Exception {
        File folder = new File(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[1])), 0);
        server.createContext("/v2/projects/paper/versions/", exchange -> {
            // "", v2, projects, paper, versions, <version>, builds[, <build>, downloads, <file>]
            String[] path = exchange.getRequestURI().getPath().split("/");
            byte[] body = null;
            if (path.length == 7 && path[6].equals("builds")) {
                Pattern name = Pattern.compile("paper-" + Pattern.quote(path[5]) + "-(\\d+)\\.jar");
                StringBuilder builds = new StringBuilder();
                for (String file : folder.list()) {
                    Matcher matcher = name.matcher(file);
                    if (matcher.matches()) {
                        // Each build here carries only its number; the PaperMC API also gives
                        // fields such as time, channel and downloads.
                        builds.append(builds.length() == 0 ? "" : ",").append("{\"build\":" + matcher.group(1) + "}");
                    }
                }
                if (builds.length() > 0) {
                    body = ("{\"builds\":[" + builds + "]}").getBytes();
                }
            } else if (path.length == 10 && path[6].equals("builds") && path[8].equals("downloads")
                    && path[9].equals("paper-" + path[5] + "-" + path[7] + ".jar") && new File(folder, path[9]).isFile()) {
                body = Files.readAllBytes(new File(folder, path[9]).toPath());
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        System.out.println("http://localhost:" + server.getAddress().getPort());
    }
}
