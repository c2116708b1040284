package com.motorola.extensions;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Represents a scalable JPEG image.
 */
public final class ScalableJPGImage {

	// original image width in pixels
	private int width;

	// original image height in pixels
	private int height;

	// underlying MIDP image associated with this
	// scalable jpeg image
	private Image image;

	/**
	 * @param image           created image.
	 * @param origImageWidth  JPG image width in pixels.
	 * @param origImageHeight JPG image height in pixels.
	 */
	private ScalableJPGImage(Image image, int origImageWidth, int origImageHeight) {

		// assign original image width
		this.width = origImageWidth;

		// assign original image height
		this.height = origImageHeight;

		// assign underlying image
		this.image = image;
	}

	/**
	 * Creates an instance of this class from image data.
	 */
	public static ScalableJPGImage createImage(byte[] imageData, int imageOffset, int imageLength,
			int actualImageWidth, int actualImageHeight) {

		// yield right before creating the jpg
		Thread.currentThread();
		// The yield lets other threads run before the native override is set, so the
		// set-create-read sequence below is less likely to be split by another image creation.
		Thread.yield();

		// set jpg image size override for the native
		// jpg image creation method
		setJPGImageSizeOverride0(actualImageWidth, actualImageHeight);

		// create the jpg image
		Image createdImage =
			Image.createImage(imageData, imageOffset, imageLength);

		// return underlying image together with the original
		// dimensions reported by the native code
		return new ScalableJPGImage(createdImage,
									getLastCreatedJPGImageOrigWidth0(),
									getLastCreatedJPGImageOrigHeight0());

	}

	/**
	 * Creates an instance of this class from a stream.
	 *
	 * @param input             <code>InputStream</code> to use to create the image.
	 * @param actualImageWidth  actual JPG image width in pixels.
	 * @param actualImageHeight actual JPG image height in pixels.
	 *
	 * @return image created from <code>input</code>.
	 *
	 * @throws IOException if the image cannot be read from <code>input</code>.
	 */
	public static ScalableJPGImage createImage(InputStream input,
											   int actualImageWidth, int actualImageHeight)
		throws IOException {

		// yield right before creating the jpg
		Thread.currentThread();
		// Same order as the byte-array variant: yield, set the override, create, then read the
		// dimensions the native code recorded for that creation.
		Thread.yield();

		// set jpg image size override for the native
		// jpg image creation method
		setJPGImageSizeOverride0(actualImageWidth, actualImageHeight);

		// create the jpg image
		Image createdImage = Image.createImage(input);

		// return underlying image together with the original
		// dimensions reported by the native code
		return new ScalableJPGImage(createdImage,
									getLastCreatedJPGImageOrigWidth0(),
									getLastCreatedJPGImageOrigHeight0());
	}

	/**
	 * summary:
	 *   Creates an instance of this class from a resource.
	 *
	 * params:
	 *   name: Resource name as a String.
	 *
	 *   actualImageWidth  actual JPG image width in pixels.
	 *   actualImageHeight actual JPG image height in pixels.
	 *
	 * return:
	 *   Image created from <code>name</code>.
	 *
	 * throws:
	 *   IOException if the resource cannot be loaded.
	 */
	public static ScalableJPGImage createImage(String name,int actualImageWidth, int actualImageHeight) throws IOException {

		// yield right before creating the jpg
		Thread.currentThread();
		// The override and the last-created dimensions are static native state, so two threads
		// creating scalable images at once can read each other's dimensions.
		Thread.yield();

		// set jpg image size override for the native
		// jpg image creation method
		setJPGImageSizeOverride0(actualImageWidth, actualImageHeight);

		// create the jpg image
		Image createdImage = Image.createImage(name);

		// return underlying image together with the original
		// dimensions reported by the native code
		return new ScalableJPGImage(createdImage,
									getLastCreatedJPGImageOrigWidth0(),
									getLastCreatedJPGImageOrigHeight0());
	}

	///////////////////////////////////////
	// public methods

	/**
	 * Obtains the original width of this image (i.e., the
	 * width of this image without any scaling).
	 *
	 * @return original width.
	 */
	public int getOrigWidth() {
		// Taken from the native code right after creation, not from the Image, which may have been
		// scaled to the override size.
		return width;
	}

	/**
	 * Obtains the original height of this image (i.e., the
	 * height of this image without any scaling).
	 *
	 * @return original height.
	 */
	public int getOrigHeight() {
		return height;
	}

	/**
	 * Obtains the image associated with this scalable jpeg
	 * image.
	 *
	 * @return image.
	 */
	public Image getImage() {
		// This image may differ in size from getOrigWidth and getOrigHeight.
		return image;
	}

	///////////////////////////////////////
	// private native methods

	/**
	 * Override with values of the actual jpg image
	 * size for the native image creation method.
	 *
	 * @param actualImageWidth  actual jpg image width in pixels.
	 * @param actualImageHeight actual jpg image height in pixels.
	 */
	private static native void setJPGImageSizeOverride0(int actualImageWidth,
														int actualImageHeight);

	/**
	 * Get original width of last-created native jpg image.
	 *
	 * @return original width of last-created native jpg image.
	 */
	private static native int getLastCreatedJPGImageOrigWidth0();

	/**
	 * Get original height of last-created native jpg image.
	 *
	 * @return original height of last-created native jpg image.
	 */
	private static native int getLastCreatedJPGImageOrigHeight0();

}
