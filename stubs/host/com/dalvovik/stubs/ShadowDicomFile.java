/*
 * Stand-in for the DICOM native library (libeRadMicroImage on Dcmtk, with iconv and xml2) behind
 * dicomview.DicomFile, which can't be had here. A Robolectric shadow of DicomFile (registered in
 * src/test/resources/robolectric.properties) that hands each native method the app calls to
 * Debian's dcmtk tools: dcmdump for tags, pixel values and waveforms, dcmj2pnm for the windowed
 * JPEG and the frames, and echoscu, findscu, movescu and storescp for the PACS network.
 */
package com.dalvovik.stubs;

import com.dalvovik.eradmicroimage.dicomview.DicomFile;
import com.dalvovik.eradmicroimage.dicomview.ECGChannel;
import com.dalvovik.eradmicroimage.dicomview.FindPatInfo;
import com.dalvovik.eradmicroimage.dicomview.ImagePatInfo;
import com.dalvovik.eradmicroimage.dicomview.SliceStruct;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(value = DicomFile.class, isInAndroidSdk = false)
public class ShadowDicomFile {
    private static String outputDirMove = "";
    private static String outputDirFind = "";
    private static boolean studyRoot = true;
    private static Process storeScp;
    private static File storeScpDir;

    private int frames = 0;
    private int[] values = new int[0];

    /** The natives need no loading here. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    // ------------------------------------------------------------------ tools

    /** Runs a dcmtk tool; its output, or null when it failed. */
    static String run(List<String> command) {
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return p.waitFor() == 0 ? out : null;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    public static String run(String... command) {
        return run(List.of(command));
    }

    private static final Pattern LINE = Pattern.compile("^(\\s*)\\(([0-9a-f]{4}),([0-9a-f]{4})\\) (\\w\\w) (.*?)\\s+#\\s*\\d+,");

    /** One dumped element: its depth, tag, VR and value. */
    static class Element {
        final int depth;
        final String tag;
        final String vr;
        final String value;

        Element(int depth, String tag, String vr, String value) {
            this.depth = depth;
            this.tag = tag;
            this.vr = vr;
            this.value = value;
        }
    }

    static List<Element> dump(String path, boolean all) {
        List<Element> list = new ArrayList<>();
        String out = all ? run("dcmdump", "-q", "+L", path) : run("dcmdump", "-q", path);
        if (out == null) return list;
        for (String line : out.split("\n")) {
            Matcher m = LINE.matcher(line);
            if (!m.find()) continue;
            String v = m.group(5).trim();
            if (v.startsWith("[") && v.endsWith("]")) v = v.substring(1, v.length() - 1);
            else if (v.startsWith("(no value")) v = "";
            else if (v.startsWith("=")) v = v.substring(1);
            list.add(new Element(m.group(1).length() / 2, m.group(2) + "," + m.group(3), m.group(4), v));
        }
        return list;
    }

    /** The data set's top-level elements by tag. */
    static Map<String, String> tags(String path) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Element e : dump(path, false)) {
            if (e.depth == 0 && !map.containsKey(e.tag)) map.put(e.tag, e.value);
        }
        return map;
    }

    private static double number(Map<String, String> t, String tag, int index, double dflt) {
        try {
            return Double.parseDouble(t.get(tag).split("\\\\")[index].trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    // ------------------------------------------------------------------ images

    @Implementation
    protected String RegisterCodecs() {
        return "ok";
    }

    /**
     * Decodes the file to a JPEG at jpgPath with the window applied (the info's level and width
     * with their offsets, or the file's own window when the width is not set) and fills the info.
     */
    @Implementation
    protected String Open(String pathName, String jpgPath, ImagePatInfo info) {
        Map<String, String> t = tags(pathName);
        if (!t.containsKey("7fe0,0010")) {
            frames = 0;
            return "";
        }
        if (info == null) info = new ImagePatInfo();
        info.m_strPatID = t.get("0010,0020");
        info.m_strPatName = t.get("0010,0010");
        info.m_strSeriesNum = t.get("0020,0011");
        info.m_strImageNum = t.get("0020,0013");
        info.m_strSex = t.get("0010,0040");
        info.m_strAge = t.get("0010,1010");
        info.m_strInstitution = t.get("0008,0080");
        info.m_strModality = t.get("0008,0060");
        info.m_strPatientPos = t.get("0018,5100");
        info.m_nRows = (int) number(t, "0028,0010", 0, 0);
        info.m_nCols = (int) number(t, "0028,0011", 0, 0);
        info.m_nBitsCount = (int) number(t, "0028,0100", 0, 16);
        info.m_fPixelSpacingY = (float) number(t, "0028,0030", 0, 1);
        info.m_fPixelSpacingX = (float) number(t, "0028,0030", 1, 1);
        info.m_fRescaleIntercept = (float) number(t, "0028,1052", 0, 0);
        info.m_fRescaleSlope = (float) number(t, "0028,1053", 0, 1);
        frames = (int) number(t, "0028,0008", 0, 1);
        readValues(pathName, info);
        if (info.m_nWidth <= 0) {
            if (t.containsKey("0028,1051")) {
                info.m_nLevel = (int) number(t, "0028,1050", 0, 0);
                info.m_nWidth = (int) number(t, "0028,1051", 0, 1);
            } else {
                int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
                for (int v : values) {
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
                info.m_nLevel = (min + max) / 2;
                info.m_nWidth = Math.max(1, max - min);
            }
        }
        int level = info.m_nLevel + info.m_nLevelOffset;
        int width = Math.max(1, info.m_nWidth + info.m_nWidthOffset);
        String out = run("dcmj2pnm", "+oj", "+Ww", String.valueOf(level), String.valueOf(width), pathName, jpgPath);
        return out == null ? "" : jpgPath;
    }

    /** The modality values (stored value times slope plus intercept) of the first frame. */
    private void readValues(String pathName, ImagePatInfo info) {
        try {
            File dir = Files.createTempDirectory("pix").toFile();
            run("dcmdump", "-q", "+W", dir.getPath(), pathName);
            File[] raw = dir.listFiles();
            if (raw == null || raw.length == 0) return;
            byte[] bytes = Files.readAllBytes(raw[0].toPath());
            for (File f : raw) f.delete();
            dir.delete();
            int count = Math.min(info.m_nRows * info.m_nCols, bytes.length / (info.m_nBitsCount > 8 ? 2 : 1));
            values = new int[count];
            ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < count; i++) {
                int stored = info.m_nBitsCount > 8 ? (buffer.getShort(2 * i) & 0xffff) : (bytes[i] & 0xff);
                values[i] = Math.round(stored * info.m_fRescaleSlope + info.m_fRescaleIntercept);
            }
        } catch (IOException e) {
            values = new int[0];
        }
    }

    @Implementation
    protected int GetPixValue(long nIndex) {
        return nIndex >= 0 && nIndex < values.length ? values[(int) nIndex] : 0;
    }

    @Implementation
    protected int GetFramesCount() {
        return frames;
    }

    /** Writes each frame of a multi-frame object as dir/0.jpg, dir/1.jpg, ... */
    @Implementation
    protected String OpenMFrames(String pathName, String dir) {
        Map<String, String> t = tags(pathName);
        frames = (int) number(t, "0028,0008", 0, 1);
        File tmp = new File(dir, "frame");
        String out = run("dcmj2pnm", "+oj", "+Wm", "+Fa", pathName, tmp.getPath());
        if (out == null) return "";
        for (int i = 0; i < frames; i++) {
            File from = new File(dir, "frame." + i + ".jpg");
            if (frames == 1 && !from.exists()) from = tmp;
            from.renameTo(new File(dir, i + ".jpg"));
        }
        return String.valueOf(frames);
    }

    @Implementation
    protected String SliceTag(String pathName, SliceStruct slice) {
        Map<String, String> t = tags(pathName);
        slice.m_nRows = (int) number(t, "0028,0010", 0, 0);
        slice.m_nCols = (int) number(t, "0028,0011", 0, 0);
        slice.m_strPixSpace = t.getOrDefault("0028,0030", "");
        slice.m_strOrient = t.getOrDefault("0020,0037", "");
        slice.m_strPos = t.getOrDefault("0020,0032", "");
        return "ok";
    }

    /** The waveform's channels, or null for an object that has none. */
    @Implementation
    protected ArrayList<ECGChannel> GetECGInfo(String pathName) {
        List<Element> all = dump(pathName, true);
        ArrayList<ECGChannel> channels = new ArrayList<>();
        String acquisition = "", frequency = "", interpretation = "SS";
        int samples = 0;
        short[] data = null;
        ECGChannel current = null;
        String sequence = "";
        for (Element e : all) {
            switch (e.tag) {
                case "0008,002a": acquisition = e.value; break;
                case "003a,0010": samples = Integer.parseInt(e.value.trim()); break;
                case "003a,001a": frequency = e.value; break;
                case "003a,0208":
                    current = new ECGChannel();
                    channels.add(current);
                    sequence = e.tag;
                    break;
                case "003a,0211": sequence = e.tag; break;
                case "0008,0104":
                    if (current != null && sequence.equals("003a,0208")) current.m_chLabel = e.value.replace("Lead ", "");
                    break;
                case "003a,0210": if (current != null) current.m_chSensitivity = e.value; break;
                case "003a,0212": if (current != null) current.m_chSCFactor = e.value; break;
                case "003a,0213": if (current != null) current.m_chBLine = e.value; break;
                case "003a,0214": if (current != null) current.m_chTSkew = e.value; break;
                case "003a,021a": if (current != null) current.m_nBitsStore = Integer.parseInt(e.value.trim()); break;
                case "003a,0220": if (current != null) current.m_FLFrequency = e.value; break;
                case "003a,0221": if (current != null) current.m_FHFrequency = e.value; break;
                case "003a,0222": if (current != null) current.m_NFFrequency = e.value; break;
                case "5400,1006": interpretation = e.value; break;
                case "5400,1010":
                    String[] words = e.value.split("\\\\");
                    data = new short[words.length];
                    for (int i = 0; i < words.length; i++) data[i] = (short) Integer.parseInt(words[i].trim(), 16);
                    break;
                default: break;
            }
        }
        if (channels.isEmpty() || data == null) return null;
        int n = channels.size();
        for (int c = 0; c < n; c++) {
            ECGChannel ch = channels.get(c);
            ch.m_nSamples = samples;
            ch.m_strFrequency = frequency;
            ch.m_strAcquisitionDT = acquisition;
            ch.m_strWSInterpretation = interpretation;
            ch.m_lpValue = new short[samples];
            for (int s = 0; s < samples && s * n + c < data.length; s++) ch.m_lpValue[s] = data[s * n + c];
        }
        return channels;
    }

    // ------------------------------------------------------------------ network

    @Implementation
    protected String SetOutputDirMove(String strPath) {
        outputDirMove = strPath;
        return strPath;
    }

    @Implementation
    protected String SetOutputDirFind(String strPath) {
        outputDirFind = strPath;
        return strPath;
    }

    @Implementation
    protected void SetQMStudyRoot() {
        studyRoot = true;
    }

    @Implementation
    protected void SetQMPatientRoot() {
        studyRoot = false;
    }

    @Implementation
    protected String EchoNetwork(String strHost, String strAETitle, int nPort, String strOurAETitle) {
        String out = run("echoscu", "-aet", strOurAETitle, "-aec", strAETitle, strHost, String.valueOf(nPort));
        return out != null ? "连接成功" : "连接失败";
    }

    /** Keys as the app gives them, "gggg,eeee=value" or a bare tag; null ones left out. */
    private static void keys(List<String> command, String... keys) {
        for (String k : keys) {
            if (k != null) {
                command.add("-k");
                command.add(k);
            }
        }
    }

    @Implementation
    protected boolean FindSCUService(String strHost, String strAETitle, int nPort, String strOurAETitle,
                                     String strId, String strName, String strStudyNO, String strDate) {
        List<String> command = new ArrayList<>(List.of("findscu", "-aet", strOurAETitle, "-aec", strAETitle,
                studyRoot ? "-S" : "-P", "-X", "-od", outputDirFind));
        boolean patientLevel = !studyRoot && strId == null;
        keys(command, "0008,0052=" + (patientLevel ? "PATIENT" : "STUDY"), strId == null ? "0010,0020" : strId,
                strName == null ? "0010,0010" : strName);
        if (!patientLevel) {
            keys(command, strStudyNO, strDate == null ? "0008,0020" : strDate);
        }
        command.add(strHost);
        command.add(String.valueOf(nPort));
        return run(command) != null;
    }

    @Implementation
    protected void GetFindPatInfo(String strFileName, FindPatInfo info) {
        Map<String, String> t = tags(strFileName);
        info.m_strStudyNO = t.getOrDefault("0008,0050", "");
        info.m_strPatName = t.getOrDefault("0010,0010", "");
        info.m_strPatID = t.getOrDefault("0010,0020", "");
        info.m_strStudyDate = t.getOrDefault("0008,0020", "");
    }

    /** Moves the matching studies here, then files them as the viewer keeps local studies. */
    @Implementation
    protected String MoveSCUService(String strHost, String strAETitle, int nPort, String strOurAETitle, int nOurPort,
                                    String strId, String strName, String strStudyNO) {
        try {
            File tmp = Files.createTempDirectory("move").toFile();
            List<String> command = new ArrayList<>(List.of("movescu", "-aet", strOurAETitle, "-aec", strAETitle,
                    "-aem", strOurAETitle, "+P", String.valueOf(nOurPort), "-S", "-od", tmp.getPath()));
            keys(command, "0008,0052=STUDY", strId, strName, strStudyNO);
            command.add(strHost);
            command.add(String.valueOf(nPort));
            boolean ok = run(command) != null;
            int filed = file(tmp);
            return ok && filed > 0 ? "获取成功" : "获取失败";
        } catch (IOException e) {
            return "获取失败";
        }
    }

    /** Files each received object under outputDirMove/accession/series/ as DownLoadImage names them. */
    private static int file(File received) {
        File[] files = received.listFiles();
        int count = 0;
        if (files == null) return 0;
        for (File f : files) {
            Map<String, String> t = tags(f.getPath());
            String accession = t.getOrDefault("0008,0050", "").trim();
            if (accession.isEmpty()) continue;
            String series = String.format("%05d", (int) number(t, "0020,0011", 0, 0));
            File dir = new File(new File(outputDirMove, accession), series);
            dir.mkdirs();
            int index = 10000 + (int) number(t, "0020,0013", 0, 0);
            if (f.renameTo(new File(dir, index + ".DCM"))) count++;
        }
        received.delete();
        return count;
    }

    @Implementation
    protected String StoreSCPService(String strAETitle, int nPort) {
        try {
            storeScpDir = Files.createTempDirectory("storescp").toFile();
            Process p = new ProcessBuilder("storescp", "-aet", strAETitle, "-od", storeScpDir.getPath(), String.valueOf(nPort))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            storeScp = p;
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            return "监听打开";
        } catch (IOException e) {
            return "监听失败";
        }
    }

    /** Stops the listener and files what it received. */
    @Implementation
    protected String CloseStoreSCP() {
        if (storeScp == null) return "监听未打开";
        storeScp.destroy();
        try {
            storeScp.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        storeScp = null;
        return "监听关闭，收到" + file(storeScpDir) + "个文件";
    }
}
