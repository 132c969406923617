package com.fr.base.background;

public class IntervalColorBackground extends com.fr.general.Background {
}
