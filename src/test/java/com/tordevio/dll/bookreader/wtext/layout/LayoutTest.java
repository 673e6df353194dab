/*
 * Lays out JSON-described text with ElementList, using a fixed StyleContext that doubles every
 * scaled size, and checks the resulting Line. The checks cover how lines break, how floats narrow
 * the lines beside them and the rows where an image can be found. Other tests cover style parsing
 * and inheritance, ChapterLocator parsing and BookDataParser decoding with a book key. The helper
 * layout() feeds each layout test, and lines() reduces a Line to its text rows.
 */
package com.tordevio.dll.bookreader.wtext.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.Paint;

import com.tordevio.dll.bookreader.BookDataParser;
import com.tordevio.dll.bookreader.ChapterLocator;
import com.tordevio.dll.bookreader.imagecache.WTextImage;
import com.tordevio.dll.bookreader.wtext.BlockStyle;
import com.tordevio.dll.bookreader.wtext.ColorStyle;
import com.tordevio.dll.bookreader.wtext.ElementList;
import com.tordevio.dll.bookreader.wtext.ImageSource;
import com.tordevio.dll.bookreader.wtext.Margin;
import com.tordevio.dll.bookreader.wtext.PaintCache;
import com.tordevio.dll.bookreader.wtext.StyleContext;
import com.tordevio.wk.ZlibJsonCodec;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutTest {

	/**
	 * Shared by every test: scale doubles its input, so a "10dp" size becomes 20, and each
	 * paragraph starts from a 16-size black BlockStyle.
	 */
	static final StyleContext CONTEXT = new StyleContext() {
		@Override
		public ImageSource loadImage(JSONObject data) {
			return new WTextImage(data, null);
		}

		@Override
		public float scale(float size) {
			return size * 2;
		}

		@Override
		public BlockStyle getParagraphStyle() {
			return new BlockStyle(16, Color.BLACK);
		}
	};

	/**
	 * Lays out at the given width with a PaintCache(1) and a null first argument to layout.
	 */
	static Line layout(String wtext, int width) throws Exception {
		return new ElementList(new JSONArray(wtext), CONTEXT).layout(null, new PaintCache(1), width);
	}

	/**
	 * Keeps only groups whose first item is a TextRun, so groups holding floated images are
	 * skipped; every group must have at least one item, or get(0) throws.
	 */
	static List<ElementGroup> lines(Line line) {
		List<ElementGroup> groups = new ArrayList<ElementGroup>();
		for (Object element : line.elements) {
			if (element instanceof ElementGroup && ((ElementGroup) element).items.get(0) instanceof TextRun) {
				groups.add((ElementGroup) element);
			}
		}
		return groups;
	}

	@Test
	public void stylesParseAndInherit() throws Exception {
		BlockStyle base = new BlockStyle(16, Color.BLACK);
		// Expects "10dp" to scale to 20, "4px" and the plain 2 to stay as they are, and " Center "
		// with spaces and capitals to give align 1; Margin takes left before top.
		BlockStyle p = base.parseStyle(CONTEXT, new JSONObject("{\"size\":\"10dp\",\"bold\":\"yes\","
				+ "\"color\":\"#FF0000\",\"align\":\" Center \",\"padding_left\":\"4px\",\"padding_top\":2}"));
		assertEquals(20f, p.size, 0);
		assertTrue(p.bold);
		assertEquals(Color.RED, p.color);
		assertEquals(1, p.align);
		assertEquals(new Margin(4, 2, 0, 0), p.padding);
		assertEquals(16f, base.size, 0);
		// A color and an align the parser does not accept change nothing, so the same instance
		// comes back.
		assertSame(base, base.parseStyle(CONTEXT, new JSONObject("{\"color\":\"no color\",\"align\":\"middle\"}")));

		// The child keeps the parent's size of 20 and overrides bold and color, while p keeps its
		// red.
		ColorStyle child = p.inflate(CONTEXT, new JSONObject("{\"color\":\"#00ff00\",\"bold\":\"false\"}"));
		assertEquals(20f, child.size, 0);
		assertEquals(false, child.bold);
		assertEquals(Color.GREEN, child.color);
		assertEquals(Color.RED, p.color);
	}

	@Test
	public void aLongRunBreaksIntoFullLines() throws Exception {
		String text = "山".repeat(100);
		Line line = layout("[\"" + text + "\"]", 300);
		Paint paint = new PaintCache(1).getPaint(new ColorStyle());
		// Full lines hold floor(300 / glyph width) glyphs; if a glyph measured 16, perLine is 18
		// and the expected count is (100 + 17) / 18 = 6.
		int perLine = (int) (300 / paint.measureText("山"));
		List<ElementGroup> lines = lines(line);
		assertEquals((100 + perLine - 1) / perLine, lines.size());
		for (int i = 0; i < lines.size() - 1; i++) {
			assertEquals(perLine, ((TextRun) lines.get(i).items.get(0)).count);
		}
		// The second row starts exactly where the first one ends, with no gap.
		assertEquals(lines.get(1).top, lines.get(0).getHeight());
	}

	@Test
	public void floatsNarrowTheLinesBesideThem() throws Exception {
		String text = "山".repeat(60);
		// A 40x40 image floated left indents the first row by 40, and the last row, which lies
		// below the float, starts with no indent.
		Line left = layout("[{\"body\":[{\"type\":\"img\",\"float\":\"left\",\"wfile\":\"1:a.png:40:40\"},\"" + text + "\"]}]", 300);
		List<ElementGroup> lines = lines(left);
		assertEquals(40, lines.get(0).indent);
		ElementGroup below = lines.get(lines.size() - 1);
		assertTrue(below.top >= 40);
		assertEquals(0, below.indent);

		Line right = layout("[{\"body\":[{\"type\":\"img\",\"float\":\"right\",\"wfile\":\"1:a.png:40:40\"},\"" + text + "\"]}]", 300);
		// A right float is laid out first, at 300 - 40 = 260, and the text beside it fits in 260,
		// with as many glyphs per row as the left-float case.
		ElementGroup floated = (ElementGroup) right.elements.get(0);
		assertTrue(floated.items.get(0) instanceof ImageItem);
		assertEquals(260, floated.indent);
		TextRun first = (TextRun) lines(right).get(0).items.get(0);
		assertTrue(first.width <= 260);
		assertTrue(((TextRun) lines(left).get(0).items.get(0)).count == first.count);

		// An image as wide as the whole layout is still placed first, and the single glyph still
		// gets exactly one text row.
		Line wide = layout("[{\"padding_left\":\"4px\",\"body\":[{\"type\":\"img\",\"float\":\"right\",\"wfile\":\"1:a.png:300:40\"},\"山\"]}]", 300);
		assertTrue(((ElementGroup) wide.elements.get(0)).items.get(0) instanceof ImageItem);
		assertEquals(1, lines(wide).size());
	}

	@Test
	public void aBlockImageIsFoundByItsRows() throws Exception {
		Line line = layout("[\"山\", {\"type\":\"img\",\"wfile\":\"244:img/mountain.png:120:80\"}]", 300);
		// line_top of the first record marks where the block image begins; one row inside gives
		// index 0, and rows above it or 160 below it give -1.
		int top = ((ContentValues) line.lineRecords.get(0)).getAsInteger("line_top");
		assertEquals(0, line.findRecordIndex(top + 1));
		assertEquals("img/mountain.png", line.getFileInfo(0));
		assertEquals(-1, line.findRecordIndex(top - 1));
		assertEquals(-1, line.findRecordIndex(top + 160));
	}

	@Test
	public void locatorsReadTheirParts() {
		// The parts are file size, path, width and height; a string with only two parts gives
		// fileSize -1 and a null path.
		ChapterLocator image = new ChapterLocator("116:img/leaf.png:32:48");
		assertEquals(116, image.fileSize);
		assertEquals("img/leaf.png", image.path);
		assertEquals(32, image.width);
		assertEquals(48, image.height);
		ChapterLocator shortOne = new ChapterLocator("img/leaf.png:32");
		assertEquals(-1, shortOne.fileSize);
		assertNull(shortOne.path);
	}

	@Test
	public void payloadsDecodeWithTheBookKey() throws Exception {
		byte[] cipher = ZlibJsonCodec.encryptString(1, "{\"chapters\":[]}", ZlibJsonCodec.buildKey(1, 1, 2));
		// Framed the same way ContentServer frames .json wfiles: two prefix bytes, then the
		// cipher.
		byte[] framed = new byte[cipher.length + 2];
		framed[0] = 0x78;
		framed[1] = 1;
		System.arraycopy(cipher, 0, framed, 2, cipher.length);
		assertTrue(BookDataParser.parseJson(framed, 1, 2).has("chapters"));
		// Without the book's ids the same bytes do not decode, while plain JSON bytes parse as
		// they are.
		assertNull(BookDataParser.parseJson(framed));
		assertTrue(BookDataParser.parseJson("{\"a\":1}".getBytes()).has("a"));
	}
}
