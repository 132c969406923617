/*
 * Contract for building a cube and releasing it afterwards, plus two version constants.
 */
package com.fr.bi.cube.engine.index.loader;

public interface CubeGenerator {
    int CUBEVERSION = 22;
    int LINKEDINDEXVERSION = 21;

    public void generateCube();

    public void release();
}
