/*
 * Builds upgrade-file content for tests and writes it to disk. record formats one Intel HEX line
 * with its checksum. hex turns a map of start address to bytes into a file of 04 and 00 records
 * that ends with an 01 record. bytes gives seeded data, and write stores text as ASCII or raw
 * bytes.
 */
package com.galnodor.otalib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;

/** Upgrade files for tests: Intel HEX text from partitions, written into a folder. */
public final class TestFiles {
    private TestFiles() {
    }

    /** One record: ":" length, address, type, data, checksum. */
    public static String record(int type, int address, int... data) {
        // The checksum covers the length, both address bytes, the type and every data byte.
        int sum = data.length + (address >> 8) + (address & 0xff) + type;
        StringBuilder sb = new StringBuilder(String.format(":%02X%04X%02X", data.length, address, type));
        for (int b : data) {
            sb.append(String.format("%02X", b));
            sum += b;
        }
        // The two's complement of the low byte of the sum. For record(0, 0x0010, 7) the sum is 1 +
        // 0x10 + 7 = 0x18, so the checksum is E8.
        return sb.append(String.format("%02X\n", -sum & 0xff)).toString();
    }

    /** Each partition (start address -> bytes, within one 64 KiB page) after its record 04. */
    public static String hex(Map<Long, byte[]> partitions) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Long, byte[]> p : partitions.entrySet()) {
            long address = p.getKey();
            byte[] data = p.getValue();
            // The upper 16 bits of the address; for 0x08010000 these are 08 and 01.
            sb.append(record(4, 0, (int) (address >>> 24), (int) (address >>> 16 & 0xff)));
            // Data goes out 16 bytes per record, so 600 bytes give 37 full records and one of 8.
            for (int i = 0; i < data.length; i += 16) {
                int[] r = new int[Math.min(16, data.length - i)];
                for (int j = 0; j < r.length; j++) r[j] = data[i + j] & 0xff;
                // Only the low 16 bits are written, so a partition must not cross a 64 KiB page.
                sb.append(record(0, (int) (address + i) & 0xffff, r));
            }
        }
        return sb.append(record(1, 0)).toString();
    }

    /** n reproducible pseudo-random bytes. */
    public static byte[] bytes(int n) {
        byte[] bytes = new byte[n];
        // Seeding with n makes equal sizes give equal bytes, for example both calls to bytes(100).
        new Random(n).nextBytes(bytes);
        return bytes;
    }

    public static File write(File dir, String name, String text) throws IOException {
        return write(dir, name, text.getBytes(StandardCharsets.US_ASCII));
    }

    public static File write(File dir, String name, byte[] content) throws IOException {
        File file = new File(dir, name);
        // FileOutputStream replaces any existing file of that name.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }
}
