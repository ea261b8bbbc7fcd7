/*
 * Checks OTACore's static helpers with plain JUnit. parseHex must group Intel HEX data into one
 * partition per contiguous address run and reject a bad record checksum. crc16 must give the
 * expected value for "123456789", and keyAnswer must encrypt a challenge under a hex key as
 * AES-128 ECB.
 */
package com.galnodor.otalib.ble;

import static com.galnodor.otalib.TestFiles.record;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class OTACoreRulesTest {
    private static final String HEX = record(4, 0, 0x00, 0x01) // base 0x10000
            + record(0, 0x0000, 1, 2, 3, 4)
            + record(0, 0x0004, 5, 6) // contiguous: same partition
            + record(2, 0, 0x20, 0x00) // base 0x20000
            + record(0, 0x0010, 7)
            + record(1, 0);

    @Test
    public void hexRecordsGiveOnePartitionPerContiguousRun() {
        List<OTACore.Partition> partitions = OTACore.parseHex(HEX);

        // The second base starts a new run, because 0x20010 does not follow the first run's end at
        // 0x10006.
        assertEquals(2, partitions.size());
        assertEquals(0x10000, partitions.get(0).address);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6}, partitions.get(0).data);
        // Record 02 sets a segment base of 0x2000 << 4 = 0x20000, and adding 0x0010 gives 0x20010.
        assertEquals(0x20010, partitions.get(1).address);
        assertArrayEquals(new byte[]{7}, partitions.get(1).data);
    }

    @Test
    public void aBadRecordChecksumFailsTheParse() {
        // The correct line ends in E8, so E7 breaks only the checksum. trim drops the newline so
        // that the replace matches the line.
        String bad = HEX.replace(record(0, 0x0010, 7).trim(), ":0100100007E7");

        assertThrows(IllegalArgumentException.class, () -> OTACore.parseHex(bad));
    }

    @Test
    public void crcIsCcittFalse() {
        assertEquals(0x29B1, OTACore.crc16("123456789".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void keyAnswerIsAes128Ecb() throws Exception {
        // FIPS-197 appendix C.1
        byte[] answer = OTACore.keyAnswer("000102030405060708090a0b0c0d0e0f", hex("00112233445566778899aabbccddeeff"));

        assertArrayEquals(hex("69c4e0d86a7b0430d8cdb78070b4c55a"), answer);
    }

    private static byte[] hex(String s) {
        byte[] bytes = new byte[s.length() / 2];
        // Each pair of hex digits becomes one byte; an odd last character is ignored.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }
}
