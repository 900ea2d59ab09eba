/*
 * Computes the CRC-32 of a string's UTF-8 bytes. compute and checksumOf only delegate to checksum,
 * so all three names give identical values.
 */
package com.selmeria.auto.Utils;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * The check value stored as "CHECK" beside each "DATAS" line, so a changed line is dropped when
 * it is read back. LogWriter, LogManager and LocalDataStore call it under three names.
 */
public class Checksum {

    public static int checksum(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.UTF_8));
        // Keeps the low 32 bits, so CRC values from 2^31 up come back as negative ints.
        return (int) crc.getValue();
    }

    public static int compute(String text) {
        return checksum(text);
    }

    public static int checksumOf(String text) {
        return checksum(text);
    }
}
