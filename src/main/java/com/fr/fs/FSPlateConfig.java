/*
 * Describes a plate by name, description and implementing class name, and creates the plate by
 * reflection.
 */
package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;

/**
 * FS的Plate的配置。
 * 
 *
 */
public class FSPlateConfig {

	private String plateName; //可以配置，因为用来唯一确认Plate的。
	private String plateDescription;//没什么用，只是方便知道有这么个plate
	
	private String plateClassName;

	public FSPlateConfig(){}

	public FSPlateConfig(String plateName,
            String plateDescription,
            String plateClassName) {
		this.plateName = plateName;
		this.plateDescription = plateDescription;
		this.plateClassName = plateClassName;
	}
	
	public String getPlateName() {
		return plateName;
	}

	public String getPlateDescription() {
		return plateDescription;
	}

	public String getPlateClassName() {
		return plateClassName;
	}
	
	public FSPlate toFSPlate() {
		FSPlate plate = null;
		try {
            // The class needs a public no-argument constructor. Any exception, such as a missing
            // class, is logged at info level and null is returned, which putPlate2Factory then
            // ignores.
            plate = (FSPlate)Class.forName(plateClassName).newInstance();
        } catch (Exception e) {
            FRContext.getLogger().info(plateClassName + " not support.");
        }
        
        return plate;
	}
	
	/**
	 * Two configs are equal when their plate names match, whatever their descriptions or class
	 * names.
	 */
	public boolean equals(Object obj){
		return obj instanceof FSPlateConfig && ComparatorUtils.equals(((FSPlateConfig)obj).plateName, this.plateName); 
	}
}
