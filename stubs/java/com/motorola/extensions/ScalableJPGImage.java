/*
 * Stand-in for the handset's JPG scaling ("R26/V3X firmware"). The copy of this class in
 * earlier/v3.5-alpha does its work in native methods that only the handset's firmware supplies,
 * so the build compiles this class in its place. It holds the members the program calls:
 * createImage decodes the bytes with Image.createImage and gives that picture copied, nearest
 * pixel, to the asked width and height.
 */
package com.motorola.extensions;

import javax.microedition.lcdui.Image;

public final class ScalableJPGImage {

    private final Image image;

    private ScalableJPGImage(Image image) {
        this.image = image;
    }

    public static ScalableJPGImage createImage(byte[] imageData, int imageOffset, int imageLength,
            int actualImageWidth, int actualImageHeight) {
        Image decoded = Image.createImage(imageData, imageOffset, imageLength);
        int width = decoded.getWidth();
        int height = decoded.getHeight();
        int[] source = new int[width * height];
        decoded.getRGB(source, 0, width, 0, 0, width, height);
        int[] scaled = new int[actualImageWidth * actualImageHeight];
        for (int y = 0; y < actualImageHeight; y++) {
            int row = y * height / actualImageHeight * width;
            for (int x = 0; x < actualImageWidth; x++) {
                scaled[y * actualImageWidth + x] = source[row + x * width / actualImageWidth];
            }
        }
        return new ScalableJPGImage(Image.createRGBImage(scaled, actualImageWidth, actualImageHeight, false));
    }

    public Image getImage() {
        return image;
    }
}
