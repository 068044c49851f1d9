package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class TileSet {

	private static boolean lowMemory = false; //init to false
	private boolean discardable = false;
	public Image[] tiles;
	
	/**
	 * After gc, less than 256000 free bytes sets lowMemory for the rest of the run. From then on,
	 * this always returns false.
	 */
	public static final boolean checkMemory() {
		System.gc();
		if (lowMemory) return false;
		if (Runtime.getRuntime().freeMemory() < 256000) {
			lowMemory = true; //if we encounter low memory, lowMemory permanently, ignore sign offs on Discardable
			return false;
		}
		return true;
	}
	

	public TileSet(boolean moremem) {
		this();
		// A discardable set loses its images once memory has run low.
		discardable = true;
	}

	public TileSet() {
	}

	public final Image getTile(int id) {

		// Once memory is low, a discardable set drops its tiles here and returns null from then
		// on.
		if (lowMemory && this.discardable && this.tiles != null) this.tiles = null;
		if (tiles == null) return null;

		if (id < 0 || id >= tiles.length) return null;

		return tiles[id];
	}
	
	
	/**
	 * The first fully transparent pixel in the top row gives the key colour. Every pixel with that
	 * RGB, even an opaque one, becomes fully transparent. The image is returned unchanged when no
	 * key is found (-1) or the key is black or white.
	 */
	private static final Image normalizeKeyColor(Image bgImage) {
		int[] rgbData;

		int width = bgImage.getWidth();
		int height = bgImage.getHeight();

		rgbData = new int[width * height];
		bgImage.getRGB(rgbData, 0, width, 0, 0, width, height);

		int keyColor = -1;
		for (int i = 0; i < width; i++) {
			if ((rgbData[i] & 0xFF000000) == 0) {
				keyColor = rgbData[i] & 0x00FFFFFF;
				break;
			}
		}
	
		if (keyColor == 0xffffffff || keyColor == 0 || keyColor == 0x00ffffff) return bgImage;
	
		for (int i = 0; i < rgbData.length; i++) {
			if ((rgbData[i] & 0x00FFFFFF) == keyColor) rgbData[i] = keyColor; //keyColor
		}
	
		return Image.createRGBImage(rgbData, width, height, true);
	}
	

	// cuts the image into square tiles whose side is the image height
	public final void loadTiles(short resid, int rows, int columns, boolean vertical) {
		// Under low memory, nothing is loaded and the existing tiles stay.
		if (!TileSet.checkMemory()) return;
		
		MediaResource res = ResourceStore.getData(resid);
		if (res == null) return;

		if (res.image == null) {
			if (res.data == null || res.data.length == 0) return;
			// The decoded image is kept on the resource so later loads skip decoding.
			res.image = Image.createImage(res.data, 0, res.data.length);
		}

		int tileSize = res.image.getHeight(); 
		int imageWidth = res.image.getWidth();

		Vector tileList = new Vector();

		// The outer loop runs once. Example: a 64x16 image gives four 16x16 tiles. The image width must
		// be a multiple of the height, or the last region passes the edge and createImage throws.
		for (int y = 0; y < tileSize; y += tileSize) {
			for (int x = 0; x < imageWidth; x += tileSize) {
				Image tile = Image.createImage(Image.createImage(res.image, x, y, tileSize, tileSize, 0));
				tileList.addElement(TileSet.normalizeKeyColor(tile));
			}
		}
		this.tiles = new Image[tileList.size()];
		tileList.copyInto(this.tiles);
	}
}
