package com.fr.base.background;

public class PatternBackground extends com.fr.general.Background {
}
