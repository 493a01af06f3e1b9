/*
 * Animates the background clouds for GameCanvas. reset scatters them, moveHorizontal drifts them
 * sideways during play, moveVertical scrolls them down while the nests fall, and draw paints them.
 * Each cloud is one slot across three parallel arrays, which swap always moves together. X is kept
 * in tenths of a pixel and Y in half pixels. The slots are kept sorted by image height, so taller
 * clouds are painted last and sit on top.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Clouds
{
	static Image[] images;
	/**
	 * Next image that recycle hands out; it is static, so every Clouds instance shares it.
	 */
	static int imageIndex = 0;
	private int[] cloudX, cloudY;
	private Image[] cloudImages;
	private GameCanvas canvas;
	
	public Clouds(GameCanvas canvas, int count)
	{
		loadImages();
		cloudX = new int[count];
		cloudY = new int[count];
		cloudImages = new Image[count];
		this.canvas = canvas;
	}

	final void reset()
	{
		for (int i = 0; i < cloudImages.length; i++)
		{
			cloudImages[i] = images[i];
			cloudX[i] = Nest.randomInt(canvas.getWidth()) * 10;
			// Y is in half pixels: with height 128, slot 1 starts at (128 - 45) * 2 = 166 and is
			// drawn at row 83.
			cloudY[i] = (canvas.getHeight() - 30 * i - 15) * 2;
		}
		imageIndex = cloudImages.length;
		// Sorts slots by ascending image height so draw paints the tallest last.
		for (int i = 0; i < cloudImages.length - 1; i++)
		{
			for (int j = i + 1; j < cloudImages.length; j++)
			{
				if (cloudImages[i].getHeight() > cloudImages[j].getHeight())
					swap(i, j);
			}
		}
	}
	
	private void swap(int i, int j)
	{
		Image image = cloudImages[i];
		int x = cloudX[i];
		int y = cloudY[i];
		cloudX[i] = cloudX[j];
		cloudY[i] = cloudY[j];
		cloudImages[i] = cloudImages[j];
		cloudX[j] = x;
		cloudY[j] = y;
		cloudImages[j] = image;
	}
	
	/**
	 * Respawns slot i at the top edge with the next image in round robin. Only slot i can then be
	 * out of height order, so adjacent swaps in one direction restore the sort.
	 */
	private final void recycle(int i)
	{
		cloudImages[i] = images[imageIndex++ % images.length];
		cloudX[i] = Nest.randomInt(canvas.getWidth()) * 10;
		cloudY[i] = 0;
		if (i == 0)
		{
			for (int j = 0; j < cloudImages.length - 1; j++)
			{
				if (cloudImages[j].getHeight() > cloudImages[j + 1].getHeight())
					swap(j, j + 1);
				else
					break;
			}
		}
		else
		{
			if (cloudImages[i].getHeight() < cloudImages[i - 1].getHeight())
			{
				for (int j = i; j > 0; j--)
				{
					if (cloudImages[j].getHeight() < cloudImages[j - 1].getHeight())
						swap(j, j - 1);
					else
						break;
				}
			}
			else if (cloudImages[i].getHeight() > cloudImages[i - 1].getHeight())
			{
				for (int j = i; j < cloudImages.length - 1; j++)
				{
					if (cloudImages[j].getHeight() > cloudImages[j + 1].getHeight())
						swap(j, j + 1);
					else
						break;
				}
			}
		}
	}
	
	private static boolean loaded = false;
	private static final void loadImages()
	{
		if (loaded)
			return;
		loaded = true;
		
		try
		{
			images = new Image[4];
			for (int i = 0; i < images.length; i++)
				images[i] = Image.createImage("/res/cloud" + (i + 1) + ".png");
		}
		catch (IOException ex) { }
	}
	
	final void draw(Graphics graphics)
	{
		for (int i = 0; i < cloudImages.length; i++)
			graphics.drawImage(cloudImages[i], cloudX[i] / 10, cloudY[i] >> 1, Graphics.VCENTER | Graphics.HCENTER);
	}
	
	final void moveVertical()
	{
		for (int i = 0; i < cloudImages.length; i++)
		{
			cloudY[i] += (cloudImages[i].getHeight() / 3);
			// Beyond twice the height in half pixels, the center has left the bottom edge.
			if (cloudY[i] > canvas.getHeight() * 2)
				recycle(i);
		}
	}

	final void moveHorizontal()
	{
		for (int i = 0; i < cloudImages.length; i++)
		{
			cloudX[i] += (cloudImages[i].getHeight() / 3);// taller clouds drift faster
			if (cloudX[i] > (canvas.getWidth() + cloudImages[i].getWidth() / 2 - 1) * 10)
				cloudX[i] = -(cloudImages[i].getWidth() * 5) + 10;
		}
	}
	

	
}
