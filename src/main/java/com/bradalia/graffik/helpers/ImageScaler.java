package com.bradalia.graffik.helpers;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Reads an image file, scales it and writes the result as a PNG file. Failures are only logged.
 */
public class ImageScaler {
	public enum ScaleType {
		FIT // keeps the aspect ratio, fitting inside the given size
	}

	public enum ImageType {
		IMAGE_PNG
	}

	private BufferedImage image;
	private BufferedImage scaledImage;

	public ImageScaler(String fileName) {
		try {
			image = ImageIO.read(new File(fileName));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the input scaled to fit a size x size square to the output file.
	 */
	public static void resizeImage(File in, File out, int size) {
		ImageScaler scaler = new ImageScaler(in.getPath());
		scaler.createScaledImage(size, size, ScaleType.FIT);
		scaler.saveScaledImage(out, ImageType.IMAGE_PNG);
	}

	public void createScaledImage(int width, int height, ScaleType type) {
		if (image == null) {
			return;
		}
		double scale = Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
		int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
		int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
		scaledImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = scaledImage.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, w, h, null);
		g.dispose();
	}

	public void saveScaledImage(File out, ImageType type) {
		if (scaledImage == null) {
			return;
		}
		try {
			ImageIO.write(scaledImage, "png", out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
