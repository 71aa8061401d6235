/*
 * Sample DICOM studies for the stand-ins, made by code (none downloaded): a CT series of axial
 * slices with position, orientation and pixel spacing plus a coronal scout image across them
 * ("CT"), a multi-frame ultrasound object ("MF") and a 12-lead ECG waveform object ("ECG").
 * Written as explicit VR little endian Part 10 files into target/stubs-dicom/<set>/, where the
 * hospital server's /api/Wado lists them and the PACS stand-in holds them.
 */
package com.dalvovik.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * items(set) names each object of the CT, MF or ECG set with the same file names that make()
 * writes; an unknown set gives an empty list. make() writes everything under dir(), which is the
 * stubs.dicom system property or its default. It creates the done marker last, so later calls,
 * even in a new JVM, return at once, and a folder left half-written is written again. Each object
 * starts from patient(), whose patient and accession values are picked by the study number 101,
 * 102 or 103. Writer keys elements by group shifted left 16 or element, so bytes() emits ascending
 * tag order whatever the call order.
 */
public class SampleDicom {
    public static final String STUDY_UID = "1.2.826.0.1.3680043.10.511.1.";
    static final int SIZE = 64;
    static final int SLICES = 5;

    /** One object of a set: its series, modality and file name. */
    public static class Item {
        public final int series;
        public final String modality;
        public final String file;

        Item(int series, String modality, String file) {
            this.series = series;
            this.modality = modality;
            this.file = file;
        }
    }

    public static List<Item> items(String set) {
        List<Item> list = new ArrayList<>();
        switch (set) {
            case "CT":
                list.add(new Item(1, "CT", "scout.dcm"));
                for (int i = 1; i <= SLICES; i++) list.add(new Item(2, "CT", "ct" + i + ".dcm"));
                break;
            case "MF":
                list.add(new Item(1, "US", "cine.dcm"));
                break;
            case "ECG":
                list.add(new Item(1, "ECG", "ecg.dcm"));
                break;
            default:
                break;
        }
        return list;
    }

    public static File dir() {
        return new File(System.getProperty("stubs.dicom", "target/stubs-dicom")).getAbsoluteFile();
    }

    /** Writes every sample once and returns the folder that holds the sets. */
    public static synchronized File make() throws IOException {
        File root = dir();
        File done = new File(root, "done");
        if (done.exists()) return root;
        new File(root, "CT").mkdirs();
        new File(root, "MF").mkdirs();
        new File(root, "ECG").mkdirs();
        write(new File(root, "CT/scout.dcm"), scout());
        for (int i = 1; i <= SLICES; i++) write(new File(root, "CT/ct" + i + ".dcm"), axial(i));
        write(new File(root, "MF/cine.dcm"), cine());
        write(new File(root, "ECG/ecg.dcm"), ecg());
        done.createNewFile();
        return root;
    }

    // ------------------------------------------------------------------ objects

    private static Writer patient(String sop, String sopUid, String study, String modality, int series, int instance) {
        Writer w = new Writer();
        w.str(0x0008, 0x0016, "UI", sop);
        w.str(0x0008, 0x0018, "UI", sopUid);
        w.str(0x0008, 0x0020, "DA", "20261201");
        w.str(0x0008, 0x0050, "SH", study.equals("101") ? "CT20261201" : study.equals("102") ? "US20261202" : "EC20261203");
        w.str(0x0008, 0x0060, "CS", modality);
        w.str(0x0008, 0x0080, "LO", "First People's Hospital");
        w.str(0x0010, 0x0010, "PN", study.equals("101") ? "Chen^Ming" : study.equals("102") ? "Zhou^Li" : "Sun^Hao");
        w.str(0x0010, 0x0020, "LO", study.equals("101") ? "P0001" : study.equals("102") ? "P0002" : "P0003");
        w.str(0x0010, 0x0040, "CS", study.equals("102") ? "F" : "M");
        w.str(0x0010, 0x1010, "AS", study.equals("101") ? "056Y" : study.equals("102") ? "034Y" : "061Y");
        w.str(0x0020, 0x000D, "UI", STUDY_UID + study);
        w.str(0x0020, 0x000E, "UI", STUDY_UID + study + "." + series);
        w.str(0x0020, 0x0011, "IS", String.valueOf(series));
        w.str(0x0020, 0x0013, "IS", String.valueOf(instance));
        return w;
    }

    private static void image(Writer w, int rows, int cols, String spacing, short[] pixels, int frames) {
        w.us(0x0028, 0x0002, 1);
        w.str(0x0028, 0x0004, "CS", "MONOCHROME2");
        if (frames > 1) w.str(0x0028, 0x0008, "IS", String.valueOf(frames));
        w.us(0x0028, 0x0010, rows);
        w.us(0x0028, 0x0011, cols);
        if (spacing != null) w.str(0x0028, 0x0030, "DS", spacing);
        w.us(0x0028, 0x0100, 16);
        w.us(0x0028, 0x0101, 12);
        w.us(0x0028, 0x0102, 11);
        w.us(0x0028, 0x0103, 0);
        w.str(0x0028, 0x1050, "DS", "40");
        w.str(0x0028, 0x1051, "DS", "400");
        w.str(0x0028, 0x1052, "DS", "-1024");
        w.str(0x0028, 0x1053, "DS", "1");
        w.ow(0x7FE0, 0x0010, pixels);
    }

    /** Slice i of 5, 64x64 at 4 mm a pixel, z from 40 down to -40: a body with a spot that moves. */
    private static byte[] axial(int i) {
        Writer w = patient("1.2.840.10008.5.1.4.1.1.2", STUDY_UID + "101.2." + i, "101", "CT", 2, i);
        float z = 40 - (i - 1) * 20;
        w.str(0x0018, 0x0050, "DS", "20");
        w.str(0x0020, 0x0032, "DS", "-128\\-128\\" + (int) z);
        w.str(0x0020, 0x0037, "DS", "1\\0\\0\\0\\1\\0");
        w.str(0x0020, 0x1041, "DS", String.valueOf((int) z));
        short[] px = new short[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                double r = Math.hypot(x - 32, y - 32);
                int v = r < 28 ? 1064 : 24;                       // soft tissue 40 HU, air -1000 HU
                if (Math.hypot(x - 20 - 4 * i, y - 30) < 5) v = 1924; // bone 900 HU
                px[y * SIZE + x] = (short) v;
            }
        }
        image(w, SIZE, SIZE, "4\\4", px, 1);
        return w.file("1.2.840.10008.5.1.4.1.1.2", STUDY_UID + "101.2." + i);
    }

    /** The coronal scout across the slices: 64x64 at 4 mm, rows running from z 128 down. */
    private static byte[] scout() {
        Writer w = patient("1.2.840.10008.5.1.4.1.1.2", STUDY_UID + "101.1.1", "101", "CT", 1, 1);
        w.str(0x0008, 0x0008, "CS", "ORIGINAL\\PRIMARY\\LOCALIZER");
        w.str(0x0020, 0x0032, "DS", "-128\\0\\128");
        w.str(0x0020, 0x0037, "DS", "1\\0\\0\\0\\0\\-1");
        short[] px = new short[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                px[y * SIZE + x] = (short) (Math.abs(x - 32) < 26 && y > 8 && y < 56 ? 1064 : 24);
            }
        }
        image(w, SIZE, SIZE, "4\\4", px, 1);
        return w.file("1.2.840.10008.5.1.4.1.1.2", STUDY_UID + "101.1.1");
    }

    /** Eight frames of a ring that grows. */
    private static byte[] cine() {
        String sop = "1.2.840.10008.5.1.4.1.1.3.1";
        Writer w = patient(sop, STUDY_UID + "102.1.1", "102", "US", 1, 1);
        int frames = 8;
        short[] px = new short[SIZE * SIZE * frames];
        for (int f = 0; f < frames; f++) {
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    double r = Math.hypot(x - 32, y - 32);
                    px[f * SIZE * SIZE + y * SIZE + x] = (short) (Math.abs(r - 8 - 2 * f) < 3 ? 2000 : 200);
                }
            }
        }
        w.str(0x0018, 0x1063, "DS", "40");
        image(w, SIZE, SIZE, null, px, frames);
        return w.file(sop, STUDY_UID + "102.1.1");
    }

    static final String[] LEADS = {"I", "II", "III", "aVR", "aVL", "aVF", "V1", "V2", "V3", "V4", "V5", "V6"};
    static final int ECG_SAMPLES = 1000;

    /** 12 leads, 2 s at 500 Hz, 5 uV a unit: a beat every 0.8 s, its height set by the lead. */
    private static byte[] ecg() {
        String sop = "1.2.840.10008.5.1.4.1.1.9.1.1";
        Writer w = patient(sop, STUDY_UID + "103.1.1", "103", "ECG", 1, 1);
        w.str(0x0008, 0x002A, "DT", "20261201110500");
        Writer group = new Writer();
        group.str(0x003A, 0x0004, "CS", "ORIGINAL");
        group.us(0x003A, 0x0005, LEADS.length);
        group.ul(0x003A, 0x0010, ECG_SAMPLES);
        group.str(0x003A, 0x001A, "DS", "500");
        List<byte[]> channels = new ArrayList<>();
        for (String lead : LEADS) {
            Writer source = new Writer();
            source.str(0x0008, 0x0100, "SH", "5.6.3-9-" + lead);
            source.str(0x0008, 0x0102, "SH", "SCPECG");
            source.str(0x0008, 0x0104, "LO", "Lead " + lead);
            Writer ch = new Writer();
            ch.sq(0x003A, 0x0208, List.of(source.bytes()));
            ch.str(0x003A, 0x0210, "DS", "5");
            ch.sq(0x003A, 0x0211, List.of(unit()));
            ch.str(0x003A, 0x0212, "DS", "1");
            ch.str(0x003A, 0x0213, "DS", "0");
            ch.str(0x003A, 0x0214, "DS", "0");
            ch.us(0x003A, 0x021A, 16);
            ch.str(0x003A, 0x0220, "DS", "0.05");
            ch.str(0x003A, 0x0221, "DS", "150");
            channels.add(ch.bytes());
        }
        group.sq(0x003A, 0x0200, channels);
        group.us(0x5400, 0x1004, 16);
        group.str(0x5400, 0x1006, "CS", "SS");
        short[] samples = new short[ECG_SAMPLES * LEADS.length];
        for (int s = 0; s < ECG_SAMPLES; s++) {
            double t = (s % 400) / 500.0;               // 0.8 s a beat
            double beat = Math.exp(-Math.pow((t - 0.3) / 0.012, 2)) - 0.15 * Math.exp(-Math.pow((t - 0.33) / 0.01, 2))
                    + 0.2 * Math.exp(-Math.pow((t - 0.55) / 0.04, 2));
            for (int c = 0; c < LEADS.length; c++) {
                double gain = c == 3 ? -0.8 : 0.5 + 0.1 * c;  // aVR points down
                samples[s * LEADS.length + c] = (short) Math.round(beat * gain * 1000 / 5);
            }
        }
        group.ow(0x5400, 0x1010, samples);
        w.sq(0x5400, 0x0100, List.of(group.bytes()));
        return w.file(sop, STUDY_UID + "103.1.1");
    }

    private static byte[] unit() {
        Writer u = new Writer();
        u.str(0x0008, 0x0100, "SH", "uV");
        u.str(0x0008, 0x0102, "SH", "UCUM");
        u.str(0x0008, 0x0104, "LO", "microvolt");
        return u.bytes();
    }

    private static void write(File f, byte[] bytes) throws IOException {
        Files.write(f.toPath(), bytes);
    }

    // ------------------------------------------------------------------ writer

    /** Data elements in explicit VR little endian, kept in ascending tag order. */
    static class Writer {
        private final java.util.TreeMap<Long, byte[]> elements = new java.util.TreeMap<>();

        private static void u16(ByteArrayOutputStream o, int v) {
            o.write(v & 0xff);
            o.write((v >> 8) & 0xff);
        }

        private static void u32(ByteArrayOutputStream o, long v) {
            u16(o, (int) (v & 0xffff));
            u16(o, (int) ((v >> 16) & 0xffff));
        }

        /** Tag and VR; a long-form VR (OB, OW, SQ) then has two reserved bytes and a 4-byte length. */
        private ByteArrayOutputStream head(int group, int element, String vr, long length) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            u16(o, group);
            u16(o, element);
            o.write(vr.charAt(0));
            o.write(vr.charAt(1));
            if (vr.equals("OB") || vr.equals("OW") || vr.equals("SQ")) {
                u16(o, 0);
                u32(o, length);
            } else {
                u16(o, (int) length);
            }
            return o;
        }

        private void put(int group, int element, ByteArrayOutputStream o) {
            elements.put(((long) group << 16) | element, o.toByteArray());
        }

        void str(int group, int element, String vr, String value) {
            byte[] b = value.getBytes(StandardCharsets.ISO_8859_1);
            boolean pad = b.length % 2 == 1;
            ByteArrayOutputStream o = head(group, element, vr, b.length + (pad ? 1 : 0));
            o.write(b, 0, b.length);
            if (pad) o.write(vr.equals("UI") ? 0 : ' ');
            put(group, element, o);
        }

        void us(int group, int element, int value) {
            ByteArrayOutputStream o = head(group, element, "US", 2);
            u16(o, value);
            put(group, element, o);
        }

        void ul(int group, int element, long value) {
            ByteArrayOutputStream o = head(group, element, "UL", 4);
            u32(o, value);
            put(group, element, o);
        }

        void ow(int group, int element, short[] values) {
            ByteArrayOutputStream o = head(group, element, "OW", values.length * 2L);
            for (short v : values) u16(o, v);
            put(group, element, o);
        }

        void ob(int group, int element, byte[] value) {
            ByteArrayOutputStream o = head(group, element, "OB", value.length);
            o.write(value, 0, value.length);
            put(group, element, o);
        }

        /** A sequence of items, each with its length given. */
        void sq(int group, int element, List<byte[]> items) {
            long length = 0;
            for (byte[] item : items) length += 8 + item.length;
            ByteArrayOutputStream o = head(group, element, "SQ", length);
            for (byte[] item : items) {
                u16(o, 0xFFFE);
                u16(o, 0xE000);
                u32(o, item.length);
                o.write(item, 0, item.length);
            }
            put(group, element, o);
        }

        byte[] bytes() {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (byte[] e : elements.values()) all.write(e, 0, e.length);
            return all.toByteArray();
        }

        /** The Part 10 file: preamble, DICM, the meta group, then the data set. */
        byte[] file(String sopClass, String sopInstance) {
            Writer meta = new Writer();
            meta.ob(0x0002, 0x0001, new byte[]{0, 1});
            meta.str(0x0002, 0x0002, "UI", sopClass);
            meta.str(0x0002, 0x0003, "UI", sopInstance);
            meta.str(0x0002, 0x0010, "UI", "1.2.840.10008.1.2.1");
            meta.str(0x0002, 0x0012, "UI", "1.2.826.0.1.3680043.10.511");
            byte[] m = meta.bytes();
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            f.write(new byte[128], 0, 128);
            f.write('D');
            f.write('I');
            f.write('C');
            f.write('M');
            Writer length = new Writer();
            length.ul(0x0002, 0x0000, m.length);
            byte[] l = length.bytes();
            f.write(l, 0, l.length);
            f.write(m, 0, m.length);
            byte[] d = bytes();
            f.write(d, 0, d.length);
            return f.toByteArray();
        }
    }
}
