package com.fr.base.background;

public class TextureBackground extends com.fr.general.Background {
}
