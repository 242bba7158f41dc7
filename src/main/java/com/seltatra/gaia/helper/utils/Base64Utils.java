/*
 * Converts bytes to standard padded Base64 text and back. Encoding packs up to three input bytes
 * into a 24-bit int and writes one alphabet character per 6-bit slice, into an array sized
 * beforehand by encodedLength. Decoding moves a shared one-element cursor through the input:
 * nextValidByte skips whitespace, decodeByte maps each character to its 6-bit value or a marker,
 * and finishDecode checks that only whitespace or '=' follows the last group. Bad input makes
 * decoding return null instead of throwing.
 */
package com.seltatra.gaia.helper.utils;

import java.io.ByteArrayOutputStream;

/**
 * Base64的简单工具类。<br/>
 */
public final class Base64Utils {

    /**
     * Each mask selects one 6-bit slice of a 24-bit group: bits 18–23, 12–17, 6–11 and 0–5. 0xfc
     * shifted by 16 covers the same bits as 0x3f shifted by 18.
     */
    private final static int MASK_HIGH_6 = 0xfc << 16;
    private final static int MASK_MID_6 = 0x3f << 12;
    private final static int MASK_LOW_MID = 0x3f << 6;
    private final static int MASK_LOW_6 = 0x3f;

    /**
     * The markers are negative, so they can never collide with the real 6-bit values 0–63 that
     * decodeByte returns.
     */
    private final static byte PAD_MARKER = (byte) -1;
    private final static byte SKIP_MARKER = (byte) -2;
    private final static byte EOF_MARKER = (byte) -3;

    /**
     * Encode table for the default (RFC 3548).
     */
    private final static byte[] ENCODE_TABLE = createEncodeTable();

    /**
     * A character's index in this table is its 6-bit value, and decodeByte reverses the mapping
     * arithmetically, so the two must keep the same order.
     */
    private static byte[] createEncodeTable() {
        return "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes(CharsetUtils.DEFAULT_CHARSET);
    }

    private Base64Utils() {
    }

    /**
     * Encodes a byte array to a Base64 {@link String}.
     */
    public static String encode(byte[] decoded) {
        // decoded must be non-null. An empty array gives an empty string, because encodedLength(0)
        // is 0 and the loop never runs.
        int decodedLen = decoded.length;
        byte[] encoded = new byte[encodedLength(decodedLen)];

        int encodedIndex = 0;

        for (int decodedIndex = 0; decodedIndex < decodedLen; decodedIndex += 3) {
	    /*
         * Take 24-bits of data from the decoded array and split it into four 6-bit values. The
	     * 6-bit values will be converted into Base64 characters and concatenated.
	     */
            int threeDecoded;
            int temp = decoded[decodedIndex] & 0xFF;
            // A short tail is left-aligned to whole 6-bit characters: two bytes (16 bits) shift by
            // 2 to 18 bits, giving three characters, and one byte shifts by 4 to 12 bits, giving
            // two.
            if (decodedIndex + 1 < decodedLen) {
                temp = (temp << 8) | (decoded[decodedIndex + 1] & 0xFF);
                if (decodedIndex + 2 < decodedLen) {
                    // no pads
                    threeDecoded = (temp << 8) | (decoded[decodedIndex + 2] & 0xFF);
                } else {
                    // one pad
                    threeDecoded = temp << 2;
                }
            } else {
                // two pads
                threeDecoded = temp << 4;
            }

            // Only slices that hold data are written, so a one-byte tail writes just the two
            // lowest slices.
            if (decodedIndex + 2 < decodedLen) {
                encoded[encodedIndex++] = ENCODE_TABLE[(threeDecoded & MASK_HIGH_6) >>> 18];
            }
            if (decodedIndex + 1 < decodedLen) {
                encoded[encodedIndex++] = ENCODE_TABLE[(threeDecoded & MASK_MID_6) >>> 12];
            }
            encoded[encodedIndex++] = ENCODE_TABLE[(threeDecoded & MASK_LOW_MID) >>> 6];
            encoded[encodedIndex++] = ENCODE_TABLE[threeDecoded & MASK_LOW_6];
        }

        // Padding fills the rest of the last 4-character group. For example, 5 bytes give 4
        // characters, then 3 for the two-byte tail and one '=', matching encodedLength's 8.
        int mod = decodedLen % 3;
        if (mod > 0) {
            encoded[encodedIndex++] = '=';
            if (mod == 1) {
                encoded[encodedIndex] = '=';
            }
        }

        return new String(encoded, CharsetUtils.DEFAULT_CHARSET);
    }

    /**
     * Returns the resulting encoded length based on the raw (decoded) one.
     */
	private static int encodedLength(int rawLength) {

		// Every started 3-byte group costs 4 characters, so 7 bytes give 2 full blocks plus a
		// partial one, 12 characters.
		int partialBlockLen = rawLength % 3;

		// Integer division calculates blocks
		int blockCnt = rawLength / 3;
		int encodedLen = blockCnt * 4;

		if (partialBlockLen == 2) {
			encodedLen += 4;
		} else if (partialBlockLen == 1) {
			encodedLen += 4;
		}

		return encodedLen;
	}

    public static byte[] decode(byte[] encoded) {
        return decodeWithLength(encoded, encoded.length);
    }

    public static byte[] decodeWithLength(byte[] encoded, int length) {
        // Only the first length bytes are read, capped at the array size. The initial capacity
        // adds 3 bytes of slack to three bytes per full block, and the stream grows beyond it if
        // needed.
        int encodedLength = Math.min(encoded.length, length);
        int unknownLength = 3;
        int numBlocks = encodedLength / 4;
        ByteArrayOutputStream decoded = new ByteArrayOutputStream(unknownLength + (numBlocks * 3));
        // An array, so that nextValidByte can advance the position and the caller sees the change.
        int[] cursor = new int[1];

        try {
            while (cursor[0] < encodedLength) {
                int threeDecoded = 0;
                for (int j = 0; j < 4; j++) {
                    byte nextDecoded = nextValidByte(encoded, cursor, encodedLength);
                    boolean padByte = nextDecoded == EOF_MARKER || nextDecoded == PAD_MARKER;

                    if (!padByte) {
                        // Each character shifts in 6 bits, so four characters fill the 24 bits
                        // written out below as three bytes.
                        threeDecoded = (threeDecoded << 6) + (nextDecoded & 0xFF);
                        cursor[0]++;
                        continue;
                    }

                    boolean malFormat;
                    switch (j) {
                        // Running out of input at the first or second character of a group returns
                        // the bytes decoded so far, dropping a lone trailing character. An '=' in
                        // either position yields null.
                        case 0:
                            malFormat = nextDecoded == EOF_MARKER;
                            return malFormat ? decoded.toByteArray() : null;
                        case 1:
                            malFormat = nextDecoded == EOF_MARKER;
                            return malFormat ? decoded.toByteArray() : null;
                        // After two characters the group holds 12 bits. An '=' here must be
                        // followed by a second '=' (whitespace may come between), and the top 8
                        // bits then become one byte. A single '=' at the end of input returns
                        // without that byte.
                        case 2:
                            if (nextDecoded == EOF_MARKER) {
                                return finishDecode(decoded, encoded, cursor[0], encodedLength);
                            }

                            cursor[0]++;

                            nextDecoded = nextValidByte(encoded, cursor, encodedLength);

                            if (nextDecoded == EOF_MARKER) {
                                return finishDecode(decoded, encoded, cursor[0], encodedLength);
                            }
                            if (nextDecoded == PAD_MARKER) {
                                decoded.write(threeDecoded >> 4);

                                return finishDecode(decoded, encoded, cursor[0], encodedLength);
                            }
                            return null;
                        // After three characters the group holds 18 bits. On '=', shifting out the
                        // low 2 bits leaves 16 bits, which become two bytes. At end of input the
                        // partial group is dropped.
                        case 3:
                            if (nextDecoded == PAD_MARKER) {
                                int twoDecoded = threeDecoded >> 2;
                                decoded.write(twoDecoded >> 8);
                                decoded.write(twoDecoded & 0xff);
                            }
                            return finishDecode(decoded, encoded, cursor[0], encodedLength);
                        default:
                            break;
                    }
                }

                // ByteArrayOutputStream.write keeps only the low 8 bits of its argument, so bytes
                // are emitted high first.
                decoded.write(threeDecoded >> 16);
                decoded.write((threeDecoded >> 8) & 0xff);
                decoded.write(threeDecoded & 0xff);
            }

            return finishDecode(decoded, encoded, cursor[0], encodedLength);
        } catch (InvalidBase64ByteException invalidStream) {
            return null;
        }
    }

    private static byte nextValidByte(byte[] encoded, int[] cursor, int length)
            throws InvalidBase64ByteException {
        // Only whitespace is consumed here. The returned character stays under the cursor, and the
        // caller decides whether to advance past it.
        while (cursor[0] < length) {
            byte decodedByte = decodeByte(encoded[cursor[0]]);
            if (decodedByte == SKIP_MARKER) {
                cursor[0]++;
            } else {
                return decodedByte;
            }
        }

        return EOF_MARKER;
    }

    private static byte[] finishDecode(ByteArrayOutputStream decoded, byte[] encoded, int cursor,
                                       int length) throws InvalidBase64ByteException {
        // Anything after the last group other than whitespace or '=' returns null.
        for (int i = cursor; i < length; i++) {
            byte b = decodeByte(encoded[i]);

            if (!(b == SKIP_MARKER || b == PAD_MARKER)) {
                return null;
            }
        }

        return decoded.toByteArray();
    }

    private static byte decodeByte(byte b) throws InvalidBase64ByteException {
        // Bytes are signed, so any value at or above 0x80 is negative, matches no range and
        // throws. For example, 'a' maps to 26 and '0' to 52.
        if ('A' <= b && b <= 'Z') {
            return (byte) (b - 'A');
        } else if ('a' <= b && b <= 'z') {
            return (byte) (b - 'a' + 26);
        } else if ('0' <= b && b <= '9') {
            return (byte) (b - '0' + 52);
        } else if (b == '+') {
            return 62;
        } else if (b == '/') {
            return 63;
        } else if (b == '=') {
            return PAD_MARKER;
        } else if (b == ' ' || b == '\t' || b == '\r' || b == '\n') {
            return SKIP_MARKER;
        } else {
            throw new InvalidBase64ByteException();
        }
    }

    private static class InvalidBase64ByteException extends Exception {
    }

}
