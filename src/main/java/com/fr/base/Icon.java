/*
 * Names an icon and keeps either a path to it or the image itself. In XML it stores a "NAME" child
 * plus either a "PATH" child or an "ICONIMAGE" child that holds the image. readXML restores
 * whichever of these children is present.
 */
package com.fr.base;

import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Image;

public class Icon implements XMLable{
	public static String XML_TAG = "Icon";
	
	private  String name;
	private  String path;
	private Image image;

	public Icon(){

	}

	public Icon(String name, String path){
		this.name = name;
		this.path = path;
	}

	public Icon(String name, Image image){
		this.name = name;
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Private: in this class the path is set only by the constructor or by readXML.
	 */
	private void setPath(String path) {
		this.path = path;
	}

    @Override
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("NAME".equals(tagName)) {
				String name = null;
				if ((name = reader.getElementValue()) != null) {
					this.setName(name);
				}
			} else if ("PATH".equals(tagName)) {
				String path = null;
				if((path = reader.getElementValue())!=null){
					this.setPath(path);
				}
			} else if ("ICONIMAGE".equals(tagName)) {
				// A throwaway holder reads the image either in the "IM" form or in the "Image"
				// form handled by deprecatedReadImage.
				XMLObject iconImage = new XMLObject(null){
					@Override
					public void readXML(XMLableReader reader) {
						if(reader.isChildNode()){
							if(reader.getTagName().equals("IM")){
								this.obj = BaseXMLUtils.readImage(reader);
							}else if ("Image".equals(reader.getTagName())) {
								this.obj = BaseXMLUtils.deprecatedReadImage(reader);
							}
						}
					}
				};
				reader.readXMLObject(iconImage);
				this.setImage((Image)iconImage.getObject());
			}
		}
	}

    @Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// With no name, the "Icon" tag is closed at once and left empty.
		if(getName() == null) {
            writer.end();
            return;
        }

		writer.startTAG("NAME").textNode(getName()).end();
		
		// A path takes precedence: the image is written only when there is no path, so an icon
		// with both keeps only its path on a write and read.
		if(getPath() != null){
			writer.startTAG("PATH").textNode(getPath()).end();
		}else{// 没有路径时把图标的内容写入
			if(image != null){
				writer.startTAG("ICONIMAGE");
				BaseXMLUtils.writeImage(writer, image);
				writer.end();
			}
		}

		writer.end();
	}

    @Override
    public Object clone() throws CloneNotSupportedException {   
        return super.clone();
    }
}
