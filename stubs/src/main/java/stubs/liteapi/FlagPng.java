/*
 * Part of the lite API replacement (stands in for the flag images the lite API server's server
 * list links to). Draws a small PNG for a name: three horizontal bands whose colours come from the
 * name, with a white dot in the middle for a city; sizes by kind (country, large, city).
 */
package stubs.liteapi;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class FlagPng {

    private FlagPng() {
    }

    static byte[] draw(String kind, String name) throws IOException {
        int w = "large".equals(kind) ? 96 : 32;
        int h = w * 3 / 4;
        int hash = name.hashCode();
        int[] bands = {color(hash), color(hash >>> 8 ^ 0x5a5a5a), color(hash >>> 16 ^ 0xa5a5a5)};
        boolean dot = "city".equals(kind);

        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                int rgb = bands[Math.min(2, y * 3 / h)];
                int dx = x - w / 2;
                int dy = y - h / 2;
                if (dot && dx * dx + dy * dy <= (h / 5) * (h / 5)) {
                    rgb = 0xffffff;
                }
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            raw.writeTo(z);
        }

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0}); // 8 bit, RGB, deflate, no filter, no interlace
        chunk(png, "IHDR", ihdr.toByteArray());
        chunk(png, "IDAT", zipped.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static int color(int seed) {
        // Kept away from black and white so the bands stay visible.
        return 0x303030 + (seed & 0x7f7f7f) + ((seed >>> 1) & 0x3f3f3f) & 0xffffff;
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(png);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
