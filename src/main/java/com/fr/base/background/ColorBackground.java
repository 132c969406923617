package com.fr.base.background;

public class ColorBackground extends com.fr.general.Background {
}
