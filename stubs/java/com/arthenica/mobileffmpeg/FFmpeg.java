// Stands in for mobile-ffmpeg's FFmpeg (com.arthenica.mobileffmpeg): hands the command to the
// system's ffmpeg binary and returns its exit code (255 when interrupted, as a cancel).
package com.arthenica.mobileffmpeg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    public static int execute(String command) {
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        args.addAll(Arrays.asList(command.trim().split("\\s+")));
        try {
            Process process = new ProcessBuilder(args).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            process.getOutputStream().close();
            return process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 255;
        } catch (IOException e) {
            return 1;
        }
    }
}
