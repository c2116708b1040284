/*
 * Shows one picture file on a full-screen canvas, with zoom, rotation and panning. loadFile reads
 * the whole file into an ImageSizeReader, checks its size and resolution, then decodes it into
 * image. When app.jpgScalingSupported is set, ScalableJPGImage shrinks a long side above 320. zoom
 * and the fit key pick a target size and pass it to applyResolution. That method either re-reads
 * and re-decodes the file at the new size through loadFileScaled, or resamples image into
 * scaledImage with softScale. useScaled tells paint which of the two to draw, and busy and
 * hasError gate the keys.
 */
import com.motorola.extensions.ScalableJPGImage;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageViewer extends Canvas implements CommandListener {
	/**
	 * Owning application; supplies paths, file system, settings, the browse list and menu screens.
	 */
	private XploreME app;
	private Display display;
	/**
	 * Decoded picture at its loaded size; bufferWidth and bufferHeight mirror its dimensions and
	 * are the source for softScale.
	 */
	private Image image;
	/**
	 * Second buffer used when useScaled is true; filled by softScale or by a non-original
	 * loadFileScaled.
	 */
	private Image scaledImage;
	private Image boxImage;

	/**
	 * Dimensions of image as last decoded, not of the file; softScale samples from this grid.
	 */
	private int bufferWidth;
	private int bufferHeight;

	/**
	 * Dimensions read from the file header by the decoder; all zoom ratios are computed against
	 * these.
	 */
	private int imageWidth;
	private int imageHeight;
	/**
	 * Size currently on screen; zoom reads the long side of it to choose the next step.
	 */
	private int viewWidth;
	private int viewHeight;
	/**
	 * Long side of the view as a percentage of 320, shown in the info box; 0 hides the figure.
	 */
	private int zoomPercent;
	/**
	 * One of the four Sprite rotation transforms, applied only when painting.
	 */
	private int rotation;
	private FileHandle file;
	private String fileName;
	private long fileSize;
	/**
	 * Pan offsets from the screen centre, in screen pixels.
	 */
	private int offsetX;
	private int offsetY;
	private boolean useScaled;

	private boolean hasError;
	private String errorMessage;
	/**
	 * While true, "Please wait..." is painted and most keys are ignored.
	 */
	private boolean busy;
	private boolean landscape;
	private boolean infoVisible;

	/**
	 * Held as fields so the failure path in loadFile can close whatever is still open.
	 */
	private InputStream stream;
	private ImageSizeReader decoder;

	private Command helpCommand;
	private Command customScaleCommand;

	public ImageViewer(XploreME xploreME) {
		super();
		app = xploreME;

		display = Display.getDisplay(xploreME);
		setFullScreenMode(true);
		helpCommand = new Command("Help", Command.SCREEN, 9);
		customScaleCommand = new Command("Custom scale", Command.SCREEN, 3);
		addCommand(helpCommand);
		addCommand(customScaleCommand);

		setCommandListener(this);

		try {
			// If the skin has no box.png, boxImage stays null and paint skips the info box tiles.
			boxImage = Image.createImage("/skins/" + app.skinManager.skinName + "/box.png");
		} catch (Exception e) {
			// the skin's info box image is optional
		}
	}

	public final void loadFile(String fName) {
		// resetState clears the previous picture's sizes, zoom, rotation and error. It does not
		// clear image, so the old picture stays referenced until a new decode replaces it.
		resetState();

		fileName = fName;

		try {
			file = PluginFactory.createAccessor(app.fileSystem);
			// A leading slash marks a name under app.altPath; the slash is stripped before
			// joining, while other names are joined to app.basePath.
			if (fileName.startsWith("/")) {
				file.open(app.altPath + app.currentPath + fileName.substring(1));
			} else {
				file.open(app.basePath + app.currentPath + fName);
			}
			fileSize = file.fileSize();
			// Each rejection closes the file and still shows this canvas, so paint shows
			// errorMessage instead of a picture.
			if (fileSize > 450000) {
				file.close();
				hasError = true;
				errorMessage = "File size is too big! Cannot load... ";
				display.setCurrent(this);
				return;
			} else {
				if (fileSize == 0) {
					file.close();
					hasError = true;
					errorMessage = "File is zero size!";
					display.setCurrent(this);
					return;
				} else {
					if (!file.canRead()) {
						file.close();
						hasError = true;
						errorMessage = "File is a system file, Cannot load...";
						display.setCurrent(this);
						return;
					} else {
						stream = file.openInputStream();
						decoder = new ImageSizeReader(stream);

						// The whole file is held in decoder.data, so memory is collected first;
						// the stream and file are closed before decoding, leaving only the byte
						// array.
						System.gc();
						decoder.loadData((int) fileSize);
						decoder.detectResolution();
						stream.close();
						stream = null;
						file.close();

						if (decoder.width == 0 || decoder.height == 0) {
							decoder = null;
							image = null;
							hasError = true;
							errorMessage = "Invaild picture";
							display.setCurrent(this);
							return;
						} else {
							imageWidth = decoder.width;
							imageHeight = decoder.height;
							// landscape is true only when strictly wider than tall; a square image
							// is treated as portrait.
							if (decoder.width > decoder.height) {
								landscape = true;
							}

							if (app.jpgScalingSupported) {
								if (decoder.width > decoder.height) {
									// The long side is capped at 320 and the other side is derived
									// by loadScaledImage. For example, a 1200x1600 portrait image
									// gives loadScaledImage(-1, 320), so w = 1200*320/1600 = 240.
									if (decoder.width > 320) {
										loadScaledImage(320, -1);
									} else {
										loadImage();
									}
								} else {
									if (decoder.height > 320) {
										loadScaledImage(-1, 320);
									} else {
										loadImage();
									}
								}
							} else {
								// Without hardware scaling the full image must be decoded, so
								// anything above 307200 pixels is refused.
								if (decoder.height * decoder.width > 307200) {
									decoder = null;
									System.out.println("Res to HIGH!!!");
									image = null;
									hasError = true;
									errorMessage = "Resolution too high, cannot load! ";
									display.setCurrent(this);
									return;
								} else {
									loadImage();
								}
							}
						}
					}
				}
			}
		} catch (Exception exp) {
			System.out.println("Catch Exp in Init : " + exp.getMessage());
			// The stream and file are closed, and the error is shown in place of the picture.
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (Exception closeError) {
			}
			if (file != null) {
				file.close();
			}
			file = null;
			stream = null;
			image = null;
			hasError = true;
			errorMessage = "Error in reading file... ";
			display.setCurrent(this);
		}
	}

	/**
	 * Walks the browse list in either direction, wrapping at both ends, until it reaches an entry
	 * whose type is an image. It loads that entry only when it differs from the current file. With
	 * fewer than two entries nothing happens.
	 */
	private void moveSelection(boolean back) {
		int selection = app.browseList.getSelectedIndex();
		boolean found = false;
		String fn = "";

		if (app.browseList.size() < 2) {
			return;
		}
		while (!found) {
			if (back) {
				selection--;
			} else {
				selection++;
			}

			if (selection >= app.browseList.size()) {
				selection = 0;
			} else {
				if (selection < 0) {
					selection = app.browseList.size() - 1;
				}
			}

			if (selection < app.browseList.size() && selection >= 0) {
				fn = app.fileList.getEntry(selection);
			} else {
				fn = "";
			}

			System.out.println(fn);
			// file types 11 to 14 are the viewable image formats
			if (app.fileType(fn) >= 11 && app.fileType(fn) <= 14) {
				found = true;
			} else {
				found = false;
			}
		}

		if (fn.compareTo(fileName) != 0) {
			// busy is painted immediately via serviceRepaints so the wait message shows during the
			// blocking load; loadFile's resetState clears busy again.
			busy = true;
			repaint();
			serviceRepaints();
			app.browseList.setSelectedIndex(selection, true);
			file = null;
			stream = null;
			image = null;
			resetState();
			loadFile(fn);
		}
	}

	private void loadImage() {
		try {
			System.out.println("Creating Image");
			if (createImage()) {
				System.out.println("Image Created!");

				// After a fresh load the view, the buffer and image all have the same size.
				viewHeight = image.getHeight();
				viewWidth = image.getWidth();

				bufferHeight = image.getHeight();
				bufferWidth = image.getWidth();

				updateZoomPercent();
			} else {
				System.out.println("Image Failed!");
				image = null;
				hasError = true;
				errorMessage = "Error in reading file... ";
			}

			decoder = null;

			display.setCurrent(this);
		} catch (Exception ex) {
			System.out.println("Catch Exp in NormalLoad: " + ex.getMessage());
		}
	}

	private void loadScaledImage(int w, int h) {
		// A -1 side is derived from the decoder's aspect ratio, so decoder must still be set here;
		// it is dropped afterwards.
		if (w == -1) {
			w = (decoder.width * h) / decoder.height;
		}

		if (h == -1) {
			h = (decoder.height * w) / decoder.width;
		}

		try {
			System.out.println("Creating Scale Image " + w + " " + h);

			if (createScaledImage(w, h)) {
				System.out.println("Image Created!");

				viewHeight = image.getHeight();
				viewWidth = image.getWidth();

				bufferHeight = image.getHeight();
				bufferWidth = image.getWidth();

				updateZoomPercent();
			} else {
				System.out.println("Image Failed!");
				image = null;
				hasError = true;
				errorMessage = "Error in reading file... ";
			}

			decoder = null;
			display.setCurrent(this);
		} catch (Exception ex) {
			System.out.println("Catch Exp in NormalLoad: " + ex.getMessage());
		}
	}

	private boolean createImage() {
		try {
			System.gc();

			if (fileSize > 0) {
				// Decodes the raw file bytes kept by loadFile; fileSize is the number of valid
				// bytes in decoder.data.
				image = Image.createImage(decoder.data, 0, (int) fileSize);
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			System.out.println("Catch Exp in CopyStream : " + ex.getMessage());
			return false;
		}
	}

	private boolean createScaledImage(int w, int h) {
		try {
			// Both buffers are released before decoding so only the new picture occupies memory.
			scaledImage = null;
			image = null;
			System.gc();
			if (fileSize > 0) {
				image = ScalableJPGImage.createImage(decoder.data, 0,
						(int) fileSize, w, h).getImage();
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			System.out.println("Catch Exp in CopyStream : " + ex.getMessage());
			return false;
		}
	}

	/**
	 * Re-reads the file and has ScalableJPGImage decode it at exactly w x h. With useOriginal, the
	 * result replaces image and becomes the new softScale source; otherwise it goes into
	 * scaledImage. If the requested buffer already has that size, only useScaled is switched and
	 * no file access happens. fileSize from the earlier loadFile is reused as the byte count.
	 */
	private void loadFileScaled(String path, int w, int h, boolean useOriginal) {
		try {
			if (useOriginal) {
				if (image.getHeight() == h && image.getWidth() == w) {
					useScaled = false;
					return;
				}
			} else {
				if (scaledImage != null) {
					if (scaledImage.getHeight() == h
							&& scaledImage.getWidth() == w) {
						useScaled = true;
						return;
					}
				}
			}

			if (file != null) {
				file.close();
				file = null;
			}
			file = PluginFactory.createAccessor(this.app.fileSystem);

			if (path.startsWith("/")) {
				file.open(app.altPath + app.currentPath + path.substring(1));
			} else {
				file.open(app.basePath + app.currentPath + path);
			}
			if (stream != null) {
				stream.close();
			}
			stream = file.openInputStream();

			decoder = new ImageSizeReader(stream);
			System.gc();
			decoder.loadData((int) fileSize);

			stream.close();
			stream = null;
			file.close();
			file = null;

			if (useOriginal) {
				// A failed decode leaves no image, so the error is shown in its place.
				if (createScaledImage(w, h)) {
					bufferHeight = image.getHeight();
					bufferWidth = image.getWidth();
				} else {
					hasError = true;
					errorMessage = "Error in reading file... ";
				}
				useScaled = false;
			} else {
				scaledImage = null;
				System.gc();
				scaledImage = ScalableJPGImage.createImage(
						decoder.data, 0, (int) fileSize, w, h).getImage();

				useScaled = true;
			}

			decoder = null;
			System.gc();
		} catch (Exception ex) {
			System.out.println("Catch Exp in HardScale : " + ex.getMessage());
			if (file != null) {
				file.close();
				file = null;
			}
			decoder = null;
			System.gc();
		}
	}

	/**
	 * Resamples image into a new w x h scaledImage. When the target equals the buffer size, image
	 * is drawn directly. When scaledImage already has that size, it is reused as is.
	 */
	private void softScale(int w, int h) {
		System.out.println("[SoftScale] Scaling to: " + String.valueOf(w)
				+ "x" + String.valueOf(h));

		if (h == bufferHeight && w == bufferWidth) {
			useScaled = false;
			return;
		}

		useScaled = true;

		if (scaledImage != null) {
			if (scaledImage.getWidth() == w && scaledImage.getHeight() == h) {
				return;
			}
		}

		scaledImage = null;
		System.gc();
		System.out.println("[SoftScale] Before creating buffer Free: "
				+ Runtime.getRuntime().freeMemory());
		scaledImage = Image.createImage(w, h);
		System.out.println("[SoftScale] After creating buffer Free: "
				+ Runtime.getRuntime().freeMemory());

		// nearest-neighbour copy, one pixel at a time
		Graphics buf = scaledImage.getGraphics();
		for (int y = 0; y < h; y++) {
			// Each target pixel maps back to a source pixel by integer scaling. For example, with
			// bufferHeight 320 and h 240, y 239 reads source row 239*320/240 = 318.
			int bufy = (y * bufferHeight) / h;

			for (int x = 0; x < w; x++) {
				int bufx = (x * bufferWidth) / w;
				buf.drawRegion(image, bufx, bufy, 1, 1, Sprite.TRANS_NONE, x,
						y, Graphics.TOP | Graphics.LEFT);
			}
		}

		System.gc();
	}

	/**
	 * Resizes the view to w x h, with -1 on either side meaning "keep the aspect ratio". For
	 * example, with a 600x800 image and w 240, h = 240*800/600 = 320. With hardware scaling, a
	 * long side of at least 320 and no forceSoftScale, only certain target sizes are re-decoded
	 * from the file; all other sizes use softScale.
	 */
	public final void applyResolution(int w, int h, boolean adjust,
			boolean forceSoftScale) {
		busy = true;
		repaint();
		serviceRepaints();

		if (w == -1) {
			w = h * imageWidth / imageHeight;
		}

		if (h == -1) {
			h = w * imageHeight / imageWidth;
		}

		int origRes;
		int newRes;

		// The long side decides which size rules apply: width for landscape, height otherwise.
		if (landscape) {
			origRes = imageWidth;
			newRes = w;
		} else {
			origRes = imageHeight;
			newRes = h;
		}

		System.out.println("[NewRes] w:" + w + " h:" + h + " or=" + origRes
				+ " nr:" + newRes);
		// forceSoftScale uses softScale even when JPG scaling is available.
		if (app.jpgScalingSupported && origRes >= 320 && !forceSoftScale) {
			// Case 320, target 240 or 299: decoding into scaledImage leaves image at 320 for later
			// steps.
			if (origRes == 320) {
				if (newRes == 320) {
					loadFileScaled(fileName, w, h, true);
				} else if (newRes == 240 || newRes == 299) {
					loadFileScaled(fileName, w, h, false);
				} else {
					softScale(w, h);
				}
			} else if (origRes > 320 && origRes < 480) {
				if (newRes == 320 || newRes == origRes) {
					loadFileScaled(fileName, w, h, true);
				} else {
					softScale(w, h);
				}
			} else if (origRes >= 480) {
				if (newRes == 320 || newRes == 480 || newRes == 640) {
					loadFileScaled(fileName, w, h, true);
				} else {
					softScale(w, h);
				}
			} else {
				System.out.println("[NewRes] Cannot determine handle method!");
				return;
			}
		} else {
			softScale(w, h);
		}

		// Any resize recentres the picture because old pan offsets may exceed the new size.
		offsetX = 0;
		offsetY = 0;
		viewHeight = h;
		viewWidth = w;
		if (adjust) {               
			updateZoomPercent();
		} else {
			// The fit key passes adjust true so the percent follows the actual view. Zoom steps
			// use the requested step instead; for example, newRes 480 gives 480*100/320 = 150%.
			zoomPercent = newRes * 100 / 320;
		}
		busy = false;
		repaint();
	}

	private void vibrate(int duration) {
		if (app.vibrate) {
			display.vibrate(250);
		}
	}

	private void rotate(boolean clockwise) {
		// Offsets are cleared because panning limits depend on which view side is horizontal.
		offsetY = 0;
		offsetX = 0;

		if (clockwise) {
			switch (rotation) {
			case Sprite.TRANS_NONE:
				rotation = Sprite.TRANS_ROT90;
				break;
			case Sprite.TRANS_ROT90:
				rotation = Sprite.TRANS_ROT180;
				break;
			case Sprite.TRANS_ROT180:
				rotation = Sprite.TRANS_ROT270;
				break;
			case Sprite.TRANS_ROT270:
				rotation = Sprite.TRANS_NONE;
				break;
			// Only the four rotation transforms are ever assigned to rotation, so these defaults
			// leave it unchanged.
			default:
				break;
			}
		} else {
			switch (rotation) {
			case Sprite.TRANS_NONE:
				rotation = Sprite.TRANS_ROT270;
				break;
			case Sprite.TRANS_ROT270:
				rotation = Sprite.TRANS_ROT180;
				break;
			case Sprite.TRANS_ROT180:
				rotation = Sprite.TRANS_ROT90;
				break;
			case Sprite.TRANS_ROT90:
				rotation = Sprite.TRANS_NONE;
				break;
			default:
				break;
			}
		}

		repaint();
	}

	/**
	 * Moves the long side to the next step in the ladder 176, 208, 240, 299, 320, 480, 640.
	 * zoomOut steps down and the other direction steps up. A result of 0 means there is no further
	 * step, and the phone vibrates.
	 */
	private void zoom(boolean zoomOut) {
		int origRes;
		int newRes;
		int newDim;
		int curDim;

		// Steps are taken on the long side, matching how applyResolution picks origRes.
		if (landscape) {
			curDim = viewWidth;
			origRes = imageWidth;
		} else {
			curDim = viewHeight;
			origRes = imageHeight;
		}

		if (zoomOut) {
			if (curDim > 480 && app.jpgScalingSupported) {
				newRes = 480;
			} else if (curDim > 320) {
				newRes = 320;
			} else if ((curDim <= 320) && (curDim > 299)) {
				newRes = 299;
			} else if ((curDim <= 299) && (curDim > 240)) {
				newRes = 240;
			} else if ((curDim <= 240) && (curDim > 208)) {
				newRes = 208;
			} else if ((curDim <= 208) && (curDim > 176)) {
				newRes = 176;
			} else {
				newRes = 0;
			}
		} else {
			if (curDim < 176) {
				newRes = 176;
			} else if (curDim < 208 && curDim >= 176) {
				newRes = 208;
			} else if (curDim < 240 && curDim >= 208) {
				newRes = 240;
			} else if (curDim < 299 && curDim >= 240) {
				newRes = 299;
			} else if (curDim < 320 && curDim >= 299) {
				newRes = 320;
			} else if ((curDim >= 320) && (curDim < 640) && (origRes > 480)
					&& app.jpgScalingSupported) {
				newRes = 640;
			} else if (curDim == 320 && origRes > 320 && origRes < 480
					&& app.jpgScalingSupported) {
				newRes = origRes;
			} else if ((curDim >= 320) && (curDim < 480)) {
				newRes = 480;
			} else if (curDim == 480 && origRes > 480 && !app.jpgScalingSupported) {
				newRes = origRes;
			} else {
				newRes = 0;
			}
		}

		System.out.println("[DoZoom] org: " + String.valueOf(origRes)
				+ " cur: " + String.valueOf(curDim) + " new: "
				+ String.valueOf(newRes));

		// Reaching the file's own size restores both original dimensions instead of deriving one
		// side.
		if (newRes == origRes) {
			applyResolution(imageWidth, imageHeight, false, false);
		} else {
			if (newRes == 0) {
				vibrate(250);
			} else {
				if (landscape) {
					newDim = newRes;
					applyResolution(newDim, -1, false, false);
				} else {
					if (!landscape) {
						newDim = newRes;
						applyResolution(-1, newDim, false, false);
					}
				}
			}
		}
	}

	/**
	 * Clears per-picture state but not image, file, stream, fileName or infoVisible; callers null
	 * those themselves where needed.
	 */
	private void resetState() {
		zoomPercent = 0;
		busy = false;
		imageWidth = 0;
		imageHeight = 0;
		landscape = false;
		scaledImage = null;
		useScaled = false;
		hasError = false;
		errorMessage = "";
		fileSize = 0;
		rotation = 0;
		viewHeight = 0;
		viewWidth = 0;
		bufferHeight = 0;
		bufferWidth = 0;
		offsetX = 0;
		offsetY = 0;
	}

	private void updateZoomPercent() {
		// With app.autoRotate set, a wider-than-tall view is turned a quarter so its long side
		// runs down the screen.
		if (app.autoRotate) {
			if (viewWidth > viewHeight) {
				rotation = Sprite.TRANS_ROT90;
			} else {
				rotation = Sprite.TRANS_NONE;
			}
		}

		if (viewWidth > viewHeight) {
			zoomPercent = viewWidth * 100 / 320;
		} else {
			zoomPercent = viewHeight * 100 / 320;
		}
	}

	// direction 0 recenters the image
	private void pan(int direction) {
		// step is a sixth of the view side that runs along the pressed direction under the current
		// rotation, at most 35 pixels.
		int step = 0;
		int size = 0;

		switch (direction) {
		case Canvas.UP:
		case Canvas.DOWN:
			if ((rotation == Sprite.TRANS_NONE)
					| (rotation == Sprite.TRANS_ROT180)) {
				size = viewHeight;
				step = viewHeight / 6;
			} else {
				size = viewWidth;
				step = viewWidth / 6;
			}
			break;
		case Canvas.LEFT:
		case Canvas.RIGHT:
			if ((rotation == Sprite.TRANS_NONE)
					| (rotation == Sprite.TRANS_ROT180)) {
				size = viewWidth;
				step = viewWidth / 6;
			} else {
				size = viewHeight;
				step = viewHeight / 6;
			}
			break;
		default:
			break;
		}

		if (step > 35) {
			step = 35;
		}

		// 120, 149 and 148 are the half sizes of the visible area
		switch (direction) {
		case 0:
			offsetX = 0;
			offsetY = 0;
			break;
		case Canvas.RIGHT:
			// If the image edge is already within the visible half-size, the phone vibrates. If
			// less than one step remains, the offset is clamped so the edge lands exactly on the
			// border. For example, size 640, offsetX 0, step 35 gives 320-35 = 285, well above
			// 120, so offsetX becomes -35.
			if ((size / 2 + offsetX) - step <= (120 - step)) {
				vibrate(250);
			} else {
				if ((size / 2 + offsetX) - step < 120
						&& (size / 2 + offsetX) - step > (120 - step)) {
					offsetX = -((size / 2) - 120);
				} else {
					offsetX = offsetX - step;
				}
			}
			break;
		case Canvas.LEFT:
			// Mirrors the right-pan rule with the offset sign reversed.
			if ((size / 2 - offsetX) - step <= (120 - step)) {
				vibrate(250);
			} else {

				if ((size / 2 - offsetX) - step < 120
						&& (size / 2 - offsetX) - step > (120 - step)) {
					offsetX = (size / 2) - 120;
				} else {
					offsetX = offsetX + step;
				}
			}

			break;
		case Canvas.DOWN:
			// Vertical panning uses the same edge-and-clamp rule with the vertical half-sizes.
			if ((size / 2 + offsetY) - step <= (148 - step)) {
				vibrate(250);
			} else {
				if ((size / 2 + offsetY) - step < 148
						&& (size / 2 + offsetY) - step > (148 - step)) {
					offsetY = -((size / 2) - 148);
				} else {
					offsetY = offsetY - step;
				}

			}
			break;
		case Canvas.UP:
			if ((size / 2 - offsetY) - step <= (149 - step)) {
				vibrate(250);
			} else {
				if ((size / 2 - offsetY) - step < 149
						&& (size / 2 - offsetY) - step > (149 - step)) {
					offsetY = (size / 2) - 149;
				} else {
					offsetY = offsetY + step;
				}
			}
			break;
		default:
			break;
		}

		System.out.println("x:" + String.valueOf(offsetX) + "y:"
				+ String.valueOf(offsetY));
		repaint();
	}

	public final void paint(Graphics g) {
		// Clearing the whole canvas first removes the previous frame, since a rotated or panned
		// image may not cover it.
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());

		if (!hasError) {
			if (!useScaled) {
				if (image != null) {
					// Drawn centred on the screen plus the pan offsets, with rotation applied as
					// the drawRegion transform.
					g.drawRegion(image, 0, 0, image.getWidth(),
							image.getHeight(), rotation,
							(getWidth() / 2) + offsetX,
							(getHeight() / 2) + offsetY,
							Graphics.VCENTER | Graphics.HCENTER);
				}
			} else {
				if (scaledImage != null) {
					g.drawRegion(scaledImage, 0, 0, scaledImage.getWidth(),
							scaledImage.getHeight(), rotation,
							(getWidth() / 2) + offsetX,
							(getHeight() / 2) + offsetY,
							Graphics.VCENTER | Graphics.HCENTER);
				}
			}
		} else {
			g.setColor(0xFF0000);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
					Font.SIZE_SMALL));
			g.drawString(errorMessage, 0, 300, (Graphics.BOTTOM | Graphics.LEFT));
		}

		if (busy) {
			g.setColor(0x000000);
			g.fillRect(0, getHeight() - 22, getWidth(), 22);
			g.setColor(0xFFFFFF);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
					Font.SIZE_SMALL));
			g.drawString("Please wait...", 0, 300, (Graphics.BOTTOM | Graphics.LEFT));
		}

		// The info box is also forced on while an error is shown, so the file name and size remain
		// visible.
		if (infoVisible | hasError) {

			g.setColor(0x000000);
			if (boxImage != null) {
				// One box tile is repeated four times, 60 pixels apart, to span the top strip.
				g.drawImage(boxImage, 0, 0, (Graphics.TOP | Graphics.LEFT));
				g.drawImage(boxImage, 60, 0, (Graphics.TOP | Graphics.LEFT));
				g.drawImage(boxImage, 120, 0, (Graphics.TOP | Graphics.LEFT));
				g.drawImage(boxImage, 180, 0, (Graphics.TOP | Graphics.LEFT));
			}

			if ("default".equals(app.skinManager.skinName)) {
				g.setColor(0x1A3C9E);
			} else {
				g.setColor(0x366AB3);
			}
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
					Font.SIZE_SMALL));
			if (fileName.startsWith("/")) {
				g.drawString(app.reverseHebrew(fileName.substring(1, fileName
						.lastIndexOf('.'))), 2, 0, (Graphics.TOP | Graphics.LEFT));
			} else {
				g.drawString(app.reverseHebrew(fileName.substring(0, fileName
						.lastIndexOf('.'))), 2, 0, (Graphics.TOP | Graphics.LEFT));
			}

			// Sizes under 10000 bytes are shown in bytes; larger ones are divided by 1000. For
			// example, 45678 shows as "45 Kb".
			if (fileSize < 10000) {
				g.drawString(fileName.substring(fileName.lastIndexOf('.') + 1)
						.toUpperCase() + " File, " + String.valueOf(fileSize)
						+ " bytes", 2, 15, (Graphics.TOP | Graphics.LEFT));
			} else {
				g.drawString(fileName.substring(fileName.lastIndexOf('.') + 1)
						.toUpperCase()
						+ " File, "
						+ String.valueOf((fileSize) / 1000)
						+ " Kb", 2, 15, (Graphics.TOP | Graphics.LEFT));
			}

			if (imageWidth > 0) {
				g.drawString(String.valueOf(imageWidth) + "x"
						+ String.valueOf(imageHeight) + " pixels", 2, 30,
						(Graphics.TOP | Graphics.LEFT));
			}

			if (zoomPercent > 0) {
				g.drawString(String.valueOf(zoomPercent) + "%", getWidth() - 2,
						30, (Graphics.TOP | Graphics.RIGHT));
			}
		}
	}

	public final void keyPressed(int keyCode) {
		switch (keyCode) {
		case -21:
			// fit the image to the screen
			if (!hasError & !busy) {
				int scl;
				if (!landscape) {
					// scl is a percentage that makes the long side 320, reduced when the short
					// side would exceed 240. For example, 600x800 portrait gives scl = 32000/800 =
					// 40, and 40*600/100 = 240 fits, so the view becomes 240x320.
					scl = 32000 / imageHeight;
					if (((scl * imageWidth) / 100) > 240) {
						scl = 24000 / imageWidth;
					}
					rotation = Sprite.TRANS_NONE;
				} else {
					scl = 32000 / imageWidth;
					if (((scl * imageHeight) / 100) > 240) {
						scl = 24000 / imageHeight;
					}
					rotation = Sprite.TRANS_ROT90;
				}
				System.out.println("Scl: " + String.valueOf(scl));
				applyResolution((scl * imageWidth) / 100, -1, true, false);
			}
			break;
		case -2:
		case Canvas.KEY_NUM1:
			if (!hasError & !busy) {
				rotate(false);
			}
			break;

		case -1:
		// Switching files is not gated by busy or hasError, so it still works after a failed load.
		case Canvas.KEY_NUM9:
			moveSelection(true);
			break;
		case -6:
		case Canvas.KEY_POUND:
			moveSelection(false);
			break;
		case -5:
		case Canvas.KEY_NUM3:
			if (!hasError & !busy) {
				rotate(true);
			}
			break;
		// Star zooms out and 7 zooms in; 2, 4, 6 and 8 pan, 5 recentres, 1 and 3 rotate, and 0
		// toggles the info box.
		case Canvas.KEY_STAR:
			if (!hasError & !busy) {
				zoom(true);
			}
			break;
		case Canvas.KEY_NUM0:
			if (!hasError & !busy) {
				if (infoVisible) {
					infoVisible = false;
				} else {
					infoVisible = true;
				}
				repaint();
			}
			break;
		case Canvas.KEY_NUM2:
			if (!hasError & !busy) {
				pan(Canvas.UP);
			}
			break;
		case Canvas.KEY_NUM4:
			if (!hasError & !busy) {
				pan(Canvas.LEFT);
			}
			break;
		case Canvas.KEY_NUM5:
			if (!hasError & !busy) {
				pan(0);
			}
			break;
		case Canvas.KEY_NUM6:
			if (!hasError & !busy) {
				pan(Canvas.RIGHT);
			}
			break;
		case Canvas.KEY_NUM7:
			if (!hasError & !busy) {
				zoom(false);
			}
			break;
		case Canvas.KEY_NUM8:
			if (!hasError & !busy) {
				pan(Canvas.DOWN);
			}
			break;
		default:
			break;
		}
	}

	public final void keyReleased(int keyCode) {
		switch (keyCode) {
		// Releasing either of these keys returns to the browse list; the viewer's state is kept
		// until the next loadFile.
		case -20:
		case -22:
			display.setCurrent(app.browseList);
			break;
		default:
			break;
		}
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == customScaleCommand) {
			// A custom scale needs a decoded picture, so an alert is shown instead while in the
			// error state.
			if (hasError) {
				app.showAlert("Error", "No Image!");
				return;
			}

			app.menuScreens.showCustomScale(d);
		}
		if (c == helpCommand) {
			app.menuScreens.showHelp(d, 5);
		}
	}
}
