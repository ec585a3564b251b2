package com.bradalia.graffik.helpers;

import java.awt.Dimension;
import java.awt.Graphics;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/*
 * ImagePanel converts an image file into a JComponent image.
 */
public class ImagePanel extends JComponent
{
	private ImageIcon image;
	private ImageScaler scaled;
	
	
	public ImagePanel(String file_name, int size)
	{
		File input = new File(file_name);
		// Drops the extension, so "photo.jpeg" becomes "photo_simple.png", written beside the
		// source.
		String scaled_name = file_name.replaceFirst("\\.[^./\\\\]*$", "") + "_simple.png";
		File scaled_file= new File(scaled_name);
		ImageScaler.resizeImage(input, scaled_file, size);
		image = new ImageIcon(scaled_name);
		
	}
	public ImagePanel(String file_name)
	{
		// Loads from the classpath rather than the file system.
		image = new ImageIcon(getClass().getClassLoader().getResource(file_name));
	}
	
	public ImagePanel(String file_name, int width, int height)
	{
		scaled = new ImageScaler(file_name);
		scaled.createScaledImage(width, height, ImageScaler.ScaleType.FIT); // resize image	
		// Same naming rule as above: the extension is replaced with "_scaled.png".
		String scaled_name = file_name.replaceFirst("\\.[^./\\\\]*$", "") + "_scaled.png";
		File scaled_file= new File(scaled_name);
		scaled.saveScaledImage(scaled_file, ImageScaler.ImageType.IMAGE_PNG);	
		image = new ImageIcon(scaled_name);
		
	}	
	
	@Override
	public void paint(Graphics g)
	{
		if (image != null)
		{
			g.drawImage(image.getImage(), 0, 0, image.getIconWidth(), image.getIconHeight(), this);
		}
	}

	@Override
	public Dimension getPreferredSize() {
	   // Sized to the icon so layouts give exactly the image area.
	   return new Dimension(image.getIconWidth(),image.getIconHeight());
	}
	
	public ImageIcon getImageIcon() {
		return image;
	}
	
	
}
