/*
 * Stand-in for the hospital's PACS: Debian dcmtk's dcmqrscp on 127.0.0.1:11112 (AE title PACS),
 * configured from stubs/pacs/dcmqrscp.cfg, holding the sample studies of SampleDicom. Started by
 * the tests that need it and by the start example; it stops with the JVM.
 */
package com.dalvovik.stubs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Pacs {
    public static final String AE = "PACS";
    public static final int PORT = 11112;
    private static Process process;

    public static synchronized void start() throws Exception {
        if (process != null && process.isAlive()) return;
        File db = new File("target/pacs-db");
        if (!new File(db, "index.dat").exists()) {
            db.mkdirs();
            List<String> command = new ArrayList<>(List.of("dcmqridx", db.getPath()));
            for (String set : new String[]{"CT", "MF", "ECG"}) {
                for (SampleDicom.Item item : SampleDicom.items(set)) {
                    command.add(new File(new File(SampleDicom.make(), set), item.file).getPath());
                }
            }
            if (ShadowDicomFile.run(command) == null) throw new IllegalStateException("dcmqridx failed");
        }
        process = new ProcessBuilder("dcmqrscp", "-c", HospitalServer.stubsDir() + "/pacs/dcmqrscp.cfg",
                String.valueOf(PORT)).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
        for (int i = 0; i < 100; i++) {
            if (ShadowDicomFile.run("echoscu", "-aec", AE, "127.0.0.1", String.valueOf(PORT)) != null) return;
            Thread.sleep(100);
        }
        throw new IllegalStateException("dcmqrscp did not start");
    }
}
