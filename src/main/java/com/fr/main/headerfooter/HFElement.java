/*
 * Contract for one header or footer element: its size at a resolution, and cloning.
 */
package com.fr.main.headerfooter;

import java.awt.geom.Dimension2D;

/**
 * 页眉页脚中的一个元素.
 */
public interface HFElement extends Cloneable, java.io.Serializable {

	/**
	 * 在该分辨率下占的大小
	 */
	public Dimension2D getSize(int resolution);

	public Object clone() throws CloneNotSupportedException;
}
