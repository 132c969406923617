/*
 * Lays a region map out over the plot area and serializes it for a web client. A map is chosen by
 * name, and its image and region shapes come from MapXMLHelper. During layout, the plot builds one
 * AffineTransform that fits the image into the plot bounds. For each data point whose series name
 * matches the map, the matching region is traced by colour from its click points, and the region
 * gets a coloured ShapeGlyph and a centred label. draw paints the map image and then the series in
 * plot-local coordinates. toJSONObject rebuilds pathMap in image pixel coordinates and sends it
 * with the image as base64 PNG.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Base64;
import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.base.MapXMLHelper;
import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ColorSelect4Shape;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JPanel;

/**
 * 地图类型
 */
public class MapPlotGlyph extends PlotGlyph {
	private static final long serialVersionUID = 1111932837975659038L;
	private static final double RADIUSSIZE = 5;
	private static final double MIL_SECOND = 1000.0D;

	/**
	 * Key used to look up the MapAttr in MapXMLHelper on every layout, draw and serialization, so
	 * changing it switches all three to another map.
	 */
	private String mapName = "";
	//key:name，value是GeneralPath
	private HashMap pathMap = new HashMap();
	/**
	 * Value-to-colour ranges for region fills. The setter accepts null, and createDrawGlyph then
	 * skips the colour fill.
	 */
	private MapHotAreaColor areaColors = new MapHotAreaColor();

	public MapPlotGlyph() {
		super();
	}

	/**
	 * Deliberately empty, so no axis is laid out for maps.
	 */
	public void layoutAxisGlyph(int width) {
		// map还不支持AxisGlyph
	}

	/**
	 * 布置数据系列图形
	 * 
	 * @param width
	 *            空间宽度
	 */
	public void layoutDataSeriesGlyph(int width) {
		// Returns early without touching any data point when the map is unknown or has no image,
		// so earlier draw glyphs stay in place.
		MapAttr attr = (MapAttr) MapXMLHelper.getInstance().getMapAttr(mapName);
		if (attr == null) {
			return;
		}
		Image image = attr.getMapImage();
		if (image == null) {
			return;
		}
		DataSeries dsg = null;
		int num = 0;
		long t = System.currentTimeMillis();
		// The transform is computed once before the loops, so every region is scaled by the same
		// factor for the current plot bounds.
		AffineTransform trans = this.getTransorm();
		for (int i = 0; i < this.getSeriesSize(); i++) {
			dsg = this.getSeries(i);
			num = dsg.getDataPointCount();
			for (int j = 0; j < num; j++) {
				DataPoint dp = dsg.getDataPoint(j);
				// Only points whose series name equals the map name are laid out, which lets
				// several series share the plot while just one map is shown.
				if(!ComparatorUtils.equals(dp.getSeriesName(), mapName)){
					continue;
				}
				// A null value removes both the shape and the label, so nothing is drawn for that
				// region.
				if (dp.isValueIsNull()) {
					dp.setDrawImpl(null);
					dp.setDataLabel(null);
				} else {
					MapShapeValue value = attr.getShapeValue(dp
							.getCategoryOriginalName());
					// A category with no matching region keeps whatever draw glyph it already had.
					if (value == null) {
						continue;
					}
					Shape shape = this.createDataPointShape(value, attr, trans);
					dp.setDrawImpl(this.createDrawGlyph(dp, shape));
					this.recalculateTextGlyphBounds(dp, shape, width);
				}
			}
		}
		long t2 = System.currentTimeMillis();
		// The logged figure is the elapsed time in milliseconds.
		FRLogger.getLogger().info("layout time: " + (t2 - t) + " second/1000");
	}

	/**
	 * Ignores the mark type and always picks regions by colour at each stored point, then unites
	 * them. For example, an island region with two click points becomes one path with two
	 * subpaths, scaled into plot coordinates by trans.
	 */
	private Shape createDataPointShape(MapShapeValue value, MapAttr attr,
			AffineTransform trans) {
		Image image = attr.getMapImage();
		Point[] points = value.getShape();
		GeneralPath p = null;
		// 点击shape的方式创建形状
		ColorSelect4Shape select = new ColorSelect4Shape();
		// The image must be loaded into the selector before any click point is resolved against
		// it.
		select.makesureImage(image);
		Point point = null;
		for (int i = 0; i < points.length; i++) {
			point = points[i];
			select.makesureClickPoint(point.getX(), point.getY());
			GeneralPath p2 = select.getSelectedPath();
			if (p != null) {
				// Passing false to append keeps each picked region as a separate subpath instead
				// of joining it with a line.
				p.append(p2, false);
			} else {
				p = p2;
			}
		}
		return p.createTransformedShape(trans);
	}

	//主要是算图形进行放大的AffineTransform 
	private AffineTransform getTransorm() {
		//(0,0)-->(x,y)
		//(左上,右下)
		MapAttr attr = (MapAttr) MapXMLHelper.getInstance().getMapAttr(mapName);
		// When the map is unknown, srcRect stays empty.
		Rectangle2D srcRect = new Rectangle2D.Double();
		if (attr != null) {
			Image image = attr.getMapImage();
			srcRect.setFrame(0, 0, image.getWidth(new JPanel()), image
					.getHeight(new JPanel()));
		}
		Rectangle2D destRect = new Rectangle2D.Double(0, 0, this.getBounds()
				.getWidth(), this.getBounds().getHeight());
		// Picks the smaller axis ratio so the whole image fits while keeping its aspect ratio.
		double scale = Math.min(
				destRect.getWidth() / srcRect.getWidth(),
				destRect.getHeight() / srcRect.getHeight());
		double tx = destRect.getX() - scale * srcRect.getX();
		double ty = destRect.getY() - scale * srcRect.getY();
		// Centres the spare space on the slack axis. For example, a 400x200 image in a 600x600
		// plot gives scale = min(1.5, 3) = 1.5 and a scaled size of 600x300, so tx = 0 and ty =
		// (600 - 300) / 2 = 150.
		if (scale * srcRect.getWidth() < destRect.getWidth())
			tx += (destRect.getWidth() - scale * srcRect.getWidth()) / 2;
		if (scale * srcRect.getHeight() < destRect.getHeight())
			ty += (destRect.getHeight() - scale * srcRect.getHeight()) / 2;
		return new AffineTransform(scale, 0, 0, scale, tx, ty);
	}

	public void setAreaColors(MapHotAreaColor newarea) {
		areaColors = newarea;
	}

	public MapHotAreaColor getAreaColors() {	
		return areaColors;
	}

	/**
	 * Wraps the region shape in a ShapeGlyph. Its fill comes from condition attributes when they
	 * supply a background, and from the value ranges otherwise.
	 */
	private Glyph createDrawGlyph(DataPoint dimPoint, Shape v) {
		ShapeGlyph sg = new ShapeGlyph();
		Rectangle2D rect = v.getBounds2D();
		// A region with zero width or zero height would be invisible, so it is replaced by a 4x4
		// circle centred on the top-left corner of its bounds.
		if (rect.getWidth() != 0 && rect.getHeight() != 0) {
			sg.setShape(v);
		} else {
			Shape circle = new Arc2D.Double(rect.getX() - 2, rect
					.getY()
					- 2, 4, 4, 0, 360,
					Arc2D.OPEN);
			sg.setShape(circle);
		}
		if (this.getConditionCollection().getAttrByResult(dimPoint).getExisted(AttrBackground.class) != null) {
			sg.dealCondition(this.getConditionCollection(), dimPoint, createColors4Series());
		} else if(areaColors != null){
			Color color = areaColors.getColorWithValue(dimPoint.getValue());
			// Points with a null value get no background, even when a colour was looked up.
			if(!dimPoint.isValueIsNull()){
				sg.setBackground(ColorBackground.getInstance(color));
			}
		}
		return sg;
	}

	/**
	 * Centres the label's preferred size on the middle of the shape's bounds, then moves it 2
	 * right and 2 down and shrinks it by 2 in width and 3 in height. For example, centre (100,50)
	 * with a 40x20 label gives the bounds (82, 42, 38, 17).
	 */
	private void recalculateTextGlyphBounds(DataPoint dimPoint, Shape shape,
			int width) {
		TextGlyph textGlyph = dimPoint.getDataLabel();
		if (textGlyph == null) {
			return;
		}
		Dimension2D dim = textGlyph.preferredDimensionWithNoRotation(width);
		Rectangle2D rect = shape.getBounds2D();
		double dimW = dim.getWidth();
		double dimH = dim.getHeight();
		double recW = rect.getCenterX() - dimW / 2;
		double recH = rect.getCenterY() - dimH / 2;
		textGlyph.setBounds(new Rectangle2D.Double(recW + 2, recH + 2,
				dimW - 2, dimH - 3));
	}

	public String getPlotGlyphType() {
		return "MapPlotGlyph";
	}

	/**
	 * 设置地图名称
	 * 
	 * @param mapName
	 *            地图名称
	 */
	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	/**
	 * 获取地图名称
	 */
	public String getMapName() {
		return mapName;
	}

	/**
	 * 设置地图路径的hashmap
	 * 
	 * @param hashMAp
	 *            地图路径的hashmap
	 */
	public void setPathMap(HashMap hashMAp) {
		pathMap = hashMAp;
	}

	/**
	 * 绘制
	 * 
	 * @param g
	 *            画笔
	 */
	public void draw(Graphics g, int width) {
		Graphics2D g2d = (Graphics2D) g;
		// The info text is drawn before the translate, so it stays in the outer coordinates.
		this.drawInfo(g);// 绘制文本信息
		// Moves the origin to the plot corner, which matches the (0,0)-based destination rectangle
		// used by getTransorm during layout.
		g2d.translate(getBounds().getX(), getBounds().getY());
		// 获取图像
		drawBackgroundWithShapes(g2d);
		// All shapes are drawn before any label, so labels are never covered by a neighbouring
		// region.
		int n = getSeriesSize();
		for (int i = 0; i < n; i++) {
			this.getSeries(i).draw(g, width);
		}
		int l = getSeriesSize();
		for (int i = 0; i < l; i++) {
			getSeries(i).drawLabel(g, width);
		}
		// Restores the caller's origin, which later drawing on g relies on.
		g2d.translate(-getBounds().getX(), -getBounds().getY());
	}

	/**
	 * Paints the map image over the plot's width and height at the already-translated origin,
	 * under the region shapes.
	 */
	private void drawBackgroundWithShapes(Graphics2D g) {
		MapAttr attr = (MapAttr) MapXMLHelper.getInstance().getMapAttr(mapName);
		if (attr != null) {
			Image image = attr.getMapImage();
			Rectangle2D plotBounds = this.getBounds();
			GraphHelper
					.paintImage(g, (int) plotBounds.getWidth(),
							(int) plotBounds.getHeight(), image,
							4, -1, -1, -1, -1);
		}
	}

	/**
	 * Writes stored data to a JSONObject.
	 * 
	 * @see com.fr.chart.chartglyph.Glyph#toJSONObject()
	 */
	public JSONObject toJSONObject() throws JSONException {
		long l1 = System.currentTimeMillis();
		JSONObject jsonObject = super.toJSONObject();
		jsonObject.put("mapAreaColor", this.getAreaColors().toJSONObject());
		jsonObject.put("mapName", mapName);
		long l2 = System.currentTimeMillis();
		FRContext.getLogger().info(
				"First Step\uff1a" + (double) (l2 - l1) / 1000 + "Second");
		// The return-button icons are only added when the plot has more than one series.
		this.putMapReturnButtonToJS(jsonObject);
		long l3 = System.currentTimeMillis();
		FRContext.getLogger().info(
				"Second Step\uff1a" + (double) (l3 - l2) / 1000 + "Second");
		// The map is cleared and rebuilt on each call. Because setPathMap stores the caller's map
		// as it is, that same map is emptied and refilled.
		this.pathMap.clear();
		HashMap imageBoundsMap = new HashMap();
		HashMap imageMap = new HashMap();
		ColorSelect4Shape select = new ColorSelect4Shape();
		MapAttr attr = (MapAttr) MapXMLHelper.getInstance().getMapAttr(mapName);
		if (attr != null && attr.getMapImage() != null) {
			Image image = attr.getMapImage();
			int width = image.getWidth(new JPanel());
			int height = image.getHeight(new JPanel());
			// Reloads the image into the selector only when it does not already hold it.
			if (!select.hasLoadedImage(image)) {
				select.makesureImage(image);
			}
			imageMap.put(mapName, image);
			imageBoundsMap.put(mapName, new Dimension(width, height));
			// Every region of the map is exported, not just those that have data points. The paths
			// are left in image pixel coordinates, with no plot transform applied.
			for (Iterator ite = attr.shapeValuesIterator(); ite.hasNext();) {
				String name = (String) ite.next();
				MapShapeValue shapeValue = attr.getShapeValue(name);
				// 获取路径
				GeneralPath path = createPathWithPoints(shapeValue, select);
				pathMap.put(name, path);
			}
		}
		// The pathMap key is left out entirely when the map has no regions or could not be found.
		if (!pathMap.isEmpty()) {
			jsonObject.put("pathMap", pathMap2JSONArray());
		}
		long l4 = System.currentTimeMillis();
		FRContext.getLogger().info(
				"Third Step\uff1a" + (double) (l4 - l3) / 1000 + "Second");
		this.putImageBounds4JS(imageBoundsMap, imageMap, jsonObject);
		long l5 = System.currentTimeMillis();
		FRContext.getLogger().info(
				"Fouth Step:" + +(double) (l5 - l4) / 1000 + "Second");
		FRContext.getLogger().info(
				"All Time:" + +(double) (l5 - l1) / 1000 + "Second");
		return jsonObject;
	}

	/**
	 * Writes one entry per map with the image's pixel size and two encodings of the same image: an
	 * embedded form under "onie" and a PNG data URI under "onsrc".
	 */
	private void putImageBounds4JS(HashMap imageBoundsMap, HashMap imageMap,
			JSONObject jo) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		for (Object name : imageBoundsMap.keySet()) {
			Dimension di = (Dimension) imageBoundsMap.get(name);
			JSONObject item = new JSONObject();
			item.put("mapName", name);
			item.put("mapWidth", di.getWidth());
			item.put("mapHeight", di.getHeight());
			Image image = (Image) imageMap.get(name);
			item.put("onie", ChartBaseUtils.addImageAsEmb(image));
			item.put("onsrc", new StringBuffer().append("data:image/png;base64,").append(Base64.encode(image, "png")).toString());
			jsonArray.put(item);
		}
		jo.put("imageBounds", jsonArray);
	}

	private void putMapReturnButtonToJS(JSONObject jo) throws JSONException {
		if (this.getSeriesSize() > 1) {
			BufferedImage normal = BaseUtils
					.readImage("com/fr/chart/base/mapNormal.png");
			jo.put("normalIEsrc", ChartBaseUtils.addImageAsEmb(normal));
			jo.put("normalsrc", new StringBuffer().append("data:image/png;base64,").append(Base64.encode(normal, "png")).toString());
			BufferedImage ol = BaseUtils
					.readImage("com/fr/chart/base/mapOn.png");
			jo.put("mapOnIEsrc", ChartBaseUtils.addImageAsEmb(ol));
			jo.put("mapOnsrc", new StringBuffer().append("data:image/png;base64,").append(Base64.encode(ol, "png")).toString());
		}
	}

	/**
	 * Builds a region path for export. Mark type 0 (POINT) gives a circle of radius RADIUSSIZE
	 * around the first point, and any other mark type unites the colour-picked region at each
	 * point, as in createDataPointShape.
	 */
	private GeneralPath createPathWithPoints(MapShapeValue v,
			ColorSelect4Shape select) {
		Point[] points = v.getShape();
		GeneralPath p = new GeneralPath();
		if (v.getMarkType() == 0) {
			// The moveTo starts the path, and the circle is then appended as a separate subpath
			// centred on that point.
			p.moveTo((float) points[0].getX(), (float) points[0].getY());
			double r = MapPlotGlyph.RADIUSSIZE;
			double x = points[0].getX() - r;
			double y = points[0].getY() - r;
			p
					.append(new Arc2D.Double(x, y, 2 * r, 2 * r, 0, 360,
							Arc2D.OPEN), false);
		} else {
			for (int i = 0; i < points.length; i++) {
				select.makesureClickPoint(points[i].getX(), points[i].getY());
				p.append(select.getSelectedPath(), false);
			}
		}
		return p;
	}

	public boolean equals(Object obj) {
		// Rejects any object that is not a map plot before the inherited comparison runs.
		if (obj instanceof MapPlotGlyph == false) {
			return false;
		}
		return super.equals(obj);
	}

	/**
	 * Turns pathMap into an array of {key, path} entries. The order follows the HashMap's
	 * iteration order.
	 */
	private JSONArray pathMap2JSONArray() throws JSONException {
		JSONArray ret = new JSONArray();
		for (Object s : pathMap.keySet()) {
			String key = s.toString();
			GeneralPath path = (GeneralPath) pathMap.get(key);
			JSONObject item = new JSONObject();
			item.put("key", key);
			item.put("path", ChartBaseUtils.generalPath2JS(path));
			ret.put(item);
		}
		return ret;
	}
}
