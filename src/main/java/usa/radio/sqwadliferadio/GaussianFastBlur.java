package usa.radio.sqwadliferadio;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap in place with a Gaussian, approached by three box blurs of the given radius (close
 * to its standard deviation), each across the rows and then down the columns of every channel.
 */
public class GaussianFastBlur {

    public Bitmap blur(int radius, Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] channel = new int[w * h], pass = new int[w * h], blurred = new int[w * h];
        for (int shift = 0; shift < 32; shift += 8) {
            for (int i = 0; i < pixels.length; i++) {
                channel[i] = (pixels[i] >>> shift) & 0xFF;
            }
            for (int box = 0; box < 3; box++) {
                boxBlur(channel, pass, h, w, w, 1, radius);
                boxBlur(pass, channel, w, 1, h, w, radius);
            }
            for (int i = 0; i < pixels.length; i++) {
                blurred[i] |= channel[i] << shift;
            }
        }
        bitmap.setPixels(blurred, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel of each line with the r pixels on either side, the edge pixels repeated
     * past the ends. Lines start lineStep apart; a line's pixels lie step apart.
     */
    private static void boxBlur(int[] src, int[] dst, int lines, int lineStep, int length, int step, int r) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int sum = 0;
            for (int k = -r - 1; k < r; k++) {
                sum += src[start + Math.max(0, Math.min(k, length - 1)) * step];
            }
            for (int x = 0; x < length; x++) {
                sum += src[start + Math.min(x + r, length - 1) * step] - src[start + Math.max(x - r - 1, 0) * step];
                dst[start + x * step] = (sum + r) / (2 * r + 1);
            }
        }
    }
}
