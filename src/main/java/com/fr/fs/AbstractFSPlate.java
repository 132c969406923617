package com.fr.fs;

/**
 * 平台模块(plate)的基类: 模块类由FSPlateConfig按类名创建, 当作FSPlate使用
 */
public abstract class AbstractFSPlate implements FSPlate {
}
