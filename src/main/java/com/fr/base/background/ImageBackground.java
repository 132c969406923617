package com.fr.base.background;

public class ImageBackground extends com.fr.general.Background {
}
