/*
 * Draws a 3D box by projecting its eight corners through a Projection, then filling and outlining
 * the faces listed in covers. Every drawing or shape call runs init first to recompute the corners
 * from x, y, z, width, height and deep, and the face builders only read those cached points. Top
 * and bottom use a brighter version of a colour background, left and right a darker one, and front
 * and back the background as is. draw restores the Graphics2D paint and composite afterwards, and
 * paintLine restores the stroke.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Iterator;

/**
 * 立方体
 */
public class Cubic extends GeneralGlyph implements Object3D {

	private static final long serialVersionUID = 7339367968061606971L;
	
	/**
	 * Face codes used in covers. Faces are painted in the order they appear there, so later faces
	 * cover earlier ones.
	 */
	public static final byte TOP 	= 0;
	public static final byte BOTTOM = 1;
	public static final byte LEFT 	= 2;
	public static final byte RIGHT 	= 3;
	public static final byte FRONT 	= 4;
	public static final byte BACK 	= 5;

	private float x = 0;
	private float y = 0;
	private float z = 0;

	private float width;
	private float height;
	/**
	 * The box extends from the plane z back to z - deep; the default depth is 60.
	 */
	private float deep = 60;
	
	/**
	 * Default visible faces are top, right and front, in that order. A null covers paints nothing
	 * and makes getShape return an empty path.
	 */
	private byte[] covers = new byte[]{TOP, RIGHT, FRONT};
	
	private Projection projection = new Projection();
	/**
	 * Corner cache filled by init. For index i, bit 1 adds width, bit 2 adds height and bit 4
	 * moves from z to z - deep; for example, 3 is (x+width, y+height, z) and 6 is (x, y+height,
	 * z-deep).
	 */
	private Point2D[] points = new Point2D[8];
	
	public Cubic() {
	}

    /**
     * z stays 0 and deep stays 60 with this constructor.
     */
    public Cubic(double x, double y, double width, double height) {
        this.x = (float) x;
        this.y = (float) y;
        this.width = (float) width;
        this.height = (float) height;
    }
	
	public void setCovers(byte[] covers){
		// The array is stored as given, so later changes to the caller's array change which faces
		// are drawn.
		this.covers = covers;
	}
	
	public void setCubicWidthHeight(double width, double height){
		this.width = (float)width;
		this.height = (float)height;
	}
	
	public void setCubic(double x, double y , double z , double width, double height, double deep){
		this.x = (float)x;
		this.y = (float)y;
		this.z = (float)z;
		this.width = (float)width;
		this.height = (float)height;
		this.deep = (float)deep;
	}

	public double getDeep() {
		return deep;
	}

	public void setDeep(double deep) {
		this.deep = (float)deep;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	/**
	 * draw
	 */
	public void draw(Graphics g, int count) {

		Graphics2D g2d = (Graphics2D) g;

		//保存原有的paint和composite, 绘制后恢复
		Paint p = g2d.getPaint();
		Composite c = g2d.getComposite();
		
		// One alpha value from getAlpha applies to both the fills and the borders.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.getAlpha()));	
		
		// Corners are recomputed before any face path is built, so changes to size, position or
		// projection take effect.
		init();
		
		// Fills come before borders so the outlines stay on top.
		paintBackground(g2d);
		paintLine(g2d);
		
		g2d.setPaint(p);
		g2d.setComposite(c);
	}
	
	private void paintBackground(Graphics2D g2d) {
		// Without a background only the fills are skipped; borders may still be drawn.
		if (getBackground() == null) {
			return;
		}
		
		Background brighter = getBrighterBackground();
		Background darker = getDarkerBackground();
		
		if(covers != null){
			for(int i = 0; i < covers.length; i++){
				switch(covers[i]){
					case TOP: brighter.paint(g2d, top()); break;
					case BOTTOM: brighter.paint(g2d, bottom()); break;
					case LEFT: darker.paint(g2d, left()); break;
					case RIGHT: darker.paint(g2d, right()); break;
					case FRONT: getBackground().paint(g2d, front()); break;
					case BACK: getBackground().paint(g2d, back()); break;
				}
			}
		}
	}
	
	private void paintLine(Graphics2D g2d) {
		int borderStyle = this.getBorderStyle();
		
		// Border style 0 or no border color means no outlines are drawn.
		if (borderStyle == 0 || getBorderColor() == null) {
			return;
		}
		
		Stroke stroke = g2d.getStroke();
		
		// The stroke is saved above and restored at the end; the paint is restored by draw.
		g2d.setStroke(GraphHelper.getStroke(borderStyle));	
		g2d.setPaint(getBorderColor());
		
		if(covers != null){
			for(int i = 0; i < covers.length; i++){
				switch(covers[i]){
					case TOP: g2d.draw(top()); break;
					case BOTTOM: g2d.draw(bottom()); break;
					case LEFT: g2d.draw(left()); break;
					case RIGHT: g2d.draw(right()); break;
					case FRONT: g2d.draw(front()); break;
					case BACK: g2d.draw(back()); break;
				}
			}
		}
		
		g2d.setStroke(stroke);
	}

	/*
	 * 正面背景色的亮色，用于顶面和底面，当前背景若是背景色则返回一个新的背景色，
	 * 否则返回当前背景
	 */
	private Background getBrighterBackground() {
		Background background = getBackground();
		if(background instanceof ColorBackground){
			if( ((ColorBackground)background).getColor() != null ){
				// Only a ColorBackground with a color gets lightened; any other Background is
				// returned unchanged and used for every face.
				background = ColorBackground.getInstance( ((ColorBackground)background).getColor().brighter());
			} 
		}
		return background;
	}
	
	/*
	 * 正面背景色的暗色，用于左面和右面，当前背景若是背景色则返回一个新的背景色，
	 * 否则返回当前背景
	 */
	private Background getDarkerBackground() {
		Background background = getBackground();
		if(background instanceof ColorBackground){
			if( ((ColorBackground)background).getColor() != null ){
				background = ColorBackground.getInstance( ((ColorBackground)background).getColor().darker());
			} 
		}
		return background;
	}
	/*
	 * 根据3D属性初始化8个设备端点坐标
	 */
	private void init() {
		// Corners 0 to 3 lie on the front plane z and corners 4 to 7 on the back plane z - deep,
		// each set ordered (x,y), (x+w,y), (x,y+h), (x+w,y+h).
		points[0] = projection.projectee(x, y, z);
		points[1] = projection.projectee(x + width, y, z);
		points[2] = projection.projectee(x, y + height, z);
		points[3] = projection.projectee(x + width, y + height, z);
		
		points[4] = projection.projectee(x, y, z - deep);
		points[5] = projection.projectee(x + width, y, z - deep);
		points[6] = projection.projectee(x, y + height, z - deep);
		points[7] = projection.projectee(x + width, y + height, z - deep);
	}
	
	/*
	 * 上面
	 */
	private GeneralPath top(){
		GeneralPath gp = new GeneralPath();
		
		// The face at y, joining the front edge 0-1 to the back edge 5-4.
		gp.moveTo( (float) points[0].getX(), (float) points[0].getY() );
		gp.lineTo( (float) points[1].getX(), (float) points[1].getY() );
		gp.lineTo( (float) points[5].getX(), (float) points[5].getY() );
		gp.lineTo( (float) points[4].getX(), (float) points[4].getY() );
		gp.closePath();
		
		return gp;
	}
	
	/*
	 * 下面
	 */
	private GeneralPath bottom(){
		GeneralPath gp = new GeneralPath();
		
		// The face at y + height, using corners 2, 3, 7 and 6.
		gp.moveTo( (float) points[2].getX(), (float) points[2].getY() );
		gp.lineTo( (float) points[3].getX(), (float) points[3].getY() );
		gp.lineTo( (float) points[7].getX(), (float) points[7].getY() );
		gp.lineTo( (float) points[6].getX(), (float) points[6].getY() );
		gp.closePath();
		
		return gp;
	}

	/*
	 * 右面
	 */
	private GeneralPath right(){
		GeneralPath gp = new GeneralPath();
		
		// The face at x + width, using corners 1, 3, 7 and 5.
		gp.moveTo( (float) points[1].getX(), (float) points[1].getY() );
		gp.lineTo( (float) points[3].getX(), (float) points[3].getY() );
		gp.lineTo( (float) points[7].getX(), (float) points[7].getY() );
		gp.lineTo( (float) points[5].getX(), (float) points[5].getY() );
		gp.closePath();
		
		return gp;
	}
	
	/*
	 * 左面
	 */
	private GeneralPath left(){
		GeneralPath gp = new GeneralPath();
		
		// The face at x, using corners 0, 2, 6 and 4.
		gp.moveTo( (float) points[0].getX(), (float) points[0].getY() );
		gp.lineTo( (float) points[2].getX(), (float) points[2].getY() );
		gp.lineTo( (float) points[6].getX(), (float) points[6].getY() );
		gp.lineTo( (float) points[4].getX(), (float) points[4].getY() );
		gp.closePath();
		
		return gp;
	}
	
	/*
	 * 正面
	 */
	private GeneralPath front(){
		GeneralPath gp = new GeneralPath();
		
		// The face on the front plane z, using corners 0, 1, 3 and 2.
		gp.moveTo( (float) points[0].getX(), (float) points[0].getY() );
		gp.lineTo( (float) points[1].getX(), (float) points[1].getY() );
		gp.lineTo( (float) points[3].getX(), (float) points[3].getY() );
		gp.lineTo( (float) points[2].getX(), (float) points[2].getY() );
		gp.closePath();
		
		return gp;
	}
	
	/*
	 * 背面
	 */
	private GeneralPath back(){
		GeneralPath gp = new GeneralPath();
		
		// The face on the back plane z - deep, using corners 4, 5, 7 and 6.
		gp.moveTo( (float) points[4].getX(), (float) points[4].getY() );
		gp.lineTo( (float) points[5].getX(), (float) points[5].getY() );
		gp.lineTo( (float) points[7].getX(), (float) points[7].getY() );
		gp.lineTo( (float) points[6].getX(), (float) points[6].getY() );
		gp.closePath();
		
		return gp;
	}
	
	/*
	 * 正面
	 */
	public Shape getFrontShape() {
		// Recomputes the corners, so this works without an earlier draw.
		init();
		return front();
	}
	
	/**
	 * 得到各可见面组成的形状
	 * @return 由covers中各面拼接的路径
	 */
	public Shape getShape() {
		
		init();
		
		GeneralPath gp = new GeneralPath();
		
		if(covers != null){
			for(int i = 0; i < covers.length; i++){
				switch(covers[i]){
					// Appended without connecting, so each face stays a separate closed subpath.
					case TOP: gp.append(top(), false); break;
					case BOTTOM: gp.append(bottom(), false); break;
					case LEFT: gp.append(left(), false); break;
					case RIGHT: gp.append(right(), false); break;
					case FRONT: gp.append(front(), false); break;
					case BACK: gp.append(back(), false); break;
				}
			}
		}
		
		return gp;
	}
	
	/**
	 * 得到填充区域
	 */
	public Shape getOutline4Fill() {
		return getShape();
	}

	// 立方体没有可选的子元素, 返回空迭代器而不是null
	public Iterator selectableChildren() {
	    return Collections.EMPTY_LIST.iterator();
	}
	
	/**
	 * 判断是否相等
	 * @param obj 判断对象
	 * @return 是否相等
	 */
	public boolean equals(Object obj){
		// Beyond super.equals, only deep and projection are compared here; x, y, z, width, height
		// and covers are not.
		return obj instanceof Cubic && super.equals(obj)
			&& ((Cubic)obj).getDeep() == deep
			&& ComparatorUtils.equals(((Cubic)obj).getProjection(), projection);
	}
    
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        
        jo.put("x", x);
        jo.put("y", y);
        jo.put("z", z);
        jo.put("width", width);
        jo.put("height", height);
        jo.put("deep", deep);
        // Holds whatever the last init computed; before any init every entry is null.
        jo.put("points", points);
        jo.put("projection", projection.toJSONObject());
        
        return jo;
    }
}
