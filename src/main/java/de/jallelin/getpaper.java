/*
 * Downloads the newest Paper server build for a given Minecraft version into the folder that holds
 * this program's jar, then prepares that folder to run it. main asks the builds endpoint for the
 * version, parses the JSON reply with Gson and picks the largest build number. That number goes
 * into the download URL. It then streams the jar to paper.jar and writes eula.txt. When the second
 * and third arguments are "true", it also writes start.bat and launches it. An I/O or URI failure
 * stops the remaining steps and prints the usage line.
 */
package de.jallelin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class getpaper {

    /**
     * Shared output sink for status and usage messages; reassigning it redirects them all.
     */
    public static PrintStream out = System.out;

    public static void main(String[] args) {
        String errormsg = "java -jar <filename.jar> <MC version> <create start.bat (bool)> <run start.bat (bool)>";
        // The arguments are the version, the create-script flag and the run flag; each flag counts
        // as set only when it is exactly "true".
        if (args.length == 3) {
            try {
                // The papermc.api system property can replace the API base URL, for example to
                // point at a mirror.
                String api = System.getProperty("papermc.api", "https://api.papermc.io");
                URL buildsurl = new URL(api + "/v2/projects/paper/versions/" + args[0] + "/builds");
                StringBuilder result = new StringBuilder();
                HttpURLConnection conn = (HttpURLConnection) buildsurl.openConnection();
                conn.setRequestMethod("GET");
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                }
                Gson gson = new Gson();
                JsonObject json = gson.fromJson(result.toString(), JsonObject.class);
                JsonArray builds = json.get("builds").getAsJsonArray();
                // pick the highest build number for this version
                int max = 0;
                for (JsonElement element : builds) {
                    // With builds 100, 120 and 118, max ends at 120; an empty array leaves it at
                    // 0.
                    if (element.getAsJsonObject().get("build").getAsInt() >= max) {
                        max = element.getAsJsonObject().get("build").getAsInt();
                    }
                }

                URL downlaod = new URL(api + "/v2/projects/paper/versions/" + args[0] + "/builds/" + max + "/downloads/paper-" + args[0] + "-" + max + ".jar");
                // toURI can throw URISyntaxException, which is caught below; every output file
                // goes beside this jar.
                File jar = new File(getpaper.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                File file = new File(jar.getAbsoluteFile().getParentFile().getAbsolutePath() + "/paper.jar");
                if (!file.exists()) {
                    FileUtils.touch(file);
                }
                try (
                        BufferedInputStream in = new BufferedInputStream(downlaod.openStream());
                        FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    byte dataBuffer[] = new byte[1024];
                    int bytesRead;
                    // read returns -1 at end of stream; writing only bytesRead bytes keeps a short
                    // final chunk from adding stale buffer bytes.
                    while ((bytesRead = in.read(dataBuffer, 0, dataBuffer.length)) != -1) {
                        fileOutputStream.write(dataBuffer, 0, bytesRead);
                    }
                } catch (IOException e) {
                    throw e;
                }

                File txt = new File(jar.getAbsoluteFile().getParentFile().getAbsolutePath() + "/eula.txt");
                if (!txt.exists()) {
                    FileUtils.touch(txt);
                }
                String eulaContent = "eula=true";
                // FileWriter truncates, so the file ends up holding exactly eula=true.
                BufferedWriter writer = new BufferedWriter(new FileWriter(txt));
                writer.write(eulaContent);
                writer.close();

                if (args[1].equals("true")) {
                    File bat = new File(jar.getAbsoluteFile().getParentFile().getAbsolutePath() + "/start.txt");
                    if (!bat.exists()) {
                        FileUtils.touch(bat);
                    }
                    String batContent = "java -jar paper.jar\nexit";
                    BufferedWriter writer2 = new BufferedWriter(new FileWriter(bat));
                    writer2.write(batContent);
                    writer2.close();
                    // The script is first written as start.txt and then renamed to start.bat.
                    bat.renameTo(new File(jar.getAbsoluteFile().getParentFile().getAbsolutePath() + "/start.bat"));
                }

                out.println("Finished!");
                if (args[2].equals("true")) {
                    out.println("Starting the server!");
                    // start treats its first quoted argument as the window title, so the empty ""
                    // lets start.bat be taken as the command.
                    Runtime.getRuntime().exec("cmd /c start \"\" start.bat");
                }
            } catch (IOException | URISyntaxException e) {
                // A failed request, download or write lands here; files written before the failure
                // remain.
                e.printStackTrace();
                out.println(errormsg);
            }
        } else {
            out.println(errormsg);
        }
    }
}
